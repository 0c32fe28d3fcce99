/*
 * Shows one topic's detail screen: a header with the topic name, description, fan and post counts
 * and a follow button, above a list of the topic's posts. Topic fields arrive as intent extras in
 * onCreate. Posts are requested through the community SDK with listener objects and bound by
 * FeedAdapter; pull-to-refresh reloads the first page and load-more follows nextPageUrl. A bound
 * message service delivers codes 105, 405 and 408 to MessageHandler, which reloads data, resumes a
 * follow deferred by login, or copies the like state back to the last opened post through
 * selectedPosition. Actions that need a signed-in user open LoginActivity for a result and resume
 * in onActivityResult.
 */
package com.lanlatra.galaxy.community.activity;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.activity.BaseActivity;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.lanlatra.galaxy.common.util.TimeUtil;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.galaxy.common.view.DrawableCenterTextView;
import com.lanlatra.galaxy.login.activity.LoginActivity;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.comm.core.CommunitySDK;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.beans.FeedItem;
import com.umeng.comm.core.beans.ImageItem;
import com.umeng.comm.core.beans.Topic;
import com.umeng.comm.core.impl.CommunityFactory;
import com.umeng.comm.core.nets.responses.FeedsResponse;
import com.umeng.comm.ui.activities.PostFeedActivity;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import com.lanlatra.galaxy.common.view.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Desc:话题详情
 **/
public class TopicDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        LoadMoreHandler, PtrHandler {

    /**
     * Canonical class name, given both to the message service connection and to
     * unbindMessageService so that both calls refer to this screen by the same key.
     */
    public static final String ACTIVITY_NAME = TopicDetailActivity.class.getCanonicalName();

    /**
     * Captured once when the activity instance is created, so every row's publish time in getView
     * is formatted against the same base and style for the life of this screen.
     */
    private final long timeFormatBase = TimeUtil.getBaseTime();
    private final int timeFormatStyle = TimeUtil.getTimeStyle();

    // 需要从消息服务接收的消息类型
    private static final int[] MESSAGE_WHATS = new int[]{
            105,
            405,
            408
    };

    /**
     * 后退按钮
     */
    private TextView backButton;

    /**
     * 发布动态按钮
     */
    private ImageView replayButton;

    /**
     * 除去headview 其余数据加载view
     */
    private ViewStub loadingStub;
    /**
     * Filled by the first showLoading call. ViewStub.inflate may run only once, so this cache is
     * checked before inflating.
     */
    private View loadingView;
    private ProgressBar loadingProgress;

    /**
     * 空数据视图
     */
    private ViewStub emptyStub;
    /**
     * Inflated lazily from emptyStub by showEmpty and reused afterwards.
     */
    private View emptyView;
    private TextView emptyText;

    /**
     * 显示无网络界面
     */
    private ViewStub noNetStub;
    /**
     * Looked up and given this activity as click listener on the first showNoNetwork call; its
     * clicks reach the R.id.refresh case in onClick.
     */
    private DrawableCenterTextView refreshButton;
    private View noNetView;

    /**
     * 刷新view
     */
    private PtrClassicFrameLayout refreshLayout;
    /**
     * 加载更多的实现
     */
    LoadMoreListViewContainer loadMoreContainer;

    /**
     * 消息处理
     */
    private MessageHandler messageHandler;

    /**
     * 与消息服务的连接
     */
    private ServiceConnection serviceConnection = new BaseActivity.MessageServiceConnection(ACTIVITY_NAME, MESSAGE_WHATS);

    /**
     * 话题id
     */
    private String topicId;
    /**
     * 话题名称
     */
    private String topicName;
    /**
     * 话题描述
     */
    private String topicDescription;
    /**
     * 是否已关注
     */
    private boolean attentioned;
    /**
     * 是否已加入
     */
    private boolean joined;
    /**
     * 登录后是否需要继续关注
     */
    private boolean pendingFollow;

    /**
     * 话题帖子数
     */
    private long feedCount;

    /**
     * 没有更多时的提示文字
     */
    String noMoreText, noMoreFooterText;
    /**
     * 下一页
     */
    String nextPageUrl;

    /**
     * 帖子列表
     */
    private ListView topicListView;

    /**
     * 粉丝数
     */
    long fansCount;


