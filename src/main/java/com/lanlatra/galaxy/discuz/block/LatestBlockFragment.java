/*
 * Shows one forum block or tag as a list of posts requested with orderby=new, below an info header
 * holding the block's cover, name, description and counts. The arguments read in onCreate pick the
 * block and the request codes: block_type 0 uses the fid-based codes 2006 and 2008, and any other
 * value uses the id-based codes 2007 and 2009. Once the views exist, requestTopicPosts posts the
 * topic-info request on the EventBus. Its reply reaches handleResponse, which fills the header
 * through bindTopicInfo, and bindTopicInfo then posts a further 2015 event. Post pages come back
 * as 2008 or 2009 replies: page 1 replaces the adapter's items, and later pages, asked for by
 * onLoadMore as pageNum + 1, are appended.
 */
package com.lanlatra.galaxy.discuz.block;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.discuz.activity.FeedDetailActivity;
import com.lanlatra.galaxy.discuz.activity.OtherHomeActivity;
import com.lanlatra.galaxy.discuz.adapter.CommonPostAdapter;
import com.lanlatra.lib.api.base.BaseApiFragment;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.api.event.Response2;
import com.lanlatra.lib.api.forum.ItemDetail;
import com.lanlatra.lib.api.model.DataBundle.BaseInfo;
import com.lanlatra.lib.api.model.DataBundle.ExtendedInfo;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.StringUtils;
import com.lanlatra.lib.log.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreRecycleViewContainer;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Serves as the list footer's load-more handler and as the adapter's listener for tag taps.
 */
