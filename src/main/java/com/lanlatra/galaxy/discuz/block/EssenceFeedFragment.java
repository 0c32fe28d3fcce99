/*
 * Shows a paged list of posts in a recycler view, with pull-to-refresh for page 1 and a load-more
 * footer that asks for the next page. Refresh and load-more first run a READ_PHONE_STATE
 * permission check, then send code 2000 with a page number and a page size of 20. The like button
 * on an item sends code 2018 instead. onEventResponse handles both codes. For 2000 it uses the
 * page number the server reports to decide between replacing and appending items, and stores that
 * number in page for the next load-more. For 2018 it updates one row's like count.
 */
package com.lanlatra.galaxy.discuz.block;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.lanlatra.galaxy.R;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.galaxy.discuz.activity.FeedDetailActivity;
import com.lanlatra.galaxy.discuz.adapter.FeedAdapter;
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
 * 这里是加精帖子
 */
public class EssenceFeedFragment extends BaseApiFragment implements LoadMoreHandler {

    private static final String TAG = EssenceFeedFragment.class.getSimpleName();

    private FamiliarRecyclerView recyclerView;
    private FeedAdapter adapter;

    // 加载更多
    private LoadMoreRecycleViewContainer loadMoreContainer;

    // 当前加载的页面
    private int page;


    @Override
    public void onResume() {
        super.onResume();
        // Analytics page timing starts here and ends in onPause under the same page name; the two
        // names have to match for the start and end to pair.
        MobclickAgent.onPageStart("YeZhuShuo_JingHua");
        // recyclerView is assigned in createContentView, so this log relies on the content view
        // having been created before onResume.
        LogUtil.error("yi", getClass().getSimpleName() + "---> onResume childCount" + recyclerView.getChildCount());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("YeZhuShuo_JingHua");
        LogUtil.error("yi", getClass().getSimpleName() + "---> onPause childCount" + recyclerView.getChildCount());
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Without a connection only a toast is shown, no request is sent and the footer is
        // finished with more still available.
        if (ConnectivityUtils.isNetworkConnected(getActivity())) {
            // The callback builds the request whichever way hasPermission comes back; the result
            // only changes haspermission to yes or no. The next page is page + 1, where page is
            // the last value the server reported, so after a response with mode 2 this asks for
            // page 3.
            checkPermission(new String[]{Manifest.permission.READ_PHONE_STATE},
                    new OnPermissionResultListener() {
                        @Override
                        public void onPermissionResult(boolean hasPermission) {
                            ParamsResult params = new ParamsResult();
                            params.code = 2000;
                            HashMap<String, String> map = new HashMap<>();
                            map.put("haspermission", hasPermission ? "yes" : "no");
                            map.put("page", String.valueOf(page + 1));
                            map.put("pageSize", String.valueOf(20));
                            params.params = map;

                            requestData(params);
                        }
                    });

        } else {
            String cause = getResources().getString(R.string.network_unavailable);
            StringUtils.showToast(getActivity(), cause);
            this.loadMoreContainer.loadMoreFinish(adapter.getItemCount() == 0, loadMoreFlag, true, this.loadMoreOption);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle bundle) {
        LogUtil.error("yi", getClass().getSimpleName() + "---> createContentView");

        View parentView = inflater.inflate(R.layout.app_discuz_essence_layout, null);

        recyclerView = (FamiliarRecyclerView) parentView.findViewById(R.id.id_recycler_view);

        // A single adapter is kept in the field, so refresh, load-more and like responses all act
        // on the same list.
        adapter = new FeedAdapter(getActivity());


        recyclerView.setAdapter(adapter);

        // 下拉刷新
        initHeaderLoad(recyclerView, new OnLoadTriggerListener() {
            @Override
            public void onLoadTrigger() {
                // 加载数据
                if (ConnectivityUtils.isNetworkAvailable(getActivity())) {

                    // Refresh always asks for page 1, so the response carries mode 1 and
                    // onEventResponse replaces the list instead of appending to it.
                    checkPermission(new String[]{Manifest.permission.READ_PHONE_STATE},
                            new OnPermissionResultListener() {
                                @Override
                                public void onPermissionResult(boolean hasPermission) {
                                    ParamsResult params = new ParamsResult();
                                    params.code = 2000;
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("haspermission", hasPermission ? "yes" : "no");
                                    map.put("page", String.valueOf(1));
                                    map.put("pageSize", String.valueOf(20));
                                    params.params = map;

                                    requestData(params);
                                }
                            });


                } else {
                    // Offline refresh only shows a toast and sends no request.
                    ToastUtil.show(getActivity(), R.string.network_isnot_available);
                }
            }
        });


        loadMoreContainer = (LoadMoreRecycleViewContainer) parentView
                .findViewById(R.id.load_more_container);
        loadMoreContainer.useDefaultFooter();
        // The container passes scroll-to-end events to onLoadMore, through this fragment acting as
        // LoadMoreHandler.
        loadMoreContainer.setLoadMoreHandler(this);

        recyclerView.setOnItemClickListener(new FamiliarRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(FamiliarRecyclerView recyclerView, View view, int p) {
                Intent intent = new Intent();
                // p is the clicked position and is used directly to look up the item in the
                // adapter.
                ItemDetail.HouseInfo item = adapter.getItemAt(p);
                intent.setClass(getActivity(), FeedDetailActivity.class);
                intent.putExtra("feed_id", item.subtitle);
                LogUtil.error("yi", "from_name--->" + item.address);

                // The picture extra is added only when tags is non-null and has at least one
                // entry, so the detail screen may receive no key_feed_pic.
                if (item.tags != null && item.tags.size() > 0) {
                    intent.putExtra("key_feed_pic", item.tags.get(0));
                }

                intent.putExtra("key_feed_des", item.status);
                intent.putExtra("key_from_name", item.address);
                startActivity(intent);
            }
        });

        // Adapter-level clicks arrive with the clicked view and an ids string, and only the
        // like-counter view is acted on.
        adapter.setItemListener(new FeedAdapter.FeedItemListener() {

            @Override
            public void onItemClick(View view, final String ids) {
                if (view != null) {

                    switch (view.getId()) {
                        // 点赞
                        case R.id.discuz_feed_item_collect_count:
                            // This loading indicator is hidden by the 2018 branch of
                            // onEventResponse, whether the result is a success or an error.
                            showLoading();

                            checkPermission(new String[]{Manifest.permission.READ_PHONE_STATE},
                                    new OnPermissionResultListener() {
                                        @Override
                                        public void onPermissionResult(boolean hasPermission) {
                                            ParamsResult params = new ParamsResult();
                                            params.code = 2018;
                                            HashMap<String, String> map = new HashMap<>();
                                            map.put("haspermission", hasPermission ? "yes" : "no");
                                            // ids is expected as tid and position joined by a
                                            // comma: "57,3" gives tid 57 and position 3. The 2018
                                            // response data is then read for tid and position
                                            // again to locate the row.
                                            String[] tempStr = ids.split(",");
                                            map.put("tid", tempStr[0]);
                                            map.put("position", tempStr[1]);
                                            params.params = map;

                                            requestData(params);
                                        }
                                    });


                            break;
                        default:
                            break;
                    }

                }
            }
        });


        return parentView;
    }

