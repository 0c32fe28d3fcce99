/*
 * Shows a paged list of one user's threads, fetched through the base activity's request mechanism
 * with request code 2029, and lets the user like an item with code 2018. The first page comes from
 * buildInitialRequest. Pull-to-refresh asks for page 1 again and load-more asks for currentPage +
 * 1; both first check READ_PHONE_STATE and send the result as haspermission. onRequestResult
 * handles both codes: 2029 replaces or appends adapter items and updates the load-more footer, and
 * 2018 updates one item's like state. Tapping an item opens FeedDetailActivity.
 */
package com.lanlatra.galaxy.discuz.activity;

import android.Manifest;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.discuz.adapter.FeedAdapter;
import com.lanlatra.lib.api.base.BaseActivity;
import com.lanlatra.lib.api.forum.ItemDetail;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.lib.log.ToastUtil;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreRecycleViewContainer;

import java.util.HashMap;


public class OtherFeedListActivity extends BaseActivity implements View.OnClickListener, LoadMoreHandler {

    private LoadMoreRecycleViewContainer loadMoreContainer;
    private String userId;
    private String title;
    private FeedAdapter feedAdapter;
    /**
     * Page number taken from the last 2029 response; load-more asks for the page after it.
     */
    private int currentPage;

    @Override
    protected View onCreateContentView(LayoutInflater layoutInflater) {

        // 参数
        userId = getIntent().getStringExtra("key_user_id");
        title = getIntent().getStringExtra("key_title");
        getTitleView().setText(title);

        View rootView = layoutInflater.inflate(R.layout.act_other_topic_feed_layout,null,false);

        // 加载更多
        loadMoreContainer = (LoadMoreRecycleViewContainer) rootView.findViewById(R.id.load_more);
        loadMoreContainer.useDefaultFooter();
        //设置
        loadMoreContainer.setLoadMoreHandler(this);

        FamiliarRecyclerView recyclerView = (FamiliarRecyclerView) rootView.findViewById(R.id.recycle_view);
        feedAdapter = new FeedAdapter(this);
        recyclerView.setAdapter(feedAdapter);

        //下拉刷新
        setRefreshListener(recyclerView, new OnRefreshListener() {
            @Override
            public void onRefresh() {

                String[] permissions = {Manifest.permission.READ_PHONE_STATE};
                // The request is sent whatever the permission result; only the haspermission field
                // changes.
                checkPermissions(permissions, new PermissionCallback() {
                    @Override
                    public void onResult(boolean hasPermission) {

                        ParamsResult paramsResult = new ParamsResult();
                        paramsResult.code = 2029;
                        HashMap<String, String> params = new HashMap<>();

                        params.put("uid", userId);
                        params.put("viewtype", "thread");
                        // Refresh always asks for page 1, so its response replaces the adapter's
                        // items instead of appending.
                        params.put("page", String.valueOf(1));
                        params.put("pageSize", String.valueOf(20));
                        params.put("haspermission", hasPermission ? "yes" : "no");

                        paramsResult.params = params;
                        sendRequest(paramsResult);
                    }
                });

            }
        });

        // 条目点击
        recyclerView.setOnItemClickListener(new FamiliarRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(FamiliarRecyclerView familiarRecyclerView, View view, int position) {
                // A null item at this position makes the tap do nothing.
                ItemDetail.HouseInfo houseInfo = feedAdapter.getItemAt(position);
                if (houseInfo != null) {
                    Intent intent = new Intent();
                    intent.setClass(OtherFeedListActivity.this, FeedDetailActivity.class);
                    // The detail screen gets the item's address as key_from_name and its subtitle
                    // as feed_id.
                    intent.putExtra("key_from_name", houseInfo.address);
                    intent.putExtra("feed_id", houseInfo.subtitle);
                    startActivity(intent);
                }
            }
        });

