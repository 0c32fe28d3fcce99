/*
 * Shows a paged thread feed in a RecyclerView, 20 items per page, with a load-more footer and like
 * counts that are updated in place. Page requests use code 2030 and carry a haspermission flag
 * from a READ_PHONE_STATE check. The first page is sent when the base class's load trigger fires,
 * and later pages come from onLoadMore. handleResponse reads the page number and total count from
 * each 2030 reply, then replaces or extends the adapter's items and decides whether more pages
 * remain. Like taps are posted on EventBus as code 2018, and their replies update one row's count
 * through the adapter.
 */
package com.lanlatra.galaxy.my.fragment;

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
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.lib.log.ToastUtil;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreRecycleViewContainer;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class PostListFragment extends BaseApiFragment implements
        LoadMoreHandler {
    /**
     * Page number of the last 2030 reply, read from its mode field. onLoadMore asks for page + 1,
     * so the page moves on only when a reply arrives.
     */
    private int page;

    private FeedAdapter adapter;
    private LoadMoreRecycleViewContainer loadMoreContainer;

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_post, null, false);

        FamiliarRecyclerView recyclerView = (FamiliarRecyclerView) contentView.findViewById(R.id.recycler_view);
        adapter = new FeedAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        loadMoreContainer = (LoadMoreRecycleViewContainer) contentView.findViewById(R.id.load_more_container);
        loadMoreContainer.useDefaultFooter();
        loadMoreContainer.setLoadMoreHandler(this);

        // The first page is requested only after the permission check answers, granted or not;
        // haspermission sends the answer as yes or no.
        bindLoadTrigger(recyclerView, new BaseApiFragment.OnLoadTriggerListener() {
            @Override
            public void onLoadTrigger() {
                checkPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                        new OnPermissionResultListener() {
                    @Override
                    public void onPermissionResult(boolean has) {
                        ParamsResult paramsResult = new ParamsResult();
                        paramsResult.code = 2030;
                        HashMap<String, String> params = new HashMap<String, String>();

                        params.put("type", "thread");
                        params.put("page", String.valueOf(1));
                        // pageSize 20 must match the 20 that handleResponse uses to compute
                        // hasMore.
                        params.put("pageSize", String.valueOf(20));
                        params.put("haspermission", has ? "yes" : "no");

                        paramsResult.params = params;
                        requestData(paramsResult);
                    } //on permission result
                });//check permission

            } // load trigger
        });

        recyclerView.setOnItemClickListener(new FamiliarRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(FamiliarRecyclerView familiarRecyclerView, View view, int i) {
                // When getItemAt returns null, no detail screen is opened.
                ItemDetail.HouseInfo item = adapter.getItemAt(i);
                if (item != null) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), FeedDetailActivity.class);
                    // FeedDetailActivity gets the item's address under key_from_name and its
                    // subtitle as feed_id.
                    intent.putExtra("key_from_name", item.address);
                    intent.putExtra("feed_id", item.subtitle);
                    startActivity(intent);
                }
            }
        });

        adapter.setItemListener(new FeedAdapter.FeedItemListener() {
            @Override
            public void onItemClick(View view, final String ids) {
                if (view != null) {
                    switch (view.getId()) {
                        case R.id.discuz_feed_item_collect_count:
                            // The loading view shows before the request and is hidden when the
                            // 2018 reply reaches handleResponse.
                            showLoading();
                            checkPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                                    new OnPermissionResultListener() {
                                        @Override
                                        public void onPermissionResult(boolean result) {
                                             {

                                                final ParamsResult paramsResult = new ParamsResult();
                                                paramsResult.code = 2018;
                                                HashMap<String, String> params = new HashMap<String, String>();
                                                // ids is "tid,position"
                                                String[] s = ids.split(",");
                                                params.put("haspermission", result ? "yes" : "no");
                                                // An ids value with no comma makes s[1] throw
                                                // ArrayIndexOutOfBoundsException.
                                                params.put("tid", s[0]);
                                                params.put("position", s[1]);
                                                paramsResult.params = params;
                                                // Unlike the page requests, this one is posted on
                                                // EventBus rather than sent through requestData.
                                                EventBus.getDefault().post(paramsResult);
                                            }
                                        }
                                    });

                            break;
                        default:
                            break;
                    }
                }
            }
        });

        return contentView;
    }

    @Override
    protected ParamsResult buildParams(ParamsResult result) {
        result.code = 2030;

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "thread");
        params.put("page", String.valueOf(1));
        params.put("pageSize", String.valueOf(20));

        result.params = params;

        return result;
    }

    @Override
    protected void handleResponse(final Response2 result) {
        if (result.code == 2030) {
            hideLoading();
            if (result.status == 0) {
                ItemDetail data = (ItemDetail) result.data;

                // A status-0 reply with null data only hides the loading view and leaves the list
                // and footer as they were.
                if (data != null) {
                    // current page number and total item count
                    String mode = data.mode;
                    String layout = data.layout;

                    // mode must be a numeric string, or Integer.valueOf throws
                    // NumberFormatException. Page 1 replaces the list; any other page is appended.
                    page = Integer.valueOf(mode);
                    if (page == 1) {
                        adapter.setItems(data.sections);
                    } else {
                        adapter.appendItems(data.sections);
                    }
                    adapter.notifyDataSetChanged();

                    // Example: page 2 with a layout of "45" gives 40 < 45, so more remains. Page 3
                    // gives 60 < 45, which is false, so the footer stops asking.
                    boolean hasMore = (page * 20) < Integer.valueOf(layout);
                    loadMoreContainer.loadMoreFinish(adapter.getItemCount() == 0, loadMoreHint, hasMore, showFooter);

                    // The empty view depends on the adapter's total count after the merge, not on
                    // the size of this reply.
                    if (adapter.getItemCount() == 0) {
                        showEmpty();
                    } else {
                        hideEmpty();
                    }
                }
            } else {
                handleError(result.status, result.message);
            }
        } else if(result.code == 2018) {
            hideLoading();
            if (result.status == 0) {
                HashMap<String, String> data = (HashMap<String, String>) result.data;
                // The reply returns the position and tid sent in the 2018 request, so the adapter
                // can find the row and set its new count.
                int position = Integer.parseInt(data.get("position"));
                String tid = data.get("tid");
                String value = data.get("count");
                adapter.updateLikeState(position, tid, value);
            } else {
                handleError(result.status, result.message);
            }
        }
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // When offline, a toast is shown, page is left unchanged and load-more is ready again.
        if (ConnectivityUtils.isNetworkAvailable(getActivity())) {
            checkPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                    new OnPermissionResultListener() {
                        @Override
                        public void onPermissionResult(boolean granted) {
                            ParamsResult paramsResult = new ParamsResult();
                            paramsResult.code = 2030;
                            HashMap<String, String> params = new HashMap<String, String>();

                            params.put("type", "thread");
                            // Asks for the page after the last one answered, so two calls before a
                            // reply both ask for the same page.
                            params.put("page", String.valueOf(page + 1));
                            params.put("pageSize", String.valueOf(20));
                            params.put("haspermission", granted ? "yes" : "no");

                            paramsResult.params = params;
                            requestData(paramsResult);
                        }
                    });
        } else {
            ToastUtil.show(getActivity(), R.string.network_unavailable);
            this.loadMoreContainer.loadMoreFinish(adapter.getItemCount() == 0, loadMoreHint, true, showFooter);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
