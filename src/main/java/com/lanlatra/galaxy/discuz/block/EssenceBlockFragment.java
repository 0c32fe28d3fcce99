/*
 * Shows one forum block or tag as a header (image, title, description and counts) above a paged
 * list of feed posts. createContentView reads block_type, block_content_type and block_id from the
 * arguments, sets up the list and its footer, and requests the block details. block_type 0 selects
 * the forum requests (2006 for details, 2000 for the list), and any other value selects the tag
 * requests (2007, 2001). onResponse either binds the header or fills the list, and the page number
 * it stores is what onLoadMore increments for the next request. Each request is built after a
 * phone-state permission check and carries the result as haspermission.
 */
package com.lanlatra.galaxy.discuz.block;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.discuz.activity.FeedDetailActivity;
import com.lanlatra.galaxy.discuz.activity.OtherHomeActivity;
import com.lanlatra.galaxy.discuz.adapter.CommonPostAdapter;
import com.lanlatra.galaxy.discuz.adapter.FeedAdapter;
import com.lanlatra.galaxy.login.activity.LoginActivity;
import com.lanlatra.lib.api.base.BaseApiFragment;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.api.event.Response2;
import com.lanlatra.lib.api.model.DataBundle;
import com.lanlatra.lib.api.forum.ItemDetail;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.StringUtils;
import com.lanlatra.lib.log.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreRecycleViewContainer;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 分区论坛：精选文章
 *
 */
public class EssenceBlockFragment extends BaseApiFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        CommonPostAdapter.CommonPostListener,LoadMoreHandler {

    private static final String TAG = EssenceBlockFragment.class
            .getSimpleName();

    /**
     * This is the footer that onResponse and onLoadMore finish after each list request, telling it
     * whether the list is empty and whether more pages remain.
     */
    private LoadMoreRecycleViewContainer loadMoreContainer;
    private DataBundle.BaseInfo blockInfo;
    private FamiliarRecyclerView recyclerView;
    private ItemDetail feedListResult;