        // 喜欢点击
        feedAdapter.setItemListener(new FeedAdapter.FeedItemListener() {
            @Override
            public void onItemClick(View view, final String ids) {
                if (view != null) {
                    switch (view.getId()) {
                        case R.id.discuz_feed_item_collect_count:
                            // The dialog shown here is dismissed when the 2018 response reaches
                            // onRequestResult.
                            showLoadingDialog();
                            // 获取权限READ_PHONE_STATE
                            String[] permissions = {Manifest.permission.READ_PHONE_STATE};

                            checkPermissions(permissions, new PermissionCallback() {
                                @Override
                                public void onResult(boolean hasPermission) {
                                    ParamsResult paramsResult = new ParamsResult();
                                    paramsResult.code = 2018;
                                    HashMap<String, String> params = new HashMap<>();
                                    // ids carries tid and position joined by a comma, e.g. "123,4"
                                    // gives tid 123 and position 4.
                                    String[] fields = ids.split(",");

                                    params.put("tid", fields[0]);
                                    params.put("position", fields[1]);
                                    params.put("haspermission", hasPermission ? "yes" : "no");
                                    paramsResult.params = params;

                                    sendRequest(paramsResult);
                                }
                            });
                            break;
                    }
                }
            }
        });

        return rootView;
    }

    @Override
    protected ParamsResult buildInitialRequest(ParamsResult paramsResult) {
        // The first load asks for page 1 with 20 items and, unlike refresh and load-more, sends no
        // haspermission field.
        paramsResult.code = 2029;

        HashMap<String, String> params = new HashMap<>();

        params.put("uid", userId);
        params.put("viewtype", "thread");
        params.put("page", String.valueOf(1));
        params.put("pageSize", String.valueOf(20));

        paramsResult.params = params;

        return paramsResult;
    }

    @Override
    protected void onRequestResult(int requestCode, Object data) {
        if (requestCode == 2029) {
            ItemDetail itemDetail = (ItemDetail) data;

            // The response's mode field carries the page number and layout carries the total item
            // count, both as strings; Integer.valueOf throws NumberFormatException if either is
            // not numeric.
            String page = itemDetail.mode;
            String total = itemDetail.layout;

            currentPage = Integer.valueOf(page);

            // Page 1 replaces the adapter's items, and any later page is appended to them.
            if (Integer.valueOf(page).intValue() == 1) {
                feedAdapter.setItems(itemDetail.sections);
            } else {
                feedAdapter.appendItems(itemDetail.sections);
            }

            // 无数据
            if (feedAdapter.getItemCount() == 0) {
                showEmptyView();
            } else {
                showContentView();
                feedAdapter.notifyDataSetChanged();
                // More pages exist while pages loaded times 20 is below the total: page 2 of 45
                // gives 40 < 45, so loading goes on, while page 3 gives 60 < 45, which is false,
                // so the no-more footer state is used.
                boolean hasMoreData = currentPage * 20 < Integer.valueOf(total);
                boolean isEmpty = feedAdapter.getItemCount() == 0;
                loadMoreContainer.loadMoreFinish(isEmpty, emptyFooterState, hasMoreData, noMoreFooterState);
            }
        } else if (requestCode == 2018) {

            // 更新点赞状态
            dismissLoadingDialog();
            // The like response is a map with position, tid and count, and count is passed on as
            // the new like value.
            HashMap<String, String> result = (HashMap<String, String>) data;
            int position = Integer.parseInt(result.get("position"));
            String tid = result.get("tid");
            String liketime = result.get("count");
            feedAdapter.updateLikeState(position, tid, liketime);

        }
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {

        // Without a network connection a toast is shown, no page is requested and load-more is
        // ready again.
        if (ConnectivityUtils.isNetworkAvailable(this)) {
            // As with refresh, the request is sent whether or not the permission is granted.
            String[] permissions = {Manifest.permission.READ_PHONE_STATE};
            checkPermissions(permissions, new PermissionCallback() {
                @Override
                public void onResult(boolean hasPermission) {
                    ParamsResult paramsResult = new ParamsResult();
                    paramsResult.code = 2029;
                    HashMap<String, String> params = new HashMap<>();

                    params.put("uid", userId);
                    params.put("viewtype", "thread");
                    // Asks for the page after the last one received, e.g. currentPage 2 requests
                    // page 3.
                    params.put("page", String.valueOf(currentPage + 1));
                    params.put("pageSize", String.valueOf(20));
                    params.put("haspermission", hasPermission ? "yes" : "no");

                    paramsResult.params = params;
                    sendRequest(paramsResult);
                }
            });
        } else {
            ToastUtil.show(this, R.string.network_isnot_available);
            this.loadMoreContainer.loadMoreFinish(feedAdapter.getItemCount() == 0, emptyFooterState, true, noMoreFooterState);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }
}