    /**
     * Base-class hook that supplies a request for page 1 of code 2000. It has no haspermission
     * entry because it does not go through the permission check. Its showLoading is balanced by
     * hideLoading when the 2000 response arrives.
     */
    @Override
    protected ParamsResult loadData(ParamsResult params) {
        showLoading();
        LogUtil.debug("yi", "loadData ");
        params.code = 2000;
        HashMap<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(1));
        map.put("pageSize", String.valueOf(20));

        params.params = map;
        return params;
    }


    @Override
    protected void onEventResponse(Response2 response) {
        // The response code tells which request a response belongs to; codes other than 2000 and
        // 2018 are ignored.
        if (response.code == 2000) {
            hideLoading();

            if (response.status == 0) {
                ItemDetail itemDetail = (ItemDetail) response.data;
                LogUtil.debug("yi-" + TAG, "onEvent--> TYPE_SERVER_GET_FEED_DIGEST_LIST " + itemDetail.sections.size());
                String mode = itemDetail.mode;// 当前页码
                String layout = itemDetail.layout;// 获取最大数目

                // page follows the page the server reports, not the one requested. A mode of 1
                // replaces the list, so a refresh drops any pages appended earlier.
                page = Integer.valueOf(mode);
                if (page == 1) {
                    adapter.setItems(itemDetail.sections);
                } else {
                    adapter.appendItems(itemDetail.sections);
                }

                adapter.notifyDataSetChanged();

                // At 20 items per page, more remain while page * 20 is below the total in layout.
                // Page 2 of 45 gives 40 < 45, so loading continues; page 3 gives 60, so the footer
                // stops.
                boolean hasMore = page * 20 < Integer.valueOf(layout);
                // Passes whether the adapter is now empty, together with hasMore.
                loadMoreContainer.loadMoreFinish(adapter.getItemCount() == 0, loadMoreFlag, hasMore, this.loadMoreOption);

            } else {
                handleError(response.status, response.message);
            }

        } else if (response.code == 2018) {
            hideLoading();
            if (response.status == 0) {

                // For code 2018, data is expected to be a map holding position, tid and count as
                // strings.
                HashMap<String, String> resultMap = (HashMap<String, String>) response.data;
                int position = Integer.parseInt(resultMap.get("position"));
                String id = resultMap.get("tid");
                String likeCount = resultMap.get("count");
                // Only the row at position is updated, with the tid and the new like count.
                adapter.updateLikeState(position, id, likeCount);

            } else {
                handleError(response.status, response.message);
            }
        }

    }
}
