/*
 * Shows the discussion-block home screen as three grids (regional forums, purchase area, brand hot
 * area) loaded for the currently selected city. Each onResume syncs cityId and cityName from
 * GalaxyAppliaction and calls loadData, which runs a phone-state permission check and then posts a
 * code-2005 request on EventBus. onResponse fills the three adapters from the returned DataBundle,
 * while a code-2042 response carries a new city and triggers another loadData. The loading,
 * no-data and no-network screens are ViewStubs that are inflated on first use and afterwards only
 * toggled.
 */
package com.lanlatra.galaxy.discuz.block;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.view.MyGridView;
import com.lanlatra.galaxy.discount.view.BlockProductDetailActivity;
import com.lanlatra.galaxy.discuz.activity.DiscuzBlockActivity;
import com.lanlatra.galaxy.discuz.adapter.BlockGridAdapter;
import com.lanlatra.galaxy.discuz.adapter.BlockGridAdapter2;
import com.lanlatra.galaxy.home.adapter.NearbyCityAdapter;
import com.lanlatra.lib.api.base.BaseApiFragment;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.api.event.Response2;
import com.lanlatra.lib.api.model.DataBundle;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.StringUtils;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.galaxy.common.view.DrawableCenterTextView;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 *
 * 讨论区
 */
public class DiscuzBlockFragment extends BaseApiFragment implements View.OnClickListener{

    private View dividerView;
    /**
     * Last DataBundle from a successful 2005 response; its primary, secondary and tertiary lists
     * become the region, purchase and brand grids.
     */
    private DataBundle homeData;

    /**
     * These start as empty lists in initViews and are replaced by the DataBundle's lists on each
     * successful 2005 response before being passed to the adapters.
     */
    private ArrayList<DataBundle.Address> regionItems;
    private ArrayList<DataBundle.Address> purchaseItems;
    private ArrayList<DataBundle.Address> brandHotItems;

    /**
     * Each stub is inflated at most once, and the matching view field stays null until then, which
     * is what the hide methods test for.
     */
    public ViewStub loadingStub;
    public ViewStub noDataStub;
    public ViewStub noNetStub;
    public View loadingView;
    public View noDataView;
    public View noNetView;

    private NearbyCityAdapter homeDataHelper;

    private PtrClassicFrameLayout refreshLayout;

    private DrawableCenterTextView refreshButton;
    private MyGridView purchaseGridView;
    private MyGridView regionGridView;
    private MyGridView brandHotGridView;

    private BlockGridAdapter2 regionAdapter;
    private BlockGridAdapter purchaseAdapter;
    private BlockGridAdapter brandHotAdapter;
    private TextView brandHotTitleView;
    private TextView brandHotBgView;
    private View brandHotGapView;

    private TextView regionTitleView;

    private ScrollView scrollView;