    private TextView postNumView;
    private TextView lookedNumView;
    private SimpleDraweeView headerImage;
    private TextView titleView;
    private TextView descView;
    /**
     * This is -1 until the arguments are read. Only 0 selects the forum requests, so the default
     * -1 is handled as a tag.
     */
    private int blockType = -1;
    /**
     * This is consulted only for forum blocks, where 0 adds threadsticky=1 to the detail request.
     */
    private int blockContentType;
    private String blockId ="";
    /**
     * Holds the last page number the server reported, at 20 items per page. It is 0 before any
     * list response, so the first load-more asks for page 1.
     */
    private int page = 0;
    private FeedAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("YeZhuShuo_JingXuan");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("YeZhuShuo_JingXuan");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 已登录时跳转到详情页面，否则跳转到登录页面
        Intent intent = new Intent();
        if(GalaxyAppliaction.getInstance().isLogin()) {
            // position indexes the adapter directly, and the first tag is sent as the picture only
            // when the tag list is non-empty.
            ItemDetail.HouseInfo item = adapter.getItemAt(position);
            intent.setClass(getActivity(), FeedDetailActivity.class);
            intent.putExtra("feed_id", item.subtitle);
            LogUtil.e("yi","from_name--->"+item.address);
            if(item.tags != null && item.tags.size() >0)
                intent.putExtra("key_feed_pic", item.tags.get(0));
            intent.putExtra("key_feed_des", item.status);
            intent.putExtra("key_from_name", item.address);
        }else{
            intent.setClass(getActivity(), LoginActivity.class);
        }
        startActivity(intent);
    }

    private void initHeader() {

        // The header is inflated without a parent and added as a list header, so it scrolls with
        // the posts; bindBlockInfo fills these five views later.
        View headerView = LayoutInflater.from(getActivity()).inflate(
                R.layout.discuz_block_info_header, null);
        headerImage = (SimpleDraweeView) headerView.findViewById(R.id.discuz_common_img);
        titleView = (TextView) headerView.findViewById(R.id.discuz_common_name);
        descView = (TextView) headerView.findViewById(R.id.discuz_common_desc);
        postNumView = (TextView) headerView.findViewById(R.id.common_post_num);
        lookedNumView = (TextView) headerView.findViewById(R.id.common_looked_num);

        recyclerView.addHeaderView(headerView);

    }

    private void requestFeedList(int page) {

        checkPermissions(new String[] {
                Manifest.permission.READ_PHONE_STATE
        }, new OnPermissionResultListener() {
            @Override
            public void onPermissionResult(boolean ret) {
                ParamsResult result = new ParamsResult();
                result.code = 2000;
                HashMap<String, String> map = new HashMap<>();
                map.put("fid", "");
                map.put("page", String.valueOf(1));
                map.put("pageSize", String.valueOf(20));
                map.put("haspermission", ret?"yes":"no");
                result.params = (map);
                EventBus.getDefault().post(result);
            }
        });
    }

    /**
     * block_type 0 asks for the forum details (2006) by fid, and any other type asks for the tag
     * info (2007) by id; onResponse binds the reply to the header.
     */
    private void requestBlockDetail() {
        checkPermissions(new String[] {
                Manifest.permission.READ_PHONE_STATE
        }, new OnPermissionResultListener() {
            @Override
            public void onPermissionResult(boolean ret) {
                ParamsResult result = new ParamsResult();
                HashMap<String, String> map = new HashMap<>();
                if(blockType==0){
                    result.code = 2006;
                    // Sticky threads are requested only when block_content_type is 0.
                    if(blockContentType == 0) {
                        map.put("threadsticky", "1");
                    }
                    map.put("fid", blockId);
                }else{
                    result.code = 2007;
                    map.put("type","tagInfo");
                    map.put("id", blockId);
                }
                map.put("haspermission",ret?"yes":"no");
                result.params = (map);
                EventBus.getDefault().post(result);
            }
        });
    }

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_discuz_essence_layout, null);

        recyclerView = (FamiliarRecyclerView) view
                .findViewById(R.id.id_recycler_view);

        // getArguments must be non-null here. A missing block_type or block_content_type defaults
        // to -1, and a missing block_id gives null.
        blockType = (getArguments().getInt("block_type", -1));
        blockContentType = (getArguments().getInt("block_content_type", -1));
        blockId = getArguments().getString("block_id");
        // initHeader adds the header to recyclerView, which must already have been found above.
        initHeader();

        adapter = new FeedAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        // This path opens the detail without a login check and without key_from_name, and it
        // ignores a null item.
        recyclerView.setOnItemClickListener(new FamiliarRecyclerView.OnItemClickListener() {


            @Override
            public void onItemClick(FamiliarRecyclerView parent, View view,
                                           int position) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), FeedDetailActivity.class);
                ItemDetail.HouseInfo item = adapter
                        .getItemAt(position);
                if (item != null) {
                    intent.putExtra("feed_id", item.subtitle);
                    if(item.tags != null && item.tags.size() >0)
                        intent.putExtra("key_feed_pic", item.tags.get(0));
                    intent.putExtra("key_feed_des", item.status);
                    startActivity(intent);
                }

            }
        });

        // A reload restarts the list at page 1 through sendRequest, using the forum or tag request
        // by blockType; with no connection only a toast is shown.
        setReloadListener(recyclerView, new OnLoadTriggerListener() {

            @Override
            public void onReload() {
                if (!(ConnectivityUtils.isConnected(getActivity()))) {
                    ToastUtil.showRes(getActivity(),
                            R.string.network_isnot_available);
                    return;
                }
                checkPermissions(new String[] {
                        Manifest.permission.READ_PHONE_STATE
                }, new OnPermissionResultListener() {
                    @Override
                    public void onPermissionResult(boolean ret) {
                        ParamsResult result = new ParamsResult();
                        HashMap<String,String> map = new HashMap<>();
                        map.put("haspermission", ret?"yes":"no");
                        if(blockType==0) {
                            result.code = 2000;
                            map.put("fid", blockId);
                        }else{
                            result.code = 2001;
                            map.put("tagid",blockId);
                        }

                        map.put("page",String.valueOf(1));
                        map.put("pageSize",String.valueOf(20));
                        result.params = (map);
                        sendRequest(result);
                    }
                });
            }
        });

        // The footer set up here reports load-more triggers to onLoadMore through this fragment.
        loadMoreContainer = (LoadMoreRecycleViewContainer) view.findViewById(R.id.load_more_container);
        loadMoreContainer.useDefaultFooter();
        //loadmore action
        loadMoreContainer.setLoadMoreHandler(this);

        // Only the header request is sent here. The 2000/2001 list requests are built by the
        // reload listener, onLoadMore and buildRefreshParams.
        requestBlockDetail();

        return view;
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // When connected, this asks for page+1; for example, after page 2 is shown the request is
        // for page 3.
        if (ConnectivityUtils.isConnected(getActivity())) {
            checkPermissions(new String[] {
                    Manifest.permission.READ_PHONE_STATE
            }, new OnPermissionResultListener() {
                @Override
                public void onPermissionResult(boolean ret) {
                    ParamsResult result = new ParamsResult();
                    HashMap<String,String> map = new HashMap<>();
                    if(blockType==0) {
                        result.code = 2000;
                        map.put("fid", blockId);
                    }else{
                        result.code = 2001;
                        map.put("tagid",blockId);
                    }
                    map.put("haspermission", ret?"yes":"no");
                    map.put("page",String.valueOf(page+1));
                    map.put("pageSize",String.valueOf(20));
                    result.params = (map);
                    sendRequest(result);
                }
            });
        } else {
            // When offline, it shows a toast and finishes the footer with has-more still true, so
            // another load-more can be tried. The empty flag is true only when the adapter holds
            // no items.
            StringUtils.showToast(getActivity(), getResources()
                    .getString(R.string.network_unavailable));
            this.loadMoreContainer.loadMoreFinish(adapter.getItemCount() == 0,loadMoreEmptyText, true,loadMoreEndText);
        }
    }

    @Override
    protected void onResponse(Response2 result) {
        // Header replies for a forum (2006) and for a tag (2007) both arrive as a
        // DataBundle.BaseInfo.
        if(result.code == 2006 || result.code == 2007){
            hideLoading();
            blockInfo = (DataBundle.BaseInfo) result.data;
            bindBlockInfo();
        }else if(result.code == 2000 || result.code == 2001){
            hideLoading();
            ItemDetail detail = (ItemDetail)result.data;
            // mode carries the page number and layout carries the total as strings. Both are
            // parsed with Integer.valueOf, which throws NumberFormatException on null or
            // non-numeric text.
            String server_page = detail.mode;
            String server_total = detail.layout;
            // A total of 0 shows the empty message, clears the list and finishes the footer,
            // leaving the page untouched.
            if(Integer.valueOf(server_total)>0){
                page = Integer.valueOf(server_page);
                // Page 1 replaces the list and any later page is appended, so a reload never
                // doubles the items.
                if(page==1){
                    adapter.setItems(detail.sections);
                }else{
                    adapter.appendItems(detail.sections);
                }
                adapter.notifyDataSetChanged();
                // With 20 items per page, page 2 of a total of 45 gives 40 < 45, so more remain.
                // Page 3 gives 60 < 45, which is false, so the footer ends.
                boolean hasNextPaged = page * 20 < Integer.valueOf(server_total);
                loadMoreContainer.loadMoreFinish(adapter.getItemCount() == 0,loadMoreEmptyText, hasNextPaged,loadMoreEndText);
            }else{
                // An empty block shows the message, clears the list and marks the footer as empty
                // with no further pages.
                showEmptyMessage("此版块暂无内容，请去其他地方逛逛吧！");
                adapter.setItems(new ArrayList<ItemDetail.HouseInfo>());
                adapter.notifyDataSetChanged();
                loadMoreContainer.loadMoreFinish(true,loadMoreEmptyText, false,loadMoreEndText);
            }

        }
    }

    @Override
    protected ParamsResult buildRefreshParams(ParamsResult paramsResult) {
        // Builds the same page-1 parameters as the reload listener but without haspermission,
        // since no permission check is made here. The code is set on the passed object, which is
        // then returned.
        HashMap<String,String> map = new HashMap<>();
        if(blockType==0) {
            paramsResult.code = 2000;
            map.put("fid", blockId);
        }else{
            paramsResult.code = 2001;
            map.put("tagid",blockId);
        }

        map.put("page",String.valueOf(1));
        map.put("pageSize",String.valueOf(20));
        paramsResult.params = (map);
        return paramsResult;
    }

    @Override
    public void onItemClick2(View view, String id) {


    }

    @Override
    public void onItemTagClick(View view, String userId) {

        // Opens the home page of the user whose id the adapter passes.
        Intent intent = new Intent(getActivity(), OtherHomeActivity.class);
        intent.putExtra("other_user_id", userId);
        startActivity(intent);
    }

    private void openFeedDetail(ItemDetail.HouseInfo item) {

        Intent intent = new Intent();
        intent.setClass(getActivity(), FeedDetailActivity.class);
        intent.putExtra("feed_id", item.subtitle);
        if(item.tags != null && item.tags.size() >0)
            intent.putExtra("key_feed_pic", item.tags.get(0));
        intent.putExtra("key_feed_des", item.status);
        intent.putExtra("key_from_name", item.address);
        startActivity(intent);
    }

    /**
     * Maps the fields ForumApi fills onto the header: imageUrl (icon) is the image URI, subheadline
     * (title) the title, description (desc) the description, category (postsnum) the post count and
     * owner (threadsnum) the view count. Empty fields leave the view as it was.
     */
    private void bindBlockInfo(){

        if(!TextUtils.isEmpty(blockInfo.imageUrl)){
            headerImage.setImageURI(Uri.parse(blockInfo.imageUrl));
        }
        if(!TextUtils.isEmpty(blockInfo.subheadline)){
            titleView.setText(blockInfo.subheadline);
        }
        if(!TextUtils.isEmpty(blockInfo.description)){
            descView.setText(blockInfo.description);
        }else {
            // Without a description, that view is hidden and the title gets new layout params:
            // centred vertically, placed right of the image with a 10 dp left margin, and with
            // ALIGN_TOP cleared by passing 0. These params replace whatever the layout file gave
            // the title.
            descView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,  RelativeLayout.LayoutParams.WRAP_CONTENT);
            params1.addRule(RelativeLayout.CENTER_VERTICAL);
            params1.addRule(RelativeLayout.ALIGN_TOP, 0);
            params1.addRule(RelativeLayout.RIGHT_OF, R.id.discuz_common_img);
            params1.leftMargin = StringUtils.dip2px(getActivity(),
                    10.0f);
            titleView.setLayoutParams(params1);
        }
        if(!TextUtils.isEmpty(blockInfo.category)){
            postNumView.setText(blockInfo.category);
        }
        if(!TextUtils.isEmpty(blockInfo.owner)){
            lookedNumView.setText(blockInfo.owner);
        }
    }
}
