/*
 * Shows the newest posts for a city as a paged recycler list, with pull-to-refresh and load-more.
 * Every load goes through loadFeeds. It shows the loading indicator, checks READ_PHONE_STATE and
 * sends code 2004 with the page, a page size of 20 and, when set, the city encoded by
 * StringUtils.encode. onResume reloads page 1 each time, first adopting the application's selected
 * city if it differs, and a 2042 response also switches the city and reloads. The 2004 response
 * sets currentPage from the server's page number, replaces or appends items, and decides whether
 * more pages remain.
 */
package com.lanlatra.galaxy.discuz.block;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.galaxy.discuz.activity.FeedDetailActivity;
import com.lanlatra.galaxy.discuz.activity.OtherHomeActivity;
import com.lanlatra.galaxy.discuz.adapter.CommonPostAdapter;
import com.lanlatra.galaxy.home.adapter.NearbyCityAdapter;
import com.lanlatra.lib.api.base.BaseApiFragment;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.api.event.Response2;
import com.lanlatra.lib.api.forum.ItemDetail;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.StringUtils;
import com.lanlatra.lib.log.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreRecycleViewContainer;

import java.util.HashMap;

/**
 * 发现的最新帖子
 */
public class NewestFeedFragment extends BaseApiFragment implements View.OnClickListener,
        CommonPostAdapter.CommonPostListener, LoadMoreHandler {

    // 列表子项的分割线
    private View dividerView;

    // 帖子列表的适配器
    private CommonPostAdapter adapter;

    // 加载更多
    private LoadMoreRecycleViewContainer loadMoreContainer;
    private FamiliarRecyclerView recyclerView;

    // 城市适配器
    private NearbyCityAdapter cityAdapter;

    // 暂时没有用到
    private ItemDetail feedListResponse;

    // 当前加载的页码
    private int currentPage = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the city stored by onSaveInstanceState, so a recreated fragment keeps its last
        // city until onResume compares it with the application's selection.
        if (savedInstanceState != null) {
            cityName = savedInstanceState.getString("cityName");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("YeZhuShuo_ZuiXin");

        LogUtil.error("yi", "############################## >> DiscuzNewestFragment >> onResume >> cityName : " + cityName);
        String selectedCityName = GalaxyAppliaction.getInstance().getSelectedCityName();

        LogUtil.error("yi", "DiscuzBlockFragment >> onCreate >> cityName : " + cityName + " ; selectedCityName : " + selectedCityName);
        // The application-wide selection replaces cityName only when it is non-empty and
        // different. An empty selection keeps the current value, which may be null, and loadFeeds
        // then sends no cityName.
        if (!TextUtils.equals(cityName, selectedCityName) && !TextUtils.isEmpty(selectedCityName)) {
            cityName = selectedCityName;
        }

        // Runs on every resume, including a return from a detail screen, so the list goes back to
        // page 1 each time.
        loadFeeds(1, cityName);
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("YeZhuShuo_ZuiXin");
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Paired with the restore in onCreate under the same cityName key.
        outState.putString("cityName", cityName);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        if (ConnectivityUtils.isNetworkConnected(getActivity())) {
            // currentPage is the last page the server reported. It starts at 1, so a load-more
            // before any response asks for page 2.
            loadFeeds(currentPage + 1, cityName);
        } else {
            String cause = getResources().getString(R.string.network_unavailable);
            StringUtils.showToast(getActivity(), cause);
            // Offline, no request is sent and the footer is finished with hasMore true, so a later
            // scroll can try again.
            this.loadMoreContainer.loadMoreFinish(adapter.getItemCount() == 0, loadMoreFlag, true, this.loadMoreOption);
        }
    }


    // 初始化视图
    private void initViews(View view) {
        dividerView = view.findViewById(R.id.view_divider);
        recyclerView = (FamiliarRecyclerView) view.findViewById(R.id.id_recycler_view);

        recyclerView.setOnItemClickListener(new FamiliarRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(FamiliarRecyclerView recyclerView, View view, int p) {
                ItemDetail.HouseInfo item = adapter.getItemAt(p);
                Intent intent = new Intent(getActivity(), FeedDetailActivity.class);
                intent.putExtra("feed_id", item.subtitle);
                // The picture extra is attached only when tags has at least one entry.
                if (item.tags != null && item.tags.size() > 0) {
                    intent.putExtra("key_feed_pic", item.tags.get(0));
                }

                intent.putExtra("key_feed_des", item.status);
                intent.putExtra("key_from_name", item.address);
                startActivity(intent);
            }
        });

        adapter = new CommonPostAdapter(getActivity());
        // The fragment itself receives the adapter's callbacks: onItemTagClick opens
        // OtherHomeActivity and onItemClick2 does nothing.
        adapter.setItemListener(NewestFeedFragment.this);
        recyclerView.setAdapter(adapter);

        // 初始化加载更多的组件
        loadMoreContainer = (LoadMoreRecycleViewContainer) view.findViewById(R.id.load_more_container);
        loadMoreContainer.useDefaultFooter();
        // Scroll-to-end events from the container are routed to onLoadMore.
        loadMoreContainer.setLoadMoreHandler(this);

        // 下拉刷新
        initHeaderLoad(recyclerView, new OnLoadTriggerListener() {
            @Override
            public void onLoadTrigger() {
                // 加载数据
                if (ConnectivityUtils.isNetworkAvailable(getActivity())) {
                    // Refresh reuses cityName, so it reloads the city the list is already showing.
                    loadFeeds(1, cityName);
                } else {
                    ToastUtil.show(getActivity(), R.string.network_isnot_available);
                }
            }
        });
    }

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.app_discuz_newest, null);
        initViews(parentView);

        return parentView;
    }

    @Override
    protected void onEventResponse(Response2 response) {
        LogUtil.error("yi", "DiscuzNewestFragment >> onEventResponse >> event >> eventType : " + response.code + " ;  ResponseEvent.TYPE_SERVER_CITY_CHANGED : 2042");
        // Only codes 2004 and 2042 are handled. The 2004 branch hides the indicator that loadFeeds
        // showed.
        if (response.code == 2004) {
            hideLoading();

            if (response.status == 0) {

                ItemDetail itemDetail = (ItemDetail) response.data;

                // 即将加载的页码
                String mode = itemDetail.mode;
                // 最大项
                String layout = itemDetail.layout;

                // currentPage takes the server's page value, so the response to a refresh resets
                // it to 1.
                currentPage = Integer.valueOf(mode);

                if (currentPage == 1) {
                    adapter.setItems(itemDetail.sections);
                } else {
                    adapter.appendItems(itemDetail.sections);
                }

                adapter.notifyDataSetChanged();

                // For example, currentPage 3 with a total of 61 gives 60 < 61, so one more page
                // remains; with a total of 60 the footer reports no more.
                boolean hasMore = currentPage * 20 < Integer.valueOf(layout);
                loadMoreContainer.loadMoreFinish(adapter.getItemCount() == 0, loadMoreFlag, hasMore, this.loadMoreOption);

            } else {
                handleError(response.status, response.message);
            }
        } else if (response.code == 2042) {
            // A 2042 response carries the new city in a map, and a null map leaves both the city
            // and the list unchanged. Otherwise the list reloads from page 1 for that city; if the
            // value is null or empty, the request carries no cityName.
            HashMap<String, String> map = (HashMap<String, String>) response.data;
            if (map != null) {
                cityName = map.get("cityName");
                loadFeeds(1, cityName);
            }
        }
    }

    @Override
    public void onItemClick2(View view, String ids) {

    }

    @Override
    public void onItemTagClick(View view, String userId) {
        Intent intent = new Intent(getActivity(), OtherHomeActivity.class);
        // userId is passed through unchanged as other_user_id.
        intent.putExtra("other_user_id", userId);
        startActivity(intent);
    }


    /**
     * 加载指定区域的最新帖子
     */
    private void loadFeeds(final int page, final String cityName) {
        // showLoading runs before the permission check, and hideLoading only runs when a 2004
        // response arrives.
        showLoading();
        checkPermission(new String[]{Manifest.permission.READ_PHONE_STATE},
                new OnPermissionResultListener() {
                    @Override
                    public void onPermissionResult(boolean hasPermission) {
                        ParamsResult params = new ParamsResult();
                        params.code = 2004;
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("page", String.valueOf(page));
                        map.put("pageSize", String.valueOf(20));

                        map.put("haspermission", hasPermission ? "yes" : "no");

                        // A null or empty city leaves out the key rather than sending an empty
                        // value.
                        if (!TextUtils.isEmpty(cityName)) {
                            map.put("cityName", StringUtils.encode(cityName));
                        }

                        params.params = map;
                        requestData(params);
                    }
                });

    }

}