    protected String noMoreText;
    protected String noMoreTip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields hold the same resource string.
        noMoreTip = noMoreText = getResources().getString(R.string.lib_style_no_more);
        if (savedInstanceState != null) {
            // Restore the saved city name.
            cityName = (savedInstanceState.getString("cityName"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("YeZhuShuo_BanKuai");
        // This runs on every resume, so a city chosen elsewhere in the app is picked up before
        // loading.
        cityId = (GalaxyAppliaction.getInstance().getSelectedCityId());
        // 使用选中的城市
        String selectedCityName = GalaxyAppliaction.getInstance().getSelectedCityName();
        LogUtil.e("yi","############################## >> DiscuzBlockFragment >> onCreate >> cityName : " + cityName + " ; selectedCityName : " + selectedCityName);
        // The selected name wins only when it is non-empty and different, so an empty selection
        // keeps the restored or earlier name. regionTitleView comes from initViews, so the content
        // view must already exist here.
        if(!TextUtils.equals(cityName,selectedCityName) && !TextUtils.isEmpty(selectedCityName))
            cityName = (selectedCityName);
        if(!TextUtils.isEmpty(cityName)) {
            // For example, a cityName of 深圳 gives the title 深圳装修总论坛.
            regionTitleView.setText(cityName + "装修总论坛");
        }
        // This reloads on every resume, and loadData returns early while the city is still
        // unknown.
        loadData();
    }

    @Override
    public void onPause() {
        LogUtil.e("LOCATION","onPause ---------------");
        super.onPause();
        MobclickAgent.onPageEnd("YeZhuShuo_BanKuai");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save current instance state
        outState.putString("cityName", GalaxyAppliaction.getInstance().getCityName());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.app_discuz_block, null);
        dividerView = view.findViewById(R.id.view_divider);
        initViews(view);
        return view;
    }

    @Override
    protected void onResponse(Response2 result) {

        // Code 2005 is the block-list request that loadData posts.
        if(result.code == 2005){
            // Loading is hidden for any 2005 response, and a non-zero status leaves the grids and
            // the empty screens as they were.
            hideLoading();
            if(result.status==0) {
                // With status 0, null data shows the no-data screen, while real data clears both
                // the no-data and the no-network screens.
                if (result.data != null) {
                    hideNoData();
                    hideNoNet();
                    homeData = (DataBundle) result.data;
                    regionItems = homeData.primaryItems ;
                    purchaseItems = homeData.secondaryItems;
                    brandHotItems = homeData.tertiaryItems;
                    // An empty or missing brand list hides that section's title, gap and
                    // background. A non-empty list shows them again.
                    if(brandHotItems == null || brandHotItems.isEmpty()){
                        brandHotTitleView.setVisibility(View.GONE);
                        brandHotGapView.setVisibility(View.GONE);
                        brandHotBgView.setVisibility(View.GONE);
                    } else {
                        brandHotTitleView.setVisibility(View.VISIBLE);
                        brandHotGapView.setVisibility(View.VISIBLE);
                        brandHotBgView.setVisibility(View.VISIBLE);
                    }
                    // All three adapters get their new lists and are refreshed in the same pass,
                    // so the grids never show a mix of old and new data.
                    regionAdapter.setItems(regionItems);
                    purchaseAdapter.setItems(purchaseItems);
                    brandHotAdapter.setItems(brandHotItems);

                    regionAdapter.notifyDataSetChanged();
                    purchaseAdapter.notifyDataSetChanged();
                    brandHotAdapter.notifyDataSetChanged();
                } else {
                    showNoData();
                }
            }
        }else if (result.code == 2042) {

            // Code 2042 delivers a city as a string map. city_id must parse as an integer, because
            // Integer.valueOf throws NumberFormatException on a missing or non-numeric value.
            HashMap<String,String> map = (HashMap<String,String>)result.data;
            if(map!=null) {
                cityId = (Integer.valueOf(map.get("city_id")));
                cityName = map.get("cityName");
                // loadData then requests the new city, but it skips the request if cityName is
                // empty or cityId is 0.
                loadData();
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    private void initViews(View view){

        regionTitleView = (TextView) view.findViewById(R.id.region_discuz_title);
        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.rotate_header_frg_order);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts only when the scroll view cannot scroll further up, that is, when
                // it sits at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (ConnectivityUtils.isNetworkAvailable(getActivity())) {
                    loadData();
                } else {
                    ToastUtil.show(getActivity(), "暂无网络，请稍后重试");
                }
                // The header closes right after the request is posted or the toast is shown,
                // without waiting for onResponse.
                refreshLayout.refreshComplete();
            }
        });

        // With resistance 1.7 the header moves about 1/1.7 of the finger's travel. A pull must
        // reach 1.2 times the header height, and with pull-to-refresh off the refresh fires on
        // release. The close durations are in milliseconds.
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        loadingStub = (ViewStub) view
                .findViewById(R.id.stub_loading);
        noDataStub = (ViewStub) view.findViewById(R.id.stub_no_data);
        noNetStub = (ViewStub) view.findViewById(R.id.stub_no_net);

        regionGridView = (MyGridView)view.findViewById(R.id.region_discuz_gv);
        purchaseGridView = (MyGridView)view.findViewById(R.id.decoration_purchase_area);
        brandHotGridView = (MyGridView)view.findViewById(R.id.brand_hot_area);
        brandHotTitleView = (TextView)view.findViewById(R.id.brand_hot_area_title);
        brandHotBgView = (TextView)view.findViewById(R.id.brand_hot_area_bg);
        brandHotGapView = (TextView)view.findViewById(R.id.brand_hot_area_gap);

