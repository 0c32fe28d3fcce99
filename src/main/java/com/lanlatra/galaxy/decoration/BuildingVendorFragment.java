/*
 * Shows a two-column, paged grid of vendors for the city currently selected in the application,
 * and opens a vendor's web page when a cell is tapped. Each load runs loadData, then buildRequest,
 * which reads pageNo and the user type, then onEvent, which merges the returned page into items.
 * pageNo is reset by the pull trigger, advanced by onLoadMore and stepped back when a later page
 * fails. onItemClick uses grid positions to index the same items list.
 */
package com.lanlatra.galaxy.decoration;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.decoration.adapter.MerchantCaseAdapter;
import com.lanlatra.galaxy.discount.base.PaymentClient;
import com.lanlatra.galaxy.web.WebActivity;
import com.lanlatra.lib.common.constant.ExtraKeys;
import com.lanlatra.lib.api.base.BaseApiFragment;
import com.lanlatra.lib.api.model.user.ApiModels;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.api.event.Response2;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.ToastUtil;

import in.srain.cube.views.GridViewWithHeaderAndFooter;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import com.lanlatra.galaxy.common.view.LoadMoreGridViewContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @Description: 楼盘商家列表
 */
public class BuildingVendorFragment extends BaseApiFragment implements
        AdapterView.OnItemClickListener, LoadMoreHandler {

    private int userType;// 用户类型

    private GridViewWithHeaderAndFooter gridView;
    private LoadMoreGridViewContainer loadMoreContainer;

    /**
     * Vendors in grid order; onItemClick reads it by grid position, so it must hold the same rows
     * the adapter shows.
     */
    private ArrayList<ApiModels.Vendor> items = new ArrayList<>();
    /**
     * Type code of the latest request; results whose echoed type differs are ignored. It is left
     * unchanged when userType is outside 0 to 4.
     */
    private String type = "1701";
    private int pageNo = 0;
    private MerchantCaseAdapter adapter;

    @Override
    protected View onCreateView(LayoutInflater inflater, Bundle savedInstanceState) {
        setLoadState(View.GONE);

        userType = getArguments().getInt("user_type");

        View rootView = inflater.inflate(R.layout.fragment_grid_two_columns_layout, null);
        initViews(rootView);

        return rootView;
    }

    @Override
    protected void onPreEvent(Response2 response2) {
    }

    @Override
    protected ParamsResult buildRequest(ParamsResult request) {
        request.code = 2047;
        HashMap<String, String> params = new HashMap<>();

        // Example: userType 1 gives "1703" and userType 4 gives "1705".
        if (userType == 0) {
            type = "1701";
        } else if (userType == 1) {
            type = "1703";
        } else if (userType == 2) {
            type = "1702";
        } else if (userType == 3) {
            type = "1704";
        } else if (userType == 4) {
            type = "1705";
        }

        params.put("type", type);
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(20));
        // The city is read from the application each time a request is built, so a refresh after
        // the city changes uses the new city.
        params.put("cityName", GalaxyAppliaction.getInstance().getSelectedCityName());

        request.params = params;
        return request;
    }

    @Override
    public void onEvent(Response2 serverResult) {
        if (serverResult == null) {
            return;
        }
        if (serverResult.code == 2047) {
            if (serverResult.status == 0) {
                String rtn = serverResult.message;
                // Unlike the appraisal list, the success message here is the bare type code, with
                // no more-pages flag.
                if (rtn.equals(type)) {
                    hideProgress();
                    LogUtil.error("yi", "TYPE_SERVER_SITE_BUILDING_VENDORS");

                    if (pageNo == 0) {
                        items.clear();
                    }
                    ArrayList<ApiModels.Vendor> vendors = (ArrayList<ApiModels.Vendor>) serverResult.data;
                    items.addAll(vendors);
                    adapter.setGroups(items);
                    adapter.notifyDataSetChanged();
                    // More pages are inferred from a full page: 20 vendors returned lets the
                    // footer load again, while 13 ends paging.
                    loadMoreContainer.loadMoreFinish(items.isEmpty(), "暂无内容", vendors.size() == 20, "没有更多数据了");
                }
            } else {
                // On failure the data is the type code as a string, compared the same way so that
                // errors for other types are skipped.
                String rtnType = (String) serverResult.data;
                if (rtnType.equals(type)) {
                    if (pageNo == 0) {
                        loadMoreContainer.loadMoreFinish(true, "暂时没有团队信息", false, "");
                    } else {
                        // Steps back over the failed page so the next load-more retries it; a
                        // failure on page 3 leaves pageNo at 2.
                        pageNo--;
                        loadMoreContainer.loadMoreFinish(items.isEmpty(), "暂无内容", true, "");
                    }
                    ToastUtil.show(getActivity(), serverResult.message);
                }
            }
        }
    }

    private void initViews(View parent) {
        gridView = (GridViewWithHeaderAndFooter) parent.findViewById(R.id.fragment_grid_view);
        loadMoreContainer = (LoadMoreGridViewContainer) parent.findViewById(R.id.fragment_load_more_container);

        loadMoreContainer.useDefaultFooter();
        loadMoreContainer.setLoadMoreHandler(this);

        setLoadTriggerListener(gridView, new OnLoadTriggerListener() {
            @Override
            public void onLoadTrigger() {
                // A refresh starts again from page 0, which clears the old vendors in onEvent.
                pageNo = 0;
                loadData();
            }
        });

        adapter = new MerchantCaseAdapter(getActivity());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        pageNo++;
        loadData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid position is used directly as the index into items.
        ApiModels.Vendor vendor = items.get(position);
        String vendorId = vendor.vendorId;

        Intent intent = new Intent(getActivity(), WebActivity.class);
        intent.putExtra(ExtraKeys.BusinessKeys.KEY_APP_START_MODE, ExtraKeys.BusinessKeys.APP_START_MODE_PERSONAL);
        intent.putExtra(ExtraKeys.BusinessKeys.KEY_TITLE, "一起人");
        intent.putExtra(ExtraKeys.BusinessKeys.KEY_TITLE, "一起人");
        intent.putExtra("type", "personal");
        intent.putExtra("channelKey", vendor.channelKey);
        // The page address is the payment client's base URL plus a query carrying the tapped
        // vendor's id.
        intent.putExtra("key_web_url", PaymentClient.getBaseUrl() + "/h5/user/index.html?vendorId=" + vendorId);
        startActivity(intent);
    }
}