public class LatestBlockFragment extends BaseApiFragment implements View.OnClickListener
,CommonPostAdapter.CommonPostListener, LoadMoreHandler{

    private FamiliarRecyclerView recyclerView;

    private CommonPostAdapter adapter;

    private BaseInfo topicInfo;

    private SimpleDraweeView coverImage;
    private TextView nameText;
    private TextView descText;
    private TextView postNumText;
    private TextView lookedNumText;

    private TextView topOneName;
    private TextView topTwoName;
    private TextView topThreeName;
    private TextView topFourName;
    private TextView topFifthName;

    /**
     * Copied from topicInfo.count in bindTopicInfo and sent as feed_type in the 2015 event.
     */
    private int feedType;
    private int contentType;
    /**
     * Page number of the last post page received, parsed from the reply's mode. It stays 0 until
     * the first page arrives, so a load-more before then asks for page 1.
     */
    private int pageNum;

    private LoadMoreRecycleViewContainer loadMoreContainer;

    private String blockId = "";
    /**
     * Replaced in onCreate. The value 0 selects fid-based requests, and every other value,
     * including -1, selects id-based ones.
     */
    private int blockType = -1;

    private ItemDetail itemDetail;
    private ArrayList<ItemDetail.HouseInfo> houseList;

    private ArrayList<ItemDetail.HouseInfo> picList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null here, so the fragment has to be given an arguments
        // bundle. A missing block_id leaves blockId null, and a missing block_type leaves -1.
        blockType = getArguments().getInt("block_type",-1);
        blockId = getArguments().getString("block_id");
        // A contentType of 0 makes initViews add the top header.
        contentType = getArguments().getInt("block_content_type",-1);
    }

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.app_discuz_newest,null);
        initViews(rootView);
        return rootView;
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
                // The extras passed to FeedDetailActivity are the post's subtitle as the feed id,
                // its first tag (when the list is non-empty) as the picture, status as the
                // description and address as the source name.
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
        // The footer's load-more requests come back to this fragment's onLoadMore.
        loadMoreContainer.setLoadMoreHandler(this);

        // Reloads the first 20 posts through sendRequest when the base class fires its load
        // trigger. Without network only a toast is shown and no request is made.
        setLoadTrigger(recyclerView, new OnLoadTriggerListener() {
            @Override
            public void onLoadTrigger() {
                if (ConnectivityUtils.isNetworkAvailable(getActivity())) {
                    // READ_PHONE_STATE is checked before each request, but the request goes out
                    // either way. The outcome is only reported to the server as haspermission yes
                    // or no.
                    checkPermission(new String[]{Manifest.permission.READ_PHONE_STATE}, new OnPermissionResultListener() {
                        @Override
                        public void onPermissionResult(boolean isGranted) {

                            ParamsResult paramsResult = new ParamsResult();
                            HashMap<String, String> params = new HashMap<>();
                            params.put("haspermission",isGranted?"yes":"no");
                            if (blockType == 0) {
                                paramsResult.code = 2008;
                                params.put("orderby","new");
                                params.put("fid",blockId);
                            } else {
                                paramsResult.code = 2009;
                                params.put("id",blockId);
                                params.put("orderby","new");
                            }
                            params.put("page",String.valueOf(1));
                            params.put("pageSize",String.valueOf(20));

                            paramsResult.params = params;
                            sendRequest(paramsResult);
                        }
                    });
                } else {
                    ToastUtil.show(getActivity(), R.string.network_isnot_available);
                }
            }
        });
        // The top header is added before the info header, and both are added before the adapter is
        // set.
        if (contentType == 0) {
            initTopHeader();
        }
        // Must run before requestTopicPosts, because its reply leads to bindTopicInfo, which
        // writes into the header views looked up here.
        initInfoHeader();
        adapter = new CommonPostAdapter(getActivity());
        adapter.setItemListener(this);
        recyclerView.setAdapter(adapter);

        // The topic info is requested as the last step of view setup, once the headers and adapter
        // exist.
        requestTopicPosts();
    }

    private void initInfoHeader() {
        View topView = LayoutInflater.from(getActivity()).inflate(R.layout.discuz_block_info_header,null);
        coverImage = (SimpleDraweeView) topView.findViewById(R.id.discuz_common_img);
        nameText = (TextView) topView.findViewById(R.id.discuz_common_name);
        descText = (TextView) topView.findViewById(R.id.discuz_common_desc);
        postNumText = (TextView) topView.findViewById(R.id.common_post_num);
        lookedNumText = (TextView) topView.findViewById(R.id.common_looked_num);

        recyclerView.addHeaderView(topView);

    }

    private void initTopHeader() {
        View set_top_header = LayoutInflater.from(getActivity()).inflate(R.layout.discuz_block_set_top_header,null);

        topOneName = (TextView) set_top_header.findViewById(R.id.top_one_name);
        topTwoName = (TextView) set_top_header.findViewById(R.id.top_two_name);
        topThreeName = (TextView) set_top_header.findViewById(R.id.top_third_name);
        topFourName = (TextView) set_top_header.findViewById(R.id.top_fourth_name);
        topFifthName = (TextView) set_top_header.findViewById(R.id.top_fifth_name);

        // Inflated with a null parent, the header gets no layout params from its XML, so full
        // width and wrapped height are set before it is added.
        set_top_header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        recyclerView.addHeaderView(set_top_header);
    }

    /**
     * Requires topicInfo and the info-header views to be set. It first posts the 2015 event
     * carrying the topic's count and title, and then fills the header.
     */
    private void bindTopicInfo() {
        LogUtil.error("yi","title " + topicInfo.subheadline);
        // Stored in the field before checkPermission because the callback reads feedType.
        feedType = topicInfo.count;

        checkPermission(new String[]{Manifest.permission.READ_PHONE_STATE}, new OnPermissionResultListener() {
            @Override
            public void onPermissionResult(boolean isGranted) {
                ParamsResult paramsResult = new ParamsResult();
                paramsResult.code = 2015;
                HashMap<String, String> params = new HashMap<>();
                params.put("feed_type",String.valueOf(feedType));

                params.put("haspermission",isGranted?"yes":"no");

                params.put("current_topicname",topicInfo.subheadline);
                paramsResult.params = params;

                // Posted on the EventBus, as requestTopicPosts does, rather than sent through
                // sendRequest.
                EventBus.getDefault().post(paramsResult);
            }
        });

        // The header is filled from the fields ForumApi fills: imageUrl (icon) is the cover image
        // URI, subheadline (title) the name, description (desc) the text, category (postsnum) the
        // post count and owner (threadsnum) the looked count. Empty values leave the layout's
        // default text.
        if (!TextUtils.isEmpty(topicInfo.imageUrl)) {
            coverImage.setImageURI(Uri.parse(topicInfo.imageUrl));
        }
        if (!TextUtils.isEmpty(topicInfo.subheadline)) {
            nameText.setText(topicInfo.subheadline);
        }
        if (!TextUtils.isEmpty(topicInfo.description)) {
            descText.setText(topicInfo.description);
        } else {
            descText.setVisibility(View.GONE);

            // Without a description the name is centred vertically beside the cover image
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);

            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.ALIGN_TOP,0);
            layoutParams.addRule(RelativeLayout.RIGHT_OF,R.id.discuz_common_img);
            // The 10 dp margin is converted to pixels for the current screen density.
            layoutParams.leftMargin = StringUtils.dp2px(getActivity(),10.0F);
            nameText.setLayoutParams(layoutParams);

        }
        if (!TextUtils.isEmpty(topicInfo.category)) {
            postNumText.setText(topicInfo.category);
        }
        if (!TextUtils.isEmpty(topicInfo.owner)) {
            lookedNumText.setText(topicInfo.owner);
        }
        if (blockType == 1 && !TextUtils.isEmpty(((ExtendedInfo)topicInfo).notice)) {
            lookedNumText.setText(topicInfo.owner);
        }
    }

    /**
     * For block type 0 it asks for sticky threads of the forum fid with code 2006. For any other
     * type it asks for tag info of the id with code 2007. Both use page 1 and 20 per page.
     */
    private void requestTopicPosts() {
            checkPermission(new String[] {Manifest.permission.READ_PHONE_STATE}, new OnPermissionResultListener() {
                @Override
                public void onPermissionResult(boolean isGranted) {
                    ParamsResult paramsResult = new ParamsResult();

                    HashMap<String, String> params = new HashMap<>();

                    params.put("haspermission", isGranted ? "yes" : "no");
                    if (blockType == 0) {
                        paramsResult.code = 2006;
                        params.put("threadsticky", "1");
                        params.put("fid", blockId);
                    } else {
                        paramsResult.code = 2007;
                        params.put("id", blockId);
                        params.put("type", "tagInfo");
                    }
                    params.put("page", "1");
                    params.put("pageSize", "20");

                    paramsResult.params = params;

                    EventBus.getDefault().post(paramsResult);

                }
            });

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
        params.put("page",String.valueOf(1));
        params.put("pageSize",String.valueOf(20));

        paramsResult.params = params;

        return paramsResult;
    }

    @Override
    protected void handleResponse(Response2 resp) {
        // Codes 2006/2007 carry topic info, of which only the kind requestTopicPosts asks for is
        // taken, as every block screen's topic info reaches this fragment. Codes 2008/2009 carry
        // one page of posts. Any other code is ignored here.
        if (resp.code == (blockType == 0 ? 2006 : 2007)) {
            // The loading view is hidden whether the reply succeeded or failed.
            hideLoading();
            // A status of 0 means success, and any other status goes to handleError with the
            // server's message.
            if ( resp.status == 0 ) {
                topicInfo = (BaseInfo) resp.data;
                bindTopicInfo();
            } else {
                handleError(resp.status,resp.message);
            }
        } else if (resp.code == 2008
                || resp.code == 2009) {
            // Replies to page requests from the load trigger, from onLoadMore and from
            // prepareRequest all arrive here.
            hideLoading();
            if (resp.status == 0) {
                ItemDetail itemDetail = (ItemDetail) resp.data;
                // A reply whose featured flag is false leaves the list and the footer as they
                // were.
                if(itemDetail.featured){

                    String mode = itemDetail.mode;
                    String layout = itemDetail.layout;
                    // layout carries the total number of posts and mode the page number, both as
                    // decimal text. A non-numeric value makes Integer.valueOf throw
                    // NumberFormatException.
                    int count = Integer.valueOf(layout);
                    // With zero or fewer posts, a toast is shown, the list is cleared and the
                    // footer finished.
                    if( count <= 0){
                        showToast("\u6b64\u7248\u5757\u6682\u65e0\u5185\u5bb9\uff0c\u8bf7\u53bb\u5176\u4ed6\u5730\u65b9\u901b\u901b\u5427\uff01");
                        adapter.setItems(new ArrayList<ItemDetail.HouseInfo>());
                        adapter.notifyDataSetChanged();
                        loadMoreContainer.loadMoreFinish(true,footerShown,false,footerCustom);
                        return;
                    }

                    // A page-1 reply replaces the list, so a reload from the trigger starts over,
                    // while any other page is appended.
                    pageNum = Integer.valueOf(mode);
                    if (pageNum == 1) {
                        adapter.setItems(itemDetail.sections);
                    } else {
                        adapter.appendItems(itemDetail.sections);
                    }
                    adapter.notifyDataSetChanged();

                    //Finish loading more
                    boolean hasMore = (pageNum*20) < Integer.valueOf(layout);
                    // With 20 posts per page and a total of 45, hasMore is true after page 2 (40 <
                    // 45) and false after page 3 (60 is not below 45), so the footer is told no
                    // more pages remain.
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
        // Asks for the page after pageNum; for example, once page 2 has arrived the request
        // carries page=3, with the same block keys as the first page.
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
                    int page = pageNum + 1;

                    params.put("page",String.valueOf(page));
                    params.put("pageSize",String.valueOf(20));
                    paramsResult.params = params;
                    sendRequest(paramsResult);
                }
            });
        } else {
            StringUtils.showToast(getActivity(), getResources().getString(R.string.network_unavailable));
            // Offline, the footer is finished with the has-more flag kept true, since nothing was
            // fetched and the list has not ended.
            this.loadMoreContainer.loadMoreFinish(adapter.getItemCount() == 0,footerShown,true,footerCustom);
        }
    }

    @Override
    public void onItemClick2(View v, String feedId) {

    }

    /**
     * The user id is opened as another user's home page.
     */
    @Override
    public void onItemTagClick(View tagView, String userId) {
        Intent intent = new Intent(getActivity(), OtherHomeActivity.class);
        intent.putExtra("other_user_id",userId);
        startActivity(intent);
    }

}