        // Region and purchase cells both open DiscuzBlockActivity with item.province as block_id;
        // region cells use block_type 0 and purchase cells use 1.
        regionGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DataBundle.Address item = (DataBundle.Address) parent.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), DiscuzBlockActivity.class);
                intent.putExtra("block_id", item.province);
                intent.putExtra("block_type", 0);
                startActivity(intent);
            }
        });
        purchaseGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DataBundle.Address item = (DataBundle.Address) parent.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), DiscuzBlockActivity.class);
                intent.putExtra("block_id", item.province);
                intent.putExtra("block_type", 1);
                startActivity(intent);
            }
        });
        // Brand cells go to BlockProductDetailActivity with block_type 2, and they also pass
        // item.room as block_name and item.postcode as sopid.
        brandHotGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DataBundle.Address item = (DataBundle.Address) parent.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), BlockProductDetailActivity.class);
                intent.putExtra("block_id", item.province);
                intent.putExtra("block_name", item.room);
                intent.putExtra("block_type", 2);
                intent.putExtra("sopid", item.postcode);
                startActivity(intent);
            }
        });
        // Only the region grid uses BlockGridAdapter2; the purchase and brand grids each get their
        // own BlockGridAdapter.
        regionAdapter = new BlockGridAdapter2(regionGridView,getActivity());
        purchaseAdapter = new BlockGridAdapter(purchaseGridView,getActivity());
        brandHotAdapter = new BlockGridAdapter(brandHotGridView,getActivity());

        regionGridView.setAdapter(regionAdapter);
        purchaseGridView.setAdapter(purchaseAdapter);
        brandHotGridView.setAdapter(brandHotAdapter);

        // The lists start empty, and onResponse replaces them with the server's lists.
        regionItems = new ArrayList<>();
        purchaseItems = new ArrayList<>();
        brandHotItems = new ArrayList<>();
    }

    @Override
    public void loadData() {

        // Without a city name and a non-zero id, nothing is requested and no loading view appears.
        if(TextUtils.isEmpty(cityName) ||  cityId==0){
            return;
        }
        showLoading();

        // The callback runs whether or not READ_PHONE_STATE is granted, and the outcome is only
        // reported as haspermission yes or no.
        checkPermissions(new String[] {
                Manifest.permission.READ_PHONE_STATE
        }, new OnPermissionResultListener() {
            @Override
            public void onPermissionResult(boolean ret) {
                // Connectivity is checked after the permission step, so a lost connection swaps
                // the loading view for the no-network view.
                if (!(ConnectivityUtils.isConnected(getActivity()))) {
                    hideLoading();
                    showNoNet();
                    return;
                }
                ParamsResult result = new ParamsResult();
                result.code = 2005;
                HashMap<String,String> map = new HashMap<>();
                map.put("cityId",String.valueOf(cityId));
                // cityName goes through StringUtils.encode before sending, and cityId is sent as
                // its decimal string.
                map.put("cityName", StringUtils.encode(cityName));
                map.put("haspermission",ret?"yes":"no");
                result.params=(map);
                // The reply is handled in onResponse under code 2005.
                EventBus.getDefault().post(result);

            }
        });
    }

    @Override
    protected void showLoading() {

        // A ViewStub can be inflated only once and then leaves the hierarchy, so the inflated view
        // is kept and later calls only change its visibility.
        if (this.loadingView == null) {
            this.loadingView = this.loadingStub
                    .inflate();
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void hideLoading() {

        // Before the first showLoading the view is null, so there is nothing to hide.
        if (this.loadingView != null
                && this.loadingView.getVisibility()==View.VISIBLE) {
            this.loadingView.setVisibility(View.GONE);
        }
    }

    protected void showNoData() {

        if (this.noDataView == null) {
            this.noDataView = this.noDataStub.inflate();
        }
        this.noDataView.setVisibility(View.VISIBLE);

    }

    protected void onLoadingChanged(boolean inProgress) {
    }

    @Override
    protected void hideNoData() {
        // This follows the same rule as hideLoading: nothing happens until showNoData has inflated
        // the view.
        if (this.noDataView != null
                && this.noDataView.getVisibility() == View.VISIBLE) {
            this.noDataView.setVisibility(View.GONE);
        }
    }

    protected void showNoNet() {

        if (this.noNetView == null) {
            this.noNetView = this.noNetStub.inflate();
        }
        this.noNetView.setVisibility(View.VISIBLE);
        // The button is looked up and given a new listener each time the no-network view is shown,
        // and a click while offline shows a toast.
        refreshButton = (DrawableCenterTextView) noNetView
                .findViewById(R.id.refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(ConnectivityUtils.isNetworkAvailable(getActivity()))) {
                    ToastUtil.show(getActivity(), "暂无网络，请稍后重试");
                }
            }
        });
    }

    @Override
    protected void hideNoNet() {
        if (this.noNetView != null
                && this.noNetView.getVisibility() == View.VISIBLE) {
            this.noNetView.setVisibility(View.GONE);
        }
    }

}