    /**
     * List header inflated in onCreate; it takes list position 0, which shifts every post row's
     * list position up by one.
     */
    private View headerView;
    private TextView topicNameView;
    TextView topicDesView, attentionCountView, commentCountView, attentionButton;
    /**
     * Obtained in onCreate; every follow, like, topic and feed request in this class goes through
     * it, with a listener object that receives this activity.
     */
    private CommunitySDK communitySdk;
    /**
     * 当前关注状态
     */
    boolean focused = false;
    /**
     * 分页的数据集
     */
    ArrayList<FeedItem> feedItems = new ArrayList<FeedItem>();
    //存储点击时候的position
    private int selectedPosition = -1;

    /**
     * Adapter for the post rows; setLikeState reads and edits its items by selectedPosition.
     */
    FeedAdapter feedAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_topic_detail);

        // Reads the screen's inputs from the launching intent; missing counts default to 0 and
        // missing flags to false.
        String backTitle = getIntent().getStringExtra("back_title");
        topicId = getIntent().getStringExtra("topic_id");
        topicName = getIntent().getStringExtra("topic_name");
        topicDescription = getIntent().getStringExtra("topic_des");
        fansCount = getIntent().getLongExtra("topic_fans_count", 0);
        feedCount = getIntent().getLongExtra("topic_feed_count", 0);
        LogUtil.e("yi", "onCreate >>topicFansCount : " + fansCount + " ; topicFeedCount : " + feedCount);
        attentioned = getIntent().getBooleanExtra("topic_attentioin", false);
        joined = getIntent().getBooleanExtra("topic_join", false);
        // focused decides in toggleFollow whether a follow or a cancel request is sent, and it is
        // forwarded to the detail screens.
        focused = getIntent().getBooleanExtra("is_focuse", false);
        // The handler and its Messenger are built before the binding call below, so both already
        // exist when the binding is made.
        messageHandler = new MessageHandler(TopicDetailActivity.this);
        mMessenger = new Messenger(messageHandler);

        /**
         *  绑定消息服务
         */
        bindMessageService(serviceConnection);

        communitySdk = CommunityFactory.getCommSDK(this);

        noMoreText = getResources().getString(R.string.no_more);
        noMoreFooterText = getResources().getString(R.string.no_more);

        // Pull-to-refresh setup: this activity is the PtrHandler, the pull is resisted by a factor
        // of 1.7, the header must be pulled to 1.2 times its height to trigger, and with
        // pull-to-refresh mode off the refresh starts on release.
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.classic_frame);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(this);
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        // Horizontal drags do not start a pull, so sideways gestures in the list are not taken as
        // a refresh.
        refreshLayout.disableWhenHorizontalMove(true);

        // Load-more container with its default footer; the container calls onLoadMore in this
        // activity to fetch the next page.
        loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more);
        loadMoreContainer.useDefaultFooter();
        loadMoreContainer.setLoadMoreHandler(this);

        // The loading, empty and no-network views stay as stubs until first needed, and the show
        // methods inflate them on demand.
        loadingStub = (ViewStub) findViewById(R.id.loading_view_stub);
        emptyStub = (ViewStub) findViewById(R.id.empty_layout_stub);
        noNetStub = (ViewStub) findViewById(R.id.no_net_stub);

        /**
         * 设置发帖按钮的点击事件
         */
        replayButton = (ImageView) findViewById(R.id.replay_action);
        replayButton.setOnClickListener(this);

        // The header's child views are found inside headerView, not the activity layout, because
        // the header is inflated on its own and is not attached yet.
        headerView = View.inflate(this, R.layout.activity_topic_detail_head, null);
        topicNameView = (TextView) headerView.findViewById(R.id.topic_detail_name);
        topicDesView = (TextView) headerView.findViewById(R.id.topic_detail_des);
        attentionCountView = (TextView) headerView.findViewById(R.id.topic_detail_attention_count);
        commentCountView = (TextView) headerView.findViewById(R.id.topic_detail_comment_count);
        attentionButton = (TextView) headerView.findViewById(R.id.topic_detail_attention);
        // The follow button shares onClick with the other views; its case either toggles the
        // follow or defers it behind login.
        attentionButton.setOnClickListener(this);

        /**
         * 赋值
         */
        topicNameView.setText(topicName);
        // An empty description leaves the layout's own text in place.
        if (!TextUtils.isEmpty(topicDescription)) {
            topicDesView.setText(topicDescription);
        }
        // Counts are formatted into string resources as text; with the default extras both show 0.
        attentionCountView.setText(getResources().getString(R.string.topic_attentioin_num, String.valueOf(fansCount)));
        commentCountView.setText(getResources().getString(R.string.topic_hot_num, String.valueOf(feedCount)));
        /**
         * 设置返回按钮的点击事件
         */
        backButton = (TextView) findViewById(R.id.back_action);
        backButton.setOnClickListener(this);
        // 后退显示label
        backButton.setText(backTitle);

        topicListView = (ListView) findViewById(R.id.topic_detail_list);
        // The header is added before setAdapter, so the list wraps the adapter with the header
        // already in place.
        topicListView.addHeaderView(headerView);

        feedAdapter = new FeedAdapter();
        topicListView.setAdapter(feedAdapter);
        // Row taps go to onItemClick; a tap on the header yields no FeedItem there and is ignored.
        topicListView.setOnItemClickListener(this);

        // Only the followed state is styled here; when focused is false the button keeps the
        // layout's default look.
        if (focused) {
            attentionButton.setBackgroundResource(R.drawable.bg_attention);
            attentionButton.setText(getResources().getString(R.string.topic_tv_focuse));
            attentionButton.setTextColor(getResources().getColor(R.color.topic_forcuse));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds with the same name and message codes the connection was created with, so the
        // service stops delivering to this handler.
        unbindMessageService(serviceConnection, ACTIVITY_NAME, MESSAGE_WHATS);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 19 resumes an action; any other login result leaves the action undone,
        // and for the follow button pendingFollow stays set.
        if (resultCode == 19) {
            switch (requestCode) {
                // Request code 8 comes from the post button while signed out; after login the post
                // screen is opened.
                case 8:
                    Intent intent = new Intent();
                    intent.setClass(TopicDetailActivity.this, PostFeedActivity.class);
                    startActivity(intent);
                    break;
                // Request code 14 comes from the follow button. pendingFollow guards against a
                // second run, since message 405 can also resume the follow and toggleFollow clears
                // the flag once a request is sent.
                case 14:
                    if (pendingFollow) {
                        toggleFollow();
                    }
                    break;
            }
        }
    }


    @Override
    public void onClick(View view) {
        // Clicks from the toolbar, the header, the no-network view and the row views built in
        // getView all arrive here and are told apart by view id.
        if (null != view) {
            switch (view.getId()) {
                case R.id.back_action:
                    finish();
                    break;
                case R.id.replay_action:
                    // Posting needs a signed-in user; otherwise login starts with request code 8
                    // so onActivityResult can open the post screen afterwards.
                    if (GalaxyAppliaction.getInstance().isLoggedIn()) {
                        Intent intent1 = new Intent();
                        intent1.setClass(TopicDetailActivity.this, PostFeedActivity.class);
                        startActivity(intent1);
                    } else {
                        Intent intent1 = new Intent();
                        intent1.setClass(TopicDetailActivity.this, LoginActivity.class);
                        startActivityForResult(intent1, 8);
                    }

                    break;
                case R.id.topic_detail_attention:
                    if (GalaxyAppliaction.getInstance().isLoggedIn()) {
                        toggleFollow();
                    } else {
                        // Marks the follow as owed before sending the user to log in, so
                        // onActivityResult or message 405 can resume it.
                        pendingFollow = true;
                        Intent intent = new Intent();
                        intent.setClass(this, LoginActivity.class);
                        startActivityForResult(intent, 14);
                    }
                    break;
                case R.id.refresh:// 点击界面重新刷新数据
                    // Refresh button of the no-network view: only when the network is back is that
                    // view hidden and a reload started. refreshData checks the network again
                    // before loading.
                    if (ConnectivityUtils.isNetworkAvailable(this)) {
                        hideNoNetwork();
                        showLoading();
                        refreshData();
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.item_user_img:
                    // getView tags each avatar with its CommUser, or with null when the post has
                    // no creator, so a null tag does nothing here.
                    CommUser u = (CommUser) view.getTag();
                    if (u != null) {
                        String itemUserId = u.id;
                        Intent intent1 = new Intent();
                        intent1.setClass(this, OtherHomeActivity.class);
                        intent1.putExtra("other_user_id", itemUserId);
                        startActivity(intent1);
                    }
                    break;
                case R.id.item_collect_count://赞同
                    // The like view is tagged with its FeedItem in getView. Network is checked
                    // first, then login; a signed-out user goes to login with request code 7.
                    FeedItem itemstVote = (FeedItem) view.getTag();
                    if (!ConnectivityUtils.isNetworkAvailable(this)) {
                        Toast.makeText(this, getResources().getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                    } else if (!GalaxyAppliaction.getInstance().isLoggedIn()) {
                        Intent intent = new Intent();
                        intent.setClass(this, LoginActivity.class);
                        startActivityForResult(intent, 7);
                    } else {
                        TextView likeTextView = (TextView) view;
                        if (!itemstVote.isLiked) {
                            MobclickAgent.onEvent(this, "AddGuanZhu");
                            // The item's current isLiked picks a like or an unlike request. The
                            // listener gets the text view and item so the result can be shown on
                            // that row, and the analytics event is sent only for likes.
                            communitySdk.postLike(itemstVote.id, new TopicDetailLikeListener(this, likeTextView, itemstVote, view));
                        } else {
                            communitySdk.postUnLike(itemstVote.id, new TopicDetailUnLikeListener(this, likeTextView, itemstVote, view));
                        }
                    }
                    break;
                case R.id.item_comment_count:
                    FeedItem item = (FeedItem) view.getTag();
                    if (feedItems != null && item != null) {
                        // Remembers which post is opened so setLikeState can copy the like state
                        // back later; indexOf gives the first equal item in feedItems, or -1, in
                        // which case setLikeState changes nothing.
                        selectedPosition = feedItems.indexOf(item);
                        LogUtil.e("TAGh", "---->" + selectedPosition);
                    }
                    Intent intent = new Intent();
                    intent.setClass(this, FeedDetailActivity.class);
                    intent.putExtra("feed_id", item.id);
                    intent.putExtra("share_link", item.shareLink);
                    intent.putExtra("topic_is_focuse", focused);
                    intent.putExtra("isCollected", item.isCollected);
                    // Comment and share taps open the same detail screen with request code 11 and
                    // differ only in key_action_up; the back_title sent here is the value message
                    // 408 is matched against.
                    intent.putExtra("key_action_up", "commend");
                    intent.putExtra("back_title", "话题详情");
                    startActivityForResult(intent, 11);
                    break;
                // Same path as the comment case above, with key_action_up set to share.
                case R.id.item_share:
                    FeedItem itemShare = (FeedItem) view.getTag();
                    if (feedItems != null && itemShare != null) {
                        selectedPosition = feedItems.indexOf(itemShare);
                        LogUtil.e("TAGh", "---->" + selectedPosition);
                    }
                    Intent intentDetail = new Intent();
                    intentDetail.setClass(this, FeedDetailActivity.class);
                    intentDetail.putExtra("feed_id", itemShare.id);
                    intentDetail.putExtra("share_link", itemShare.shareLink);
                    intentDetail.putExtra("topic_is_focuse", focused);
                    intentDetail.putExtra("isCollected", itemShare.isCollected);
                    intentDetail.putExtra("key_action_up", "share");
                    intentDetail.putExtra("back_title", "话题详情");
                    startActivityForResult(intentDetail, 11);
                    break;

            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // getItemAtPosition counts the header, which carries no data, so a header tap returns null
        // and is skipped.
        FeedItem item = (FeedItem) adapterView.getItemAtPosition(position);
        if (item != null) {
            Intent intent = new Intent();
            intent.setClass(this, FeedDetailActivity.class);
            intent.putExtra("feed_id", item.id);
            /**
             * 传递分享url
             */
            intent.putExtra("share_link", item.shareLink);
            intent.putExtra("topic_is_focuse", focused);
            intent.putExtra("topic_fans_count", fansCount);
            intent.putExtra("topic_feed_count", feedCount);
            intent.putExtra("back_title", "话题详情");
            intent.putExtra("isCollected", item.isCollected);
            // The header holds list position 0, so the first post at list position 1 is stored as
            // selectedPosition 0, matching FeedAdapter's own indexing used by setLikeState.
            selectedPosition = --position;
            // Request code 10 marks a row tap; only this path also passes the topic's fan and post
            // counts.
            startActivityForResult(intent, 10);
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Checks topicListView rather than the given content view, so a pull can start only when
        // the list is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, topicListView, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        if (ConnectivityUtils.isNetworkAvailable(this)) {
            // Requests the first page with isPullRefresh set to true; offline, only a toast is
            // shown.
            loadTopicFeeds(true);
        } else {
            Toast.makeText(this, getResources().getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
        }
        // The header is closed right after the request is issued, without waiting for its
        // listener.
        refreshLayout.refreshComplete();
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        if (ConnectivityUtils.isNetworkAvailable(this)) {
            LogUtil.e("yi", "onLoadMore  >> next page url : " + nextPageUrl);
            // An empty nextPageUrl means no further page is known, so nothing is requested.
            if (!TextUtils.isEmpty(nextPageUrl)) {
                loadNextPage();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
            // Offline, the footer is finished with hasMore true so the user can try again; the
            // empty flag is true when feedItems holds no posts.
            this.loadMoreContainer.loadMoreFinish(feedItems.isEmpty(), true);
        }
    }

    /**
     * 处理状态变化的message
     */
    private static final class MessageHandler extends Handler {

        /**
         * The handler is a static nested class holding only a weak reference, so pending messages
         * do not keep a finished activity alive; messages arriving after it is collected are
         * dropped.
         */
        private final WeakReference<TopicDetailActivity> activityRef;

        public MessageHandler(TopicDetailActivity activity) {
            activityRef = new WeakReference<TopicDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TopicDetailActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    // Code 105 reloads both the posts and the topic info.
                    case 105:
                        activity.refreshData();
                        activity.fetchTopicInfo();
                        break;
                    case 405:
                        // Code 405 resumes a follow only when login had deferred one.
                        if (activity.pendingFollow) {
                            activity.toggleFollow();
                        }
                        break;
                    case 408:
                        Bundle data = msg.getData();
                        // Code 408 carries a like flag and a back title; the like is applied only
                        // when the title equals the back_title this screen sends to
                        // FeedDetailActivity, so updates meant for other screens are ignored.
                        Boolean isZhan = data.getBoolean("isZhan", false);
                        String string = data.getString("backTile");
                        if ("话题详情".equals(string)) {
                            activity.setLikeState(isZhan);
                        }

                        break;
                }
            }
        }
    }

    /**
     * Sends a follow or cancel request for topicId depending on focused. pendingFollow is cleared
     * only when a request actually goes out, so while offline it stays set for a later retry.
     */
    private void toggleFollow() {
        if (ConnectivityUtils.isNetworkAvailable(this)) {
            // The request needs only the id, so a bare Topic holding just topicId is built.
            Topic topic = new Topic();
            topic.id = topicId;
            pendingFollow = false;
            if (!focused) {
                communitySdk.followTopic(topic, new TopicDetailFollowListener(this, topic));
            } else {
                communitySdk.cancelFollowTopic(topic, new TopicDetailCancelFollowListener(this, topic));
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
        }
    }

    private void showLoading() {
        // Inflates the stub once and then reuses the same view.
        if (loadingView == null) {
            loadingView = loadingStub.inflate();
        }
        if (loadingProgress == null) {
            loadingProgress = (ProgressBar) loadingView.findViewById(R.id.rotate_loading);
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    final void hideLoading() {
        // Hides only when the progress bar was found and is visible; before showLoading has run
        // there is nothing to hide.
        if (loadingProgress != null && loadingProgress.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void showNoNetwork() {
        if (noNetView == null) {
            noNetView = noNetStub.inflate();
        }
        if (refreshButton == null) {
            // The retry button is wired only on first inflation, so later calls do not set the
            // listener again.
            refreshButton = (DrawableCenterTextView) noNetView.findViewById(R.id.refresh);
            refreshButton.setOnClickListener(this);
        }
        noNetView.setVisibility(View.VISIBLE);
    }

    private void hideNoNetwork() {
        if (noNetView != null && noNetView.getVisibility() == View.VISIBLE) {
            noNetView.setVisibility(View.GONE);
        }
    }

    final void showEmpty() {
        if (emptyView == null) {
            emptyView = emptyStub.inflate();
        }
        emptyView.setVisibility(View.VISIBLE);
        // The text view is looked up again on every call and given the empty-state drawable above
        // its text.
        emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
        emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_no_collection, 0, 0);
    }

    private void hideEmpty() {
        if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Offline shows the no-network view; otherwise shows loading and requests the first page as a
     * non-pull refresh.
     */
    private void refreshData() {
        if (!ConnectivityUtils.isNetworkAvailable(this)) {
            showNoNetwork();
        } else {
            showLoading();
            loadTopicFeeds(false);
        }
    }

    /**
     * Copies a like state from the detail screen onto the post at selectedPosition; a
     * selectedPosition of -1 or not below the adapter's count leaves everything unchanged.
     */
    public void setLikeState(Boolean isZhan) {
        // 同步最后打开的帖子的赞状态和赞数
        if (selectedPosition != -1 && feedAdapter != null && selectedPosition < feedAdapter.getCount()) {
            boolean itemIsZhan = feedAdapter.getFeedItem(selectedPosition).isLiked;
            feedAdapter.getFeedItem(selectedPosition).isLiked = isZhan;
            // The count moves only when the state really changes: a post with isLiked false and
            // likeCount 5 given isZhan true becomes liked with 6, and unliking a post whose count
            // is already 0 leaves it at 0.
            if (isZhan && !itemIsZhan) {
                feedAdapter.getFeedItem(selectedPosition).likeCount++;
            } else if (!isZhan && itemIsZhan
                    && feedAdapter.getFeedItem(selectedPosition).likeCount > 0) {
                feedAdapter.getFeedItem(selectedPosition).likeCount--;
            }

            // Rebinds the visible rows so the new state and count appear.
            feedAdapter.notifyDataSetChanged();
        }
    }

    private void fetchTopicInfo() {
        // Needs both a network and a topic id; otherwise nothing is requested.
        if (ConnectivityUtils.isNetworkAvailable(this) && !TextUtils.isEmpty(topicId)) {
            communitySdk.fetchTopicWithId(topicId, new TopicDetailFetchTopicListener(this));
        }
    }


    /**
     * 加载帖子
     */
    private void loadTopicFeeds(final boolean isPullRefresh) {
        if (!TextUtils.isEmpty(topicId)) {
            // Fetches the topic's posts in FeedItem.FeedOrder.DESC_LIKE order and hands the
            // isPullRefresh flag to the listener.
            communitySdk.fetchTopicFeed(topicId, FeedItem.FeedOrder.DESC_LIKE, new TopicDetailFeedsListener(this, isPullRefresh));
        }
    }

    /**
     * 加载下一页
     */
    private void loadNextPage() {
        if (!TextUtils.isEmpty(nextPageUrl)) {
            // Follows the stored nextPageUrl and reads the reply as a FeedsResponse.
            communitySdk.fetchNextPageData(nextPageUrl, FeedsResponse.class, new TopicDetailNextPageListener(this));
        }
    }

    /**
     * 帖子数据适配器
     */
    class FeedAdapter extends BaseListAdapter {
        /**
         * Null until setItems is called; until then the adapter reports no rows.
         */
        private ArrayList<FeedItem> items;

        private FeedAdapter() {
        }

        @Override
        public Object getItem(int position) {
            // Returns the FeedItem itself, which is what onItemClick casts the result to.
            return getFeedItem(position);
        }

        public void setItems(ArrayList<FeedItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        public FeedItem getFeedItem(int position) {
            // Indexes items directly, so callers must keep position below getCount, as
            // setLikeState checks.
            return items != null ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the item id.
            return position;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup viewGroup) {
            ItemViewHolder holder = null;
            // Row views are recycled: a new row is inflated and its child views cached in an
            // ItemViewHolder only when no old view is passed in.
            if (null == contentView) {
                holder = new ItemViewHolder();
                contentView = View.inflate(TopicDetailActivity.this, R.layout.activity_topic_detail_item, null);
                holder.avatarView = (CircularImageView) contentView.findViewById(R.id.item_user_img);
                // Set once per inflated row, since the click target is always this activity; the
                // user is read from the tag at click time.
                holder.avatarView.setOnClickListener(TopicDetailActivity.this);
                holder.nameView = (TextView) contentView.findViewById(R.id.item_user_name);
                holder.contentView = (TextView) contentView.findViewById(R.id.item_des);
                holder.imageView = (ImageView) contentView.findViewById(R.id.item_img);
                holder.dateView = (TextView) contentView.findViewById(R.id.item_create_date);
                holder.likeView = (TextView) contentView.findViewById(R.id.item_collect_count);
                holder.commentView = (TextView) contentView.findViewById(R.id.item_comment_count);
                holder.shareView = (TextView) contentView.findViewById(R.id.item_share);
                contentView.setTag(holder);
            } else {
                holder = (ItemViewHolder) contentView.getTag();
            }
            FeedItem item = getFeedItem(position);
            if (item != null) {
                CommUser user = item.creator;
                if (user != null) {
                    // The avatar is re-tagged on every bind, and cleared with an empty image and
                    // name when the creator is null, so a recycled row never keeps the previous
                    // post's user.
                    holder.avatarView.setTag(user);
                    if (!TextUtils.isEmpty(user.iconUrl)) {
                        ImageLoader.getInstance().displayImage(user.iconUrl, holder.avatarView);
                    }
                    holder.nameView.setText(user.name);
                } else {
                    holder.avatarView.setTag(null);
                    ImageLoader.getInstance().displayImage(null, holder.avatarView);
                    holder.nameView.setText("");
                }
                holder.contentView.setText(stripTopicNames(item));

                List<ImageItem> images = item.imageUrls;
                // Only the first image's origin URL is shown; without one the image view is
                // hidden, so a recycled row shows no stale picture.
                if (images != null && !images.isEmpty()) {

                    ImageItem image = images.get(0);
                    if (image != null && !TextUtils.isEmpty(image.originImageUrl)) {
                        holder.imageView.setVisibility(View.VISIBLE);
                        String imageUrl = image.originImageUrl;
                        ImageLoader.getInstance().displayImage(imageUrl, holder.imageView);
                    } else {
                        holder.imageView.setVisibility(View.GONE);
                    }
                } else {
                    holder.imageView.setVisibility(View.GONE);
                }
                // 赞成
                if (item.isLiked) {
                    holder.likeView.setSelected(true);
                } else {
                    holder.likeView.setSelected(false);
                }
                // Each bind re-tags the like, share and comment views with this row's item, which
                // onClick reads to know which post was tapped.
                holder.likeView.setOnClickListener(TopicDetailActivity.this);
                holder.likeView.setTag(item);
                holder.shareView.setTag(item);
                holder.shareView.setOnClickListener(TopicDetailActivity.this);
                holder.commentView.setTag(item);
                holder.commentView.setOnClickListener(TopicDetailActivity.this);

                // publishTime is parsed with Long.valueOf and formatted against the base and style
                // captured when the activity was created.
                holder.dateView.setText(TimeUtil.formatTime(timeFormatBase, timeFormatStyle, Long.valueOf(item.publishTime)));
                holder.likeView.setText(String.valueOf(item.likeCount));
                holder.commentView.setText(String.valueOf(item.commentCount));
            }
            return contentView;
        }

        /**
         * Removes every occurrence of each topic name from the post text: for text "AB hello" and
         * a topic named "AB" the row shows " hello". The text is returned unchanged when there are
         * no topics or when it is empty.
         */
        private String stripTopicNames(final FeedItem item) {
            String feedContent = item.text;
            List<Topic> topics = item.topics;
            if (topics != null && !topics.isEmpty() && !TextUtils.isEmpty(feedContent)) {
                for (Topic topic : topics) {
                    feedContent = feedContent.replace(topic.name, "");
                }
            }
            return feedContent;
        }

    }


    /**
     * Holds one row's child views in that row's tag, so getView does not look them up on every
     * bind.
     */
    private class ItemViewHolder {
        public CircularImageView avatarView;
        public TextView nameView;
        public TextView contentView;
        public ImageView imageView;
        public TextView dateView;
        public TextView likeView;
        public TextView commentView;
        public TextView shareView;

    }
}
