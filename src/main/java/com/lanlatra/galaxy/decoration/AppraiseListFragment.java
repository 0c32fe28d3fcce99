/*
 * Shows a paged list of appraisal records for one building and vendor. onCreateView reads the user
 * type, building id and vendor id from the arguments and builds the list. The base class's
 * loadData then calls buildRequest, and the server result comes back through onEvent. The fields
 * pageNo and type are shared across these callbacks: a pull trigger resets pageNo to 0, onLoadMore
 * advances it, and a failed later page steps it back. Page 0 replaces the rows; later pages are
 * appended to them.
 */
package com.lanlatra.galaxy.decoration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.decoration.adapter.AppraiseAdapter;
import com.lanlatra.lib.api.base.BaseApiFragment;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.api.event.Response2;
import com.lanlatra.lib.api.model2.Models;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.ToastUtil;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import com.lanlatra.galaxy.common.view.LoadMoreListViewContainer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @Description: 评价列表
 */
public class AppraiseListFragment extends BaseApiFragment implements
        AdapterView.OnItemClickListener, LoadMoreHandler {

    /**
     * Set from the "user_type" argument; buildRequest maps it to the type code sent to the server.
     */
    private int userType;//用户类型
    private String vendorId;
    private String buildingId;//楼盘id

    private ListView listView;
    private AppraiseAdapter adapter;
    private LoadMoreListViewContainer loadMoreContainer;

    private ArrayList<Models.OrderDetail> items = new ArrayList<>();
    /**
     * Type code of the latest request; onEvent compares the type echoed by the server with it and
     * drops results that do not match. It keeps its previous value when userType is outside 0 to
     * 4.
     */
    private String type = "1701";
    /**
     * Zero-based index of the page most recently requested.
     */
    private int pageNo = 0;

    @Override
    protected View onCreateView(LayoutInflater inflater, Bundle savedInstanceState) {
        setLoadState(View.GONE);

        // An arguments bundle is required; without one these reads throw.
        userType = getArguments().getInt("user_type");
        buildingId = getArguments().getString("buildingId");
        vendorId = getArguments().getString("vendorId");

        View rootView = inflater.inflate(R.layout.fragment_list_view_layout, null);
        initViews(rootView);

        return rootView;
    }

    @Override
    protected void onPreEvent(Response2 response2) {
    }

    @Override
    protected ParamsResult buildRequest(ParamsResult request) {
        request.code = 2039;
        HashMap<String, String> params = new HashMap<>();

        // Example: userType 1 maps to "1703" and userType 2 to "1702", so the codes do not follow
        // the user types in numeric order.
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
        params.put("buildingId", buildingId);
        params.put("vendorId", vendorId);

        // Page size is fixed at 20, and pageNo is sent as a decimal string.
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(20));
        request.params = params;
        return request;
    }

    @Override
    public void onEvent(Response2 serverResult) {
        if (serverResult == null) {
            return;
        }
        if (serverResult.code == 2039) {
            if (serverResult.status == 0) {
                String rtn = serverResult.message;
                // A successful message is expected to be "type,flag", for example "1702,1": the
                // first part must equal type, and a second part of "1" tells the footer that more
                // pages exist.
                String[] param = rtn.split(",");
                if (param[0].equals(type)) {
                    hideProgress();
                    LogUtil.error("yi", "TYPE_SERVER_SITE_LIST_APPRAISE");

                    // Page 0 comes from a first load or a refresh, so the old rows are dropped
                    // before the new ones are added.
                    if (pageNo == 0) {
                        items.clear();
                    }
                    ArrayList<Models.OrderDetail> orderDetails = (ArrayList<Models.OrderDetail>) serverResult.data;
                    items.addAll(orderDetails);
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                    // The footer is told whether the whole list is empty and, from the flag in the
                    // message, whether another page can be loaded.
                    loadMoreContainer.loadMoreFinish(items.isEmpty(), "暂无内容", param[1].equals("1"), "没有更多数据了");
                }
            } else {
                // On failure the data holds only the type code as a string, which filters out
                // errors that belong to other types.
                String rtnType = (String) serverResult.data;
                if (rtnType.equals(type)) {
                    if (pageNo == 0) {
                        loadMoreContainer.loadMoreFinish(true, "暂时没有团队信息", false, "");
                    } else {
                        // Undoes the increment made in onLoadMore so the next load-more asks for
                        // the same page again; a failure on page 2 leaves pageNo at 1.
                        pageNo--;
                        loadMoreContainer.loadMoreFinish(items.isEmpty(), "暂无内容", true, "");
                    }
                    ToastUtil.show(getActivity(), serverResult.message);
                }
            }
        }
    }

    private void initViews(View parent) {
        listView = (ListView) parent.findViewById(R.id.list_view);
        loadMoreContainer = (LoadMoreListViewContainer) parent.findViewById(R.id.fragment_load_more_container);

        loadMoreContainer.useDefaultFooter();
        loadMoreContainer.setLoadMoreHandler(this);

        // A refresh restarts from page 0, which makes onEvent clear the old rows before adding new
        // ones.
        setLoadTriggerListener(listView, new OnLoadTriggerListener() {
            @Override
            public void onLoadTrigger() {
                pageNo = 0;
                loadData();
            }
        });

        adapter = new AppraiseAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Called by the footer when more rows are wanted; buildRequest reads the new pageNo during
        // loadData.
        pageNo++;
        loadData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
