/*
 * Shows a paged list of nearby merchants for one brand and opens BaseMapActivity for the tapped
 * one. refreshNearby reads city id and coordinates from the application object and posts a
 * ParamsResult with code 2062 on the default EventBus. The reply arrives in onEvent as a Response2
 * with that same code. page is the state shared between request and reply: onResume and retry set
 * it to 1, onLoadMore increments it, and onEvent replaces the list on page 1 and appends
 * otherwise. The adapter holds the activity's merchants list by reference rather than copying it.
 */
package com.lanlatra.galaxy.discount.view;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.lib.api.base.BaseActivity;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.api.event.Response2;
import com.lanlatra.lib.api.merchant.Merchant;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.StringUtils;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.lib.map.BaseMapActivity;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreRecycleViewContainer;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class MerchantListActivity extends com.lanlatra.lib.api.base.BaseActivity implements LoadMoreHandler {

    private FamiliarRecyclerView recyclerView;

    private MerchantAdapter adapter;

    /**
     * These -1 defaults are overwritten by refreshNearby before every request is built.
     */
    private int cityId = -1;
    private float latitude = -1.0f;
    private float longitude = -1.0f;
    private LoadMoreRecycleViewContainer loadMoreContainer;
    /**
     * After the first successful reply, this is the same list object the adapter reads, so it must
     * be changed only together with notifyDataSetChanged.
     */
    private ArrayList<Merchant> merchants = new ArrayList<>();
    /**
     * Read from the "brandId" intent extra, and null if the extra is absent; it is sent as the
     * brand_id parameter.
     */
    private String brandId;
    /**
     * One-based page number, sent as the "page" parameter of each request.
     */
    private int page = 1;

    @Override
    protected View createContentView(LayoutInflater inflater) {
        brandId = getIntent().getStringExtra("brandId");
        getTitleTextView().setText("附近商家");
        View rootView = inflater.inflate(R.layout.activity_merchant_list_layout, null);
        recyclerView = (FamiliarRecyclerView) rootView.findViewById(R.id.id_recycler_view);

        adapter = new MerchantAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(new FamiliarRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(FamiliarRecyclerView parent, View view, int pos) {
                // The merchant's fields are copied one by one into extras under the keys the map
                // screen reads.
                Merchant merchant = adapter.getMerchant(pos);

                Intent intent = new Intent(MerchantListActivity.this, BaseMapActivity.class);
                intent.putExtra("title", merchant.title);
                intent.putExtra("address", merchant.address);
                intent.putExtra("phone", merchant.phone);
                intent.putExtra("busLine", merchant.busLines);
                intent.putExtra("railLine", merchant.subwayLines);
                intent.putExtra("workTime", merchant.businessHours);
                intent.putExtra("coordinatesLat", merchant.latitude);
                intent.putExtra("coordinatesLng", merchant.longitude);
                startActivity(intent);
            }
        });

        loadMoreContainer = (LoadMoreRecycleViewContainer) rootView.findViewById(R.id.load_more_container);
        loadMoreContainer.useDefaultFooter();
        loadMoreContainer.setLoadMoreHandler(this);

        setRetryListener(recyclerView, new BaseActivity.RetryListener() {
            @Override
            public void onRetry() {
                if (ConnectivityUtils.isNetworkAvailable(MerchantListActivity.this)) {
                    // Reloads from page 1 once the READ_PHONE_STATE check reports back, whatever
                    // the value of allGranted. Offline, it only shows a toast.
                    checkPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, new BaseActivity.PermissionCallback() {
                        @Override
                        public void onResult(boolean allGranted) {
                            page = 1;
                            refreshNearby();
                        }
                    });
                } else {
                    ToastUtil.show(MerchantListActivity.this, R.string.network_isnot_available);
                }
            }
        });
        return rootView;
    }

    @Override
    protected void onEventResponse(int code, Object entity) {
        // Only logs the event code; replies to this screen's own request are handled in onEvent.
        LogUtil.error("yi", "MerchantListActivity onEventResponse eventType" + code);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume restarts at page 1, so onEvent replaces the list instead of appending.
        page = 1;
        refreshNearby();
    }

    /**
     * 附近门店响应
     */
    @Override
    public void onEvent(Response2 response) {
        // Filters on the same code 2062 that requestNearbyShops puts on its request, so other
        // replies on the bus are ignored here.
        if (response != null && response.code == 2062) {
            // Hidden before the status check, so the spinner stops on failures too.
            hideLoading();

            if (response.status == 0) {
                Object entity = response.data;
                if (entity != null) {
                    // Unchecked cast; the data field is assumed to hold a list of Merchant.
                    ArrayList<Merchant> list = (ArrayList<Merchant>) entity;

                    // For example, page 1 with 20 entries leaves 20 in the list; a following page
                    // 2 with 20 entries makes it 40.
                    if (page == 1) {
                        merchants.clear();
                        merchants.addAll(list);
                    } else {
                        merchants.addAll(list);
                    }
                    adapter.setMerchants(merchants);
                    adapter.notifyDataSetChanged();
                    // Passes whether the whole list is empty and whether this page came back
                    // empty, each with its own message.
                    loadMoreContainer.loadMoreFinish(merchants.isEmpty(), "暂无内容", list.isEmpty(), "没有更多数据");
                } else {
                    // A success reply with no data ends loading, passing false as the page-empty
                    // flag.
                    loadMoreContainer.loadMoreFinish(merchants.isEmpty(), "暂无数据", false, "没有更多数据");
                }
            } else {
                ToastUtil.show(MerchantListActivity.this, response.message);
            }
        }
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        if (ConnectivityUtils.isNetworkAvailable(this)) {
            checkPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, new BaseActivity.PermissionCallback() {
                @Override
                public void onResult(boolean allGranted) {
                    // The page number rises only inside the permission callback, just before the
                    // request for that page is built.
                    page++;
                    refreshNearby();
                }
            });
        } else {
            StringUtils.showMessage(MerchantListActivity.this, getResources().getString(R.string.network_unavailable));
            // Offline, page is left unchanged and loading ends, passing true as the page-empty
            // flag.
            this.loadMoreContainer.loadMoreFinish(merchants.isEmpty(), "暂无内容", true, "没有更多数据");
        }
    }

    /**
     * Keeps no copy: setMerchants stores the caller's list, and the activity calls
     * notifyDataSetChanged after each change.
     */
    private class MerchantAdapter extends RecyclerView.Adapter {
        public MerchantAdapter() {
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((MerchantViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private ArrayList<Merchant> merchants;

        @Override
        public int getItemCount() {
            return merchants != null ? merchants.size() : 0;
        }

        public Merchant getMerchant(int index) {
            // Returns null only before setMerchants has been called.
            return merchants != null ? merchants.get(index) : null;
        }

        public void setMerchants(ArrayList<Merchant> merchants) {
            this.merchants = merchants;
        }

        public MerchantViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_merchant_item, parent, false);
            return new MerchantViewHolder(view);
        }

        public void bindViewHolder(MerchantViewHolder holder, int position) {
            LogUtil.error("yi", "onBindViewHolder " + position);
            Merchant info = getMerchant(position);
            if (info != null) {
                holder.nameText.setText(info.title);
            }
        }

        class MerchantViewHolder extends RecyclerView.ViewHolder {

            public TextView nameText;

            public MerchantViewHolder(View itemView) {
                super(itemView);
                this.nameText = (TextView) itemView.findViewById(R.id.merchant_name);
            }
        }
    }

    /**
     * 请求附近门店列表
     */
    private void requestNearbyShops() {
        // Request code 2062 is what onEvent later matches the reply against.
        ParamsResult request = new ParamsResult();
        request.code = 2062;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "NearbyShop");
        params.put("location", String.valueOf(cityId));
        params.put("lat", String.valueOf(this.latitude));
        params.put("lng", String.valueOf(this.longitude));
        params.put("brand_id", brandId);
        params.put("page", String.valueOf(page));
        // Each request asks for a fixed page size of 20 together with the current page number.
        params.put("pageSize", String.valueOf(20));

        request.params = params;
        EventBus.getDefault().post(request);
    }

    /**
     * 获取附近门店信息
     */
    private void refreshNearby() {
        // Shows the spinner that onEvent hides when the 2062 reply arrives. The location is then
        // re-read on every call, so each page uses the current city and coordinates.
        showLoading();
        cityId = GalaxyAppliaction.getInstance().getSelectedCityId();
        latitude = GalaxyAppliaction.getInstance().getLatitude();
        longitude = GalaxyAppliaction.getInstance().getLongitude();
        LogUtil.error("yi", "cityId " + cityId + ", latitude " + latitude + ", longitude " + longitude);
        requestNearbyShops();
    }
}
