/*
 * Shows a block's posts as a plain list with no header, fetched 20 at a time with orderby=new.
 * onCreate reads the block type, id, name and city from the arguments. Block type 0 selects
 * request code 2008 with fid, any other value selects 2009 with id, and each page request also
 * carries name and cityName. prepareRequest builds the page-1 request, onLoadMore asks for pageNum
 * + 1, and handleResponse replaces the list on page 1 and appends later pages. getScrollableView
 * hands the recycler view to ScrollableHelper.
 */
package com.lanlatra.galaxy.discuz.block;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.lanlatra.galaxy.R;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.galaxy.discuz.activity.FeedDetailActivity;
import com.lanlatra.galaxy.discuz.activity.OtherHomeActivity;
import com.lanlatra.galaxy.discuz.adapter.CommonPostAdapter;
import com.lanlatra.lib.api.base.BaseListFragment;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.api.event.Response2;
import com.lanlatra.lib.api.forum.ItemDetail;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.StringUtils;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreRecycleViewContainer;
import in.srain.cube.views.scrolllayout.ScrollableHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class TopicListFragment extends BaseListFragment implements View.OnClickListener
,CommonPostAdapter.CommonPostListener, LoadMoreHandler,ScrollableHelper.ScrollableContainer{

    private FamiliarRecyclerView recyclerView;
    private CommonPostAdapter adapter;
    private int contentType;
    /**
     * Page number from the last successful reply's mode; it is 0 before any reply, so the first
     * load-more asks for page 1.
     */
    private int pageNum;
    private int extraCount;

    private String blockId = "";
    private int blockType = -1;
    private String blockName;
    private String cityName;

    private LoadMoreRecycleViewContainer loadMoreContainer;

    /**
     * The context is not used and no arguments are set. The caller must call setArguments with the
     * block keys before the fragment is created, because onCreate reads them.
     */
    public static TopicListFragment newInstance(Context context) {

        TopicListFragment fragment = new TopicListFragment();
        LogUtil.error("yi","DiscuzBlockNewestFragment_new newInstance");

        return fragment;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Absent string keys leave blockId, blockName and cityName null. An absent block_type
        // gives -1, which selects the id-based 2009 requests.
        blockType = getArguments().getInt("block_type",-1);
        blockId = getArguments().getString("block_id");
        contentType = getArguments().getInt("block_content_type",-1);
        blockName = getArguments().getString("block_name");
        cityName = getArguments().getString("block_city_name");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
    }

    private void initViews(View view){
        recyclerView = (FamiliarRecyclerView) view.findViewById(R.id.id_recycler_view);
        recyclerView.setOnItemClickListener(new FamiliarRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(FamiliarRecyclerView parent, View view, int position) {
                // The tapped post opens FeedDetailActivity with its subtitle, first tag when
                // present, status and address as extras.
                ItemDetail.HouseInfo feedInfo = adapter.getItemAt(position);
                // Intent to feed detail
                Intent intent = new Intent(getActivity(), FeedDetailActivity.class);
                intent.putExtra("feed_id", feedInfo.subtitle);
                if (feedInfo.tags != null && feedInfo.tags.size() > 0) {
                    intent.putExtra("key_feed_pic", feedInfo.tags.get(0));
                }
                intent.putExtra("key_feed_des", feedInfo.status);
                intent.putExtra("key_from_name",feedInfo.address);
                startActivity(intent);
            }
        });
        // loadmore container
        loadMoreContainer = (LoadMoreRecycleViewContainer) view.findViewById(R.id.load_more_container);
        loadMoreContainer.useDefaultFooter();
        // The default footer shows load-more progress, and its requests arrive in onLoadMore.
        loadMoreContainer.setLoadMoreHandler(this);

        // No header views are added here, unlike the latest-posts fragment.
        adapter = new CommonPostAdapter(getActivity());
        adapter.setItemListener(this);
        recyclerView.setAdapter(adapter);
    }


    @Override
    protected ParamsResult prepareRequest(ParamsResult paramsResult) {
        HashMap<String,String> params = new HashMap<>();
        if (blockType == 0) {
            paramsResult.code = 2008;
            params.put("orderby","new");
            params.put("fid",blockId);
        } else {
            paramsResult.code = 2009;
            params.put("orderby","new");
            params.put("id",blockId);
        }
        params.put("name",blockName);
        params.put("cityName",cityName);
        params.put("page",String.valueOf(1));
        params.put("pageSize",String.valueOf(20));

        paramsResult.params = params;

        return paramsResult;
    }

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.app_discuz_newest,null);
        initViews(rootView);
        return rootView;
    }

    @Override
    protected void handleResponse(Response2 resp) {
        // Only post-page replies are handled, and any other code is ignored.
        if (resp.code == 2008
                || resp.code == 2009) {
            hideLoading();
            if (resp.status == 0) {
                ItemDetail itemDetail = (ItemDetail) resp.data;
                // A reply whose featured flag is false leaves the list and the footer untouched.
                if(itemDetail.featured){

                    String mode = itemDetail.mode;
                    String layout = itemDetail.layout;
                    // layout is the total post count and mode the page number, both decimal text
                    // that Integer.valueOf must be able to parse. A total of 0 or less clears the
                    // list and finishes the footer with no more pages.
                    int count = Integer.valueOf(layout);
                    if( count <= 0){
                        showToast("\u6b64\u7248\u5757\u6682\u65e0\u5185\u5bb9\uff0c\u8bf7\u53bb\u5176\u4ed6\u5730\u65b9\u901b\u901b\u5427\uff01");
                        adapter.setItems(new ArrayList<ItemDetail.HouseInfo>());
                        adapter.notifyDataSetChanged();
                        loadMoreContainer.loadMoreFinish(true,footerShown,false,footerCustom);
                        return;
                    }

                    // Page 1 replaces the items and any later page is appended, after which the
                    // adapter is told to redraw.
                    pageNum = Integer.valueOf(mode);
                    if (pageNum == 1) {
                        adapter.setItems(itemDetail.sections);
                    } else {
                        adapter.appendItems(itemDetail.sections);
                    }
                    adapter.notifyDataSetChanged();

                    //Finish loading more
                    boolean hasMore = (pageNum*20) < Integer.valueOf(layout);
                    // With a total of 20, page 1 gives 20 < 20, which is false, so no further page
                    // is offered; a total of 21 would offer page 2.
                    loadMoreContainer.loadMoreFinish(adapter.getItemCount() == 0,footerShown,hasMore,
                            footerCustom);

                }
            } else {
                handleError(resp.status,resp.message);
            }
        }
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Requests page pageNum + 1 with the same keys as prepareRequest plus haspermission. The
        // permission check does not block the request.
        if (ConnectivityUtils.isNetworkAvailable(getActivity())) {
            checkPermission(new String[]{Manifest.permission.READ_PHONE_STATE}, new OnPermissionResultListener() {
                @Override
                public void onPermissionResult(boolean isGranted) {
                    ParamsResult paramsResult = new ParamsResult();
                    HashMap<String,String> params = new HashMap<>();
                    params.put("haspermission",isGranted?"yes":"no");
                    if (blockType == 0) {
                        paramsResult.code = 2008;
                        params.put("orderby","new");
                        params.put("fid",blockId);
                    } else {
                        paramsResult.code = 2009;
                        params.put("orderby","new");
                        params.put("id",blockId);
                    }
                    params.put("name",blockName);
                    params.put("cityName",cityName);
                    int page = pageNum + 1;

                    params.put("page",String.valueOf(page));
                    params.put("pageSize",String.valueOf(20));
                    paramsResult.params = params;
                    sendRequest(paramsResult);
                }
            });
        } else {
            StringUtils.showToast(getActivity(), getResources().getString(R.string.network_unavailable));
            // Offline, the footer keeps the has-more flag true, as nothing was fetched.
            this.loadMoreContainer.loadMoreFinish(adapter.getItemCount() == 0,footerShown,true,footerCustom);
        }
    }

    @Override
    public void onItemClick2(View v, String feedId) {

    }

    @Override
    public void onItemTagClick(View tagView, String userId) {
        Intent intent = new Intent(getActivity(), OtherHomeActivity.class);
        intent.putExtra("other_user_id",userId);
        startActivity(intent);
    }

    @Override
    public View getScrollableView() {
        return recyclerView;
    }
}
