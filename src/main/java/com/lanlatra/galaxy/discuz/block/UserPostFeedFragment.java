/*
 * Lists posts as a paged recycler list, using request code 2029 with viewtype thread and a page
 * size of 20. The loadData hook supplies the first request. Pull-to-refresh repeats page 1 after a
 * READ_PHONE_STATE check, and load-more asks for currentPage + 1 without that check.
 * onEventResponse shows an empty view when the server's total is 0. Otherwise it stores the
 * server's page in currentPage, replaces or appends items, and reports whether more pages remain.
 */
package com.lanlatra.galaxy.discuz.block;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.discuz.activity.FeedDetailActivity;
import com.lanlatra.galaxy.discuz.adapter.FeedAdapter;
import com.lanlatra.lib.api.base.BaseApiFragment;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.api.event.Response2;
import com.lanlatra.lib.api.forum.ItemDetail;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.lib.log.ToastUtil;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreRecycleViewContainer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 他人的动态
 */
public class UserPostFeedFragment extends BaseApiFragment implements LoadMoreHandler {

    /**
     * The last page number the server reported. It defaults to 0, so a load-more before any
     * response asks for page 1.
     */
    private int currentPage;

    // 加载更多
    private LoadMoreRecycleViewContainer loadMoreContainer;

    private FeedAdapter adapter;

    /**
     * No arguments are set, so every instance builds the same request parameters.
     */
    public static UserPostFeedFragment newInstance() {
        return new UserPostFeedFragment();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_user_post_feed_layout,
                null,
                false);
        loadMoreContainer = (LoadMoreRecycleViewContainer) view.findViewById(R.id.load_more_container);
        loadMoreContainer.useDefaultFooter();
        loadMoreContainer.setLoadMoreHandler(this);

        // The recycler view is kept only as a local; later updates go through the adapter and
        // loadMoreContainer fields.
        FamiliarRecyclerView recyclerView = (FamiliarRecyclerView) view.findViewById(R.id.recycler_view);
        adapter = new FeedAdapter(getActivity());

        recyclerView.setAdapter(adapter);

        // 下拉刷新
        initHeaderLoad(recyclerView, new OnLoadTriggerListener() {
            @Override
            public void onLoadTrigger() {
                // Refresh sends page 1 with the same parameters as loadData, plus haspermission
                // taken from the permission result.
                checkPermission(new String[]{Manifest.permission.READ_PHONE_STATE},
                        new OnPermissionResultListener() {
                            @Override
                            public void onPermissionResult(boolean hasPermission) {
                                ParamsResult params = new ParamsResult();
                                params.code = 2029;
                                HashMap<String, String> map = new HashMap<>();
                                map.put("haspermission", hasPermission ? "yes" : "no");
                                map.put("viewtype", "thread");
                                map.put("page", String.valueOf(1));
                                map.put("pageSize", String.valueOf(20));

                                params.params = map;
                                requestData(params);
                            }
                        });


            }
        });

        recyclerView.setOnItemClickListener(new FamiliarRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(FamiliarRecyclerView recyclerView, View view, int p) {


                ItemDetail.HouseInfo item = adapter.getItemAt(p);

                // A null item opens nothing. Only the sender name and post id are passed here,
                // without the picture or description extras.
                if (item != null) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), FeedDetailActivity.class);
                    intent.putExtra("key_from_name", item.address);
                    intent.putExtra("feed_id", item.subtitle);
                    startActivity(intent);

                }
            }
        });


        return view;
    }


    @Override
    protected ParamsResult loadData(ParamsResult params) {
        // Returns page 1 of code 2029, with no haspermission entry.
        params.code = 2029;
        HashMap<String, String> map = new HashMap<>();
        map.put("viewtype", "thread");
        map.put("page", String.valueOf(1));
        map.put("pageSize", String.valueOf(20));

        params.params = map;
        return params;
    }

    @Override
    protected void onEventResponse(Response2 response) {

        // Responses with other codes are ignored. A success whose data is null changes nothing,
        // leaving the footer as it was.
        if (response.code == 2029) {
            hideLoading();
            if (response.status == 0) {

                if (response.data != null) {

                    ItemDetail content = (ItemDetail) response.data;

                    ArrayList<ItemDetail.HouseInfo> list = content.sections;
                    String page = content.mode;
                    String total = content.layout;

                    // A total of 0 shows the empty view, clears the adapter and finishes the
                    // load-more footer, leaving currentPage untouched.
                    if (Integer.valueOf(total) == 0) {
                        showEmptyView();
                        adapter.setItems(new ArrayList<ItemDetail.HouseInfo>());
                        adapter.notifyDataSetChanged();
                        loadMoreContainer.loadMoreFinish(true, loadMoreFlag, false, this.loadMoreOption);
                    } else {
                        hideEmptyView();
                        // currentPage takes the server's page, so the next load-more asks for the
                        // page after it.
                        currentPage = Integer.valueOf(page);
                        if (currentPage == 1) {

                            adapter.setItems(list);
                        } else {
                            adapter.appendItems(list);
                        }

                        adapter.notifyDataSetChanged();

                        // The same 20-per-page rule applies: page 1 with a total of 20 gives 20 <
                        // 20, false, so no further page is offered; a total of 21 gives true.
                        boolean hasMore = Integer.valueOf(page) * 20 < Integer.valueOf(total);
                        loadMoreContainer.loadMoreFinish(adapter.getItemCount()
                                == 0, loadMoreFlag, hasMore, this.loadMoreOption);
                    }

                }

            } else {
                handleError(response.status, response.message);
            }


        }
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        LogUtil.error("yi", "DiscuzPostFeedFragment >> onLoadMore >> loadMoreContainer .....................");
        // Load-more skips the permission check and sends no haspermission entry.
        if (ConnectivityUtils.isNetworkAvailable(getActivity())) {
            ParamsResult params = new ParamsResult();
            params.code = 2029;
            HashMap<String, String> map = new HashMap<>();
            map.put("viewtype", "thread");
            map.put("page", String.valueOf(currentPage + 1));
            map.put("pageSize", String.valueOf(20));

            params.params = map;
            requestData(params);
        } else {
            ToastUtil.show(getActivity(), R.string.network_isnot_available);
            // Offline, no request is sent and the footer finishes with hasMore true, so another
            // scroll can retry.
            this.loadMoreContainer.loadMoreFinish(adapter.getItemCount() == 0, loadMoreFlag, true, this.loadMoreOption);
        }
    }
}
