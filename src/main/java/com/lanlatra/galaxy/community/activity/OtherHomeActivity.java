/*
 * Shows another user's community home page: a header with avatar, name and two tabs (posts and
 * followed topics) sits above a list with pull-to-refresh and load-more. Data comes from the
 * community SDK through listener objects, with a page size of 20 and further pages fetched through
 * nextPageUrl. loadFeeds and loadTopics put a "feed" or "topic" tag on the refresh layout, the
 * load-more container and the retry button, and that tag decides which list later refreshes, page
 * loads and retries target. A bound service sends messages to a weakly held handler, which reloads
 * the profile and feeds or applies like changes to the row recorded in selectedPosition.
 */
package com.lanlatra.galaxy.community.activity;

import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.lanlatra.galaxy.common.base.activity.BaseFragmentActivity;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.galaxy.common.util.TimeUtil;
import com.lanlatra.galaxy.common.view.DrawableCenterTextView;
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
import com.umeng.comm.core.nets.responses.TopicResponse;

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
 * 别人个人主页
 */
public class OtherHomeActivity extends BaseFragmentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, LoadMoreHandler, PtrHandler {

	/**
	 * Passed unchanged to both MessengerServiceConnection and doUnbindService, so binding and
	 * unbinding use the same value.
	 */
	private static final String className = OtherHomeActivity.class.getCanonicalName();

	private String threadUrlFormat = "http://bbs.forum.example/thread-%s-1-1.html";

	private TextView backButton; // 返回

	ListView listView;// Feed和话题

	TextView nameText; // 用户名称
	TextView postCountText; // 发帖数
	TextView attentionCountText; // 关注数

	private LinearLayout postTab;// 个人动态
	private LinearLayout attentionTab;// 关注的话题
	CircularImageView avatarImage; // 头像

	/**
	 * Paging cursor read by onLoadMore, loadNextFeedPage and loadNextTopicPage; one value serves
	 * both tabs, and while it is null or empty no next page is requested.
	 */
	String nextPageUrl;
	// ========================头部==============================
	private View headerView;

	// =======================数据==============================
	// 信息流
	FeedAdapter feedAdapter;

	/**
	 * 展示的话题数目适配器
	 */
	TopicAdapter topicAdapter;
	// 下拉加载更多
	LoadMoreListViewContainer loadMoreContainer;

	String noMoreTextPrimary;
	String noMoreTextSecondary;

	/* 下拉刷新 */
	private PtrClassicFrameLayout refreshLayout;
	private String userId;

	private CommunitySDK communitySdk;

	/**
	 * Handed to both the bind and the unbind call; handleMessage acts on 105 and 408 and ignores
	 * any other code.
	 */
	private static final int[] messageCodes = { 269, 105, 408 };
	private MessageHandler messageHandler;
	/**
	 * Created at field initialisation so the same connection instance reaches doBindService in
	 * onCreate and doUnbindService in onDestroy.
	 */
	private ServiceConnection serviceConnection = new MessengerServiceConnection(className, messageCodes);

	/* 页面状态切换 */
	private View loadingView;// 加载视图
	private ProgressBar loadingProgress;
	private ViewStub loadingViewStub;

	private View emptyView; // 空数据页面
	private TextView emptyText;
	private ViewStub emptyViewStub;

	private View noNetView;// 没有网络页面
	private ViewStub noNetViewStub;
	private DrawableCenterTextView refreshButton;

	/**
	 * Starts at 2 to match the post tab, whose count text onCreate marks as selected.
	 */
	int currentTab = 2; // 当前 tab 对应的界面类型 1=topic 2=feed

	/**
	 * Index of the feed row whose like state may change; -1 means none has been recorded, and
	 * refreshLikeState then does nothing.
	 */
	private int selectedPosition = -1;

	final ArrayList<FeedItem> feedItems = new ArrayList<FeedItem>();
	final ArrayList<Topic> topicItems = new ArrayList<Topic>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_other_home);
		// The loading, empty and no-network views are inflated from these stubs only when first
		// shown.
		loadingViewStub = (ViewStub) this.findViewById(R.id.loading_view_stub);
		emptyViewStub = (ViewStub) this.findViewById(R.id.empty_layout_stub);
		noNetViewStub = (ViewStub) this.findViewById(R.id.no_net_stub);
		Intent intent = getIntent();
		// Every fetch below is skipped while this id is null or empty.
		this.userId = intent.getStringExtra("other_user_id");

		messageHandler = new MessageHandler(this);
		// Messages sent to this Messenger are delivered to messageHandler.handleMessage on the
		// looper of the thread that created it.
		replyMessenger = new Messenger(messageHandler);

		doBindService(serviceConnection);// 绑定服务
		communitySdk = CommunityFactory.getCommSDK(this);

		noMoreTextSecondary = this.getResources().getString(R.string.no_more);
		noMoreTextPrimary = this.getResources().getString(R.string.no_more);

		// The header is added with addHeaderView, which shifts every adapter row down one list
		// position; onItemClick compensates with position - 1.
		headerView = View.inflate(this, R.layout.community_other_home_head, null);
		backButton = (TextView) headerView.findViewById(R.id.head_back);

		postCountText = (TextView) headerView.findViewById(R.id.tv_fgmy_post_num);
		attentionCountText = (TextView) headerView.findViewById(R.id.tv_fgmy_attention_num);
		postCountText.setSelected(true);

		postTab = (LinearLayout) headerView.findViewById(R.id.ll_fgmy_post);
		attentionTab = (LinearLayout) headerView.findViewById(R.id.ll_fgmy_attention);

		postTab.setOnClickListener(this);
		attentionTab.setOnClickListener(this);

		listView = (ListView) this.findViewById(R.id.other_list);

		backButton.setOnClickListener(this);

		listView.setOnItemClickListener(this);
		listView.addHeaderView(headerView);
		feedAdapter = new FeedAdapter(this);
		this.topicAdapter = new TopicAdapter(this);
		// Only the feed adapter is attached; nothing is fetched in onCreate, so loads start from a
		// tab click, the retry button or message 105.
		listView.setAdapter(feedAdapter);

		avatarImage = (CircularImageView) headerView.findViewById(R.id.iv_fgmy_head_pic);
		nameText = (TextView) headerView.findViewById(R.id.other_name);

		noMoreTextSecondary = this.getResources().getString(R.string.no_more);
		noMoreTextPrimary = this.getResources().getString(R.string.no_more);

		refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.classic_frame);

		// Resistance 1.7 slows the drag, the pull must exceed 1.2 times the header height, and
		// with setPullToRefresh(false) refresh starts on release; horizontal moves do not start a
		// pull.
		refreshLayout.setLastUpdateTimeRelateObject(this);// 设置下拉刷新
		refreshLayout.setPtrHandler(this);
		refreshLayout.setResistance(1.7f);
		refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
		refreshLayout.setDurationToClose(200);
		refreshLayout.setDurationToCloseHeader(1000);
		refreshLayout.setPullToRefresh(false);
		refreshLayout.disableWhenHorizontalMove(true);

		loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_container);
		// The container calls onLoadMore on this activity when the user reaches the end of the
		// list.
		loadMoreContainer.useDefaultFooter();
		loadMoreContainer.setLoadMoreHandler(this);

	}

	@Override
	public void onResume() {
		// Paired with onPageEnd in onPause under the same page name so each visit is recorded as
		// one page session.
		MobclickAgent.onPageStart("TaRenZhuYe"); // 统计页面
		super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("TaRenZhuYe");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds with the same connection, name and codes that onCreate used for binding.
		doUnbindService(serviceConnection, className, messageCodes);// 解除绑定
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (currentTab == 2) {
		}
	}

	/**
	 * 展示加载中布局
	 */
	private void showLoading() {
		if (null == loadingView) {
			// A ViewStub can be inflated only once, so the inflated view is cached and reused on
			// later calls.
			loadingView = loadingViewStub.inflate();
		}
		loadingView.setVisibility(View.VISIBLE);
		// loadingProgress is assigned only here, so hideLoading does nothing until showLoading has
		// run at least once.
		loadingProgress = (ProgressBar) loadingView.findViewById(R.id.rotate_loading);
	}

	/**
	 * 隐藏加载中页面
	 */
	final void hideLoading() {
		if (null != loadingProgress && loadingProgress.getVisibility() == View.VISIBLE) {
			// Hides the whole loading view, though the check is made on the progress bar's
			// visibility.
			loadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示空数据提示页面
	 */
	private void showEmptyView(int type) {
		/* 展示空数据布局 */
		if (null == emptyView) {
			emptyView = emptyViewStub.inflate();
		}
		emptyView.setVisibility(View.VISIBLE);
		emptyText = (TextView) emptyView.findViewById(R.id.empty_text);

		// Types 1 and 3 share the collection icon and 2 uses the reply icon; any other value keeps
		// whatever top drawable the text already has.
		switch (type) {
		case 1:
		case 3:
			emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_no_collection, 0, 0);
			break;
		case 2:
			emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_no_reply, 0, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * 隐藏空数据页面
	 */
	private void hideEmptyView() {
		/* 隐藏空数据布局 */
		if (null != emptyView && emptyView.getVisibility() == View.VISIBLE) {
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示没有网络提示页面
	 */
	private void showNoNetView() {
		if (null == noNetView) {
			noNetView = noNetViewStub.inflate(); // 展开
		}
		if (null == refreshButton) {
			// The retry listener is attached once, on first display, because the inflated view and
			// its button are kept afterwards.
			refreshButton = (DrawableCenterTextView) noNetView.findViewById(R.id.refresh);
			refreshButton.setOnClickListener(this);
		}
		noNetView.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏没有网络提示页面
	 */
	private void hideNoNetView() {
		if (null != noNetView && noNetView.getVisibility() == View.VISIBLE) {
			noNetView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (null == v) {
			return;
		}

		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;

		case R.id.ll_fgmy_post:// 动态
			this.postCountText.setSelected(true);
			this.attentionCountText.setSelected(false);
			// The highlight moves first, then the feed list reloads; loadFeeds also retags the
			// refresh and load-more containers to "feed" before currentTab is updated.
			loadFeeds(true);
			currentTab = 2;
			break;

		case R.id.ll_fgmy_attention:// 话题
			this.postCountText.setSelected(false);
			this.attentionCountText.setSelected(true);
			// Same sequence for the topic tab; loadTopics retags the containers to "topic".
			loadTopics(true);
			currentTab = 1;
			break;

		case R.id.feed_topic_name: // 话题名称点击(Feed)
			Topic topic = (Topic) v.getTag();

			if (topic != null) {
				// Hash marks are stripped before the name is passed on, so a name such as
				// "#Garden#" becomes "Garden".
				String topicName = topic.name.replace("#", "");
				String topicDes = topic.desc;
				String topicID = topic.id;
				long fans_count = topic.fansCount;
				long feed_count = topic.feedCount;
				Intent intent = new Intent();
				intent.setClass(this, TopicDetailActivity.class);
				intent.putExtra("topic_name", topicName);
				intent.putExtra("topic_des", topicDes);
				intent.putExtra("topic_id", topicID);
				intent.putExtra("topic_fans_count", fans_count);
				intent.putExtra("topic_feed_count", feed_count);
				intent.putExtra("is_focuse", topic.isFocused);
				intent.putExtra("back_title", "业主说");
				startActivity(intent);
			}
			break;

		case R.id.feed_item_collect_count:// Feed的点赞
			FeedItem feedItem = (FeedItem) v.getTag();
			// 获取点击的点赞按钮位于列表中的哪一个
			if (feedItems != null && feedItem != null) {
				// Records where the tapped feed sits in feedItems so refreshLikeState can update
				// that row later; indexOf gives -1 when the item is not in that list.
				selectedPosition = feedItems.indexOf(feedItem);
				LogUtil.e("TAGh", "---->" + selectedPosition);
			}
			final TextView liketext = (TextView) v;
			// The current isLiked flag picks the request: not liked sends a like, liked sends an
			// unlike, and both listeners receive the tapped text view and the item.
			if (!feedItem.isLiked) { // 点赞
				communitySdk.postLike(feedItem.id, new PostLikeListener(this, liketext, feedItem));
			} else { // 取消点赞
				communitySdk.postUnLike(feedItem.id, new PostUnlikeListener(this, liketext, feedItem));
			}
			break;

		case R.id.feed_item_comment_count: {// Feed评论点击
			FeedItem feedItemm = (FeedItem) v.getTag();
			Intent intent = new Intent();
			intent.setClass(this, FeedDetailActivity.class);
			intent.putExtra("feed_id", feedItemm.id);
			intent.putExtra("share_link", feedItemm.shareLink);
			intent.putExtra("isCollected", feedItemm.isCollected);
			intent.putExtra("key_action_up", "commend");
			intent.putExtra("back_title", "他人主页");
			// Request code 10 and back title "他人主页" mark this screen; MessageHandler applies a
			// like update only when its backTile equals that title.
			startActivityForResult(intent, 10);
			break;
		}

		case R.id.feed_item_share: { // Feed分享点击
			FeedItem feedItemm = (FeedItem) v.getTag();
			Intent intent = new Intent();
			intent.setClass(this, FeedDetailActivity.class);
			intent.putExtra("feed_id", feedItemm.id);
			intent.putExtra("share_link", feedItemm.shareLink);
			intent.putExtra("isCollected", feedItemm.isCollected);
			// Same as the comment button except that key_action_up is "share".
			intent.putExtra("key_action_up", "share");
			intent.putExtra("back_title", "他人主页");
			startActivityForResult(intent, 10);
			break;
		}

		case R.id.refresh:
			if (ConnectivityUtils.isNetworkAvailable(this)) {
				hideNoNetView();
				// loadFeeds or loadTopics set this tag to "feed" or "topic" when they found no
				// network; without a tag nothing is reloaded, the profile included.
				String tag = (String) v.getTag();
				if (!TextUtils.isEmpty(tag)) {
					if (tag.equals("feed")) {
						/* 刷新 Feed 列表 */
						loadFeeds(false);
					} else if (tag.equals("topic")) {
						/* 刷新话题列表 */
						loadTopics(false);
					}
					/* 重新加载用户资料信息 */
					loadUserProfile();
				}
			} else {
				// Offline again: the no-network view stays and only a toast is shown.
				Toast.makeText(this, this.getResources().getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// For the header row getItemAtPosition returns null, because the header was added without
		// data, so a tap on the header returns early.
		Object item = parent.getItemAtPosition(position);
		if (null == item) {
			return;
		}

		if (item instanceof FeedItem) {
			// Feed 点击跳转
			FeedItem feedItem = (FeedItem) item;
			if (feedItem != null) {
				Intent intent = new Intent();
				intent.setClass(this, FeedDetailActivity.class);
				intent.putExtra("feed_id", feedItem.id);
				intent.putExtra("share_link", feedItem.shareLink);
				intent.putExtra("isCollected", feedItem.isCollected);
				intent.putExtra("back_title", "他人主页");
				// 记录当前点击在列表中的位置
				selectedPosition = position - 1;
				startActivityForResult(intent, 10);
			}
		} else if (item instanceof Topic) {
			// 话题点击
			if (item != null) {
				Topic mtopic = (Topic) item;
				// Same hash stripping and extras as the topic name click in onClick, but without a
				// back title.
				String topicName = mtopic.name.replace("#", "");
				String topicDes = mtopic.desc;
				String topicID = mtopic.id;
				long fans_count = mtopic.fansCount;
				long feed_count = mtopic.feedCount;
				Intent intent = new Intent();
				intent.setClass(this, TopicDetailActivity.class);
				intent.putExtra("topic_name", topicName);
				intent.putExtra("topic_des", topicDes);
				intent.putExtra("topic_id", topicID);
				intent.putExtra("topic_fans_count", fans_count);
				intent.putExtra("topic_feed_count", feed_count);
				intent.putExtra("is_focuse", mtopic.isFocused);
				startActivity(intent);
			}
		}

	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		// Checks the list view rather than the passed content view, so a pull starts only when the
		// list is scrolled to its top.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		if (ConnectivityUtils.isNetworkAvailable(this)) {
			// The tag set by loadFeeds or loadTopics chooses which list reloads; before either has
			// run it is null and nothing is reloaded.
			String tag = (String) frame.getTag();
			if (!TextUtils.isEmpty(tag)) {
				if (tag.equals("feed")) {
					/* 刷新 Feed 列表 */
					loadFeedTimeline(true);
				} else if (tag.equals("topic")) {
					/* 刷新话题列表 */
					loadFollowedTopics(true);
				}
				/* 重新加载用户资料信息 */
				loadUserProfile();
			}
		} else {
			Toast.makeText(this, this.getResources().getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
		}
		// Closes the header right after the requests are issued, on both branches, without waiting
		// for their results.
		refreshLayout.refreshComplete();
	}

	@Override
	public void onLoadMore(LoadMoreContainer loadMoreContainer) {
		if (ConnectivityUtils.isNetworkAvailable(this)) {
			LogUtil.e("yi", "onLoadMore  >> next page url : " + nextPageUrl);
			// With no next-page URL nothing is requested and loadMoreFinish is not called here.
			if (!TextUtils.isEmpty(nextPageUrl)) {
				String tag = (String) this.loadMoreContainer.getTag();
				LogUtil.e("yi", "onLoadMore  >> tag : " + tag);
				if (!TextUtils.isEmpty(tag)) {
					if (tag.equals("feed")) {
						loadNextFeedPage();
					} else if (tag.equals("topic")) {
						loadNextTopicPage();
					}
				}
			}
		} else {
			Toast.makeText(this, getResources().getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
			// Ends the load with more still available so the footer allows another try; the first
			// argument is true only when the list's adapter has no rows.
			this.loadMoreContainer.loadMoreFinish(listView.getAdapter().isEmpty(), true);
		}
	}

	/**
	 * 加载用户资料信息
	 */
	private void loadUserProfile() {
		if (ConnectivityUtils.isNetworkAvailable(this)) {
			// The loading view is shown before the id check; the result goes to
			// UserProfileListener.
			showLoading();
			if (!TextUtils.isEmpty(userId)) {
				communitySdk.fetchUserProfile(userId, new UserProfileListener(this));
			}
		}
	}

	/**
	 * 加载Feed
	 */
	private void loadFeeds(boolean refresh) {
		if (ConnectivityUtils.isNetworkAvailable(this)) {
			// Unlike loadTopics, the empty view is hidden and loading shown only when a user id
			// exists.
			if (!TextUtils.isEmpty(this.userId)) {
				hideEmptyView();// 隐藏空数据页面
				showLoading();
				loadFeedTimeline(refresh);
			}
		} else {
			/* 显示没有网络页面 */
			showNoNetView();
			// Marks the retry button so that its click reloads the feed tab.
			refreshButton.setTag("feed");
		}
		// Set on both the online and the offline path, so later pulls and load-more requests go to
		// the feed list.
		refreshLayout.setTag("feed");
		loadMoreContainer.setTag("feed");
	}

	/**
	 * 加载新闻流列表
	 */
	private void loadFeedTimeline(boolean refresh) {

		if (!TextUtils.isEmpty(userId)) {
			// 设置拉取Feed的个数
			communitySdk.getConfig().setFetchCount(20);
			// Requests only ORIGIN feeds of this user; the refresh flag travels to
			// UserTimelineListener together with this activity.
			communitySdk.fetchUserTimeLine(userId, FeedItem.FEED_TYPE.ORIGIN, new UserTimelineListener(this, refresh));
		}
	}

	/**
	 * 加载用户关注话题列表
	 */
	private void loadTopics(boolean refresh) {
		// The empty view is hidden and loading shown even with no user id; loadFollowedTopics then
		// makes the id check.
		if (ConnectivityUtils.isNetworkAvailable(this)) {
			hideEmptyView();// 隐藏空数据页面
			showLoading();
			loadFollowedTopics(refresh);
		} else {
			/* 显示没有网络页面 */
			showNoNetView();
			refreshButton.setTag("topic");
		}
		refreshLayout.setTag("topic");
		loadMoreContainer.setTag("topic");
	}

	/**
	 * 加载该用户关注的话题列表
	 */
	private void loadFollowedTopics(boolean refresh) {
		if (!TextUtils.isEmpty(userId)) {
			communitySdk.getConfig().setFetchCount(20);
			// The refresh flag travels to FollowedTopicsListener together with this activity.
			communitySdk.fetchFollowedTopics(userId, new FollowedTopicsListener(this, refresh));
		}
	}

	/**
	 * 加载下一页数据
	 */
	private void loadNextFeedPage() {
		if (ConnectivityUtils.isNetworkAvailable(this)) {
			if (!TextUtils.isEmpty(nextPageUrl)) {
				// Parses the page as FeedsResponse; loadNextTopicPage reads the same URL field but
				// parses TopicResponse, so the tag in onLoadMore must match the list the URL
				// belongs to.
				communitySdk.fetchNextPageData(nextPageUrl, FeedsResponse.class, new NextFeedPageListener(this));
			}
		} else {
			Toast.makeText(this, this.getResources().getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 加载下一页数据
	 */
	private void loadNextTopicPage() {
		if (ConnectivityUtils.isNetworkAvailable(this)) {

			if (!TextUtils.isEmpty(nextPageUrl)) {
				communitySdk.fetchNextPageData(nextPageUrl, TopicResponse.class, new NextTopicPageListener(this));
			}
		} else {
			Toast.makeText(this, this.getResources().getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * 刷新列表中选中Feed的点赞状态，主要使用在有数据产生变化的时候。
	 */
	public void refreshLikeState(Boolean isZhan) {
		LogUtil.e("TAGh", "刷新列表");
		if (selectedPosition != -1 && feedAdapter != null) {
			// The bounds check keeps getFeed from throwing if the list is shorter than when the
			// position was recorded.
			if (selectedPosition < feedAdapter.getCount()) {
				boolean old = feedAdapter.getFeed(selectedPosition).isLiked;
				feedAdapter.getFeed(selectedPosition).isLiked = isZhan;
				// The count changes only on a real flip: unliked to liked with likeCount 3 gives
				// 4; liked to unliked with 0 stays 0 because of the guard; an unchanged state
				// leaves the count.
				if (isZhan && !old) {
					feedAdapter.getFeed(selectedPosition).likeCount++;
				} else if (!isZhan && old) {
					if (feedAdapter.getFeed(selectedPosition).likeCount > 0) {
						feedAdapter.getFeed(selectedPosition).likeCount--;
					}
				}
				feedAdapter.notifyDataSetChanged();
			}
		}
		LogUtil.e("TAGh", "刷新列表 : " + selectedPosition + " ; is : " + isZhan);
	}

	/**
	 * 本地静态MessageHandler，通过WeakReference持有Activity，接收服务发来的消息.
	 */
	private static final class MessageHandler extends Handler {

		/**
		 * Weak reference so a pending message does not keep a finished activity alive; once it is
		 * collected, messages are dropped.
		 */
		private final WeakReference<OtherHomeActivity> activityRef;

		public MessageHandler(OtherHomeActivity activity) {
			activityRef = new WeakReference<OtherHomeActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final OtherHomeActivity activity = activityRef.get();
			if (activity != null) {
				msg.getData();

				switch (msg.what) {
				case 105:
					// Reloads the profile and then the feed tab without the refresh flag;
					// loadFeeds also retags both containers to "feed".
					activity.loadUserProfile();
					activity.loadFeeds(false);
					break;

				case 408:
					final Bundle data2 = msg.getData();
					// A missing isZhan value is read as false, i.e. not liked.
					final Boolean isZhan = data2.getBoolean("isZhan", false);
					/*
					 * 1. 区分什么Activity中进行的更新跳转 2. 获取更新结果是点赞还进行了取消点赞
					 */
					if ("他人主页".equals(data2.getString("backTile"))) {
						// Only updates from a detail screen opened by this activity, whose back
						// title matches, reach the list.
						activity.refreshLikeState(isZhan);
					}
					break;

				default:
					break;
				}
			}
		}

	}

	// 话题列表适配
	public class TopicAdapter extends BaseListAdapter {

		/**
		 * setTopics stores the caller's list itself, so the adapter reads whatever that list holds
		 * at the time getView runs.
		 */
		private ArrayList<Topic> topics;

		@Override
		public Object getItem(int position) {
			return getTopic(position);
		}

		private class TopicViewHolder {
			public RelativeLayout topicLayout;
			public ImageView topicImage;
			public TextView topicName;
		}

		private final Context context;

		public TopicAdapter(Context context) {
			this.context = context;
		}

		/**
		 * 设置关注的话题列表
		 */
		public void setTopics(ArrayList<Topic> topics) {
			this.topics = topics;
		}

		@Override
		public int getCount() {
			// A list that was never set counts as empty.
			return topics != null ? topics.size() : 0;
		}

		public Topic getTopic(int i) {
			// Returns null when no list is set; an index outside the list throws.
			return topics != null ? topics.get(i) : null;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			TopicViewHolder holder = null;

			// New rows get a holder stored in the view tag; recycled rows read it back instead of
			// searching the layout again.
			if (null == view) {
				holder = new TopicViewHolder();
				view = View.inflate(context, R.layout.fragment_my_attention_item, null);
				holder.topicLayout = (RelativeLayout) view.findViewById(R.id.item_topic_layout);
				holder.topicImage = (ImageView) view.findViewById(R.id.item_topic_img);
				holder.topicName = (TextView) view.findViewById(R.id.item_topic_name);
				view.setTag(holder);
			} else {
				holder = (TopicViewHolder) view.getTag();
			}

			Topic topic = getTopic(position);
			if (null != topic) {
				List<ImageItem> imts = topic.imageItems;// 获取话题图像列表
				if (null != imts && !imts.isEmpty()) {
					// Only the first image of the topic is shown, loaded from its original URL.
					ImageLoader.getInstance().displayImage(imts.get(0).originImageUrl, holder.topicImage);
				}
				holder.topicName.setText(topic.name);
			}
			return view;
		}
	}

	public class FeedAdapter extends BaseListAdapter {

		/**
		 * Read once when the adapter is built, so every row's relative time is computed against
		 * the same base and mode.
		 */
		private final long relativeTimeBase = TimeUtil.getBaseTime();
		private final int relativeTimeMode = TimeUtil.getTimeMode();

		private ArrayList<FeedItem> feeds;

		@Override
		public Object getItem(int position) {
			return getFeed(position);
		}

		private class FeedViewHolder {
			public LinearLayout itemLayout;
			public ImageView feedIcon; // 新闻图像
			public TextView userName; // 用户名
			public TextView feedDesc; // 新闻描述
			public TextView feedDate; // 新闻发布时间
			public TextView collectCountText; // 点赞数
			public TextView commentCountText; // 评论数
			public CircularImageView userAvatar; // 用户头像
			public TextView shareText; // 分享
			public TextView feedTopicName; // 话题名称
		}

		private final Context context;

		public FeedAdapter(Context context) {
			this.context = context;
		}

		/**
		 * 设置展示的信息流
		 */
		public void setFeeds(ArrayList<FeedItem> feeds) {
			this.feeds = feeds;
		}

		@Override
		public int getCount() {
			return feeds != null ? feeds.size() : 0;
		}

		public FeedItem getFeed(int i) {
			return feeds != null ? feeds.get(i) : null;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {

			FeedViewHolder holder = null;

			if (null == view) {
				holder = new FeedViewHolder();
				view = View.inflate(context, R.layout.activity_search_feed_item, null);
				holder.itemLayout = (LinearLayout) view.findViewById(R.id.title_layout);
				holder.userAvatar = (CircularImageView) view.findViewById(R.id.user_img);
				holder.userName = (TextView) view.findViewById(R.id.user_name);
				holder.feedDesc = (TextView) view.findViewById(R.id.feed_item_des);
				holder.feedIcon = (ImageView) view.findViewById(R.id.feed_item_icon);
				holder.feedDate = (TextView) view.findViewById(R.id.feed_item_date);
				holder.collectCountText = (TextView) view.findViewById(R.id.feed_item_collect_count);
				holder.commentCountText = (TextView) view.findViewById(R.id.feed_item_comment_count);
				holder.shareText = (TextView) view.findViewById(R.id.feed_item_share);
				holder.feedTopicName = (TextView) view.findViewById(R.id.feed_topic_name);
				view.setTag(holder);
			} else {
				holder = (FeedViewHolder) view.getTag();
			}

			if (position == 0) {
				// Row 0 hides its title layout, and every other row shows it again because a
				// recycled view may have served row 0.
				holder.itemLayout.setVisibility(View.GONE);
			} else {
				// 复用的视图可能来自第一项，需要恢复显示
				holder.itemLayout.setVisibility(View.VISIBLE);
			}

			FeedItem feedItem = getFeed(position);
			if (feedItem != null) {

				CommUser creator = feedItem.creator;
				if (null != creator) {
					ImageLoader.getInstance().displayImage(creator.iconUrl, holder.userAvatar);
					holder.userName.setText(creator.name);
				} else {
					// Rows without a creator get a null image URL and a blank name so they do not
					// show a recycled row's user.
					ImageLoader.getInstance().displayImage(null, holder.userAvatar);
					holder.userName.setText("");
				}

				List<ImageItem> imgs = feedItem.getImages();
				if (imgs != null && !imgs.isEmpty()) {
					ImageItem imgItem = imgs.get(0);
					if (imgItem != null) {
						ImageLoader.getInstance().displayImage(imgItem.originImageUrl, holder.feedIcon);
					}
				} else {
					// Cancels any pending load bound to this view so an earlier row's request
					// cannot fill it later, then clears the image.
					ImageLoader.getInstance().cancelDisplayTask(holder.feedIcon);
					holder.feedIcon.setImageDrawable(null);
				}

				// ----------------------解析话题----------------------
				List<Topic> topics = feedItem.topics; // 获取Feed关联的话题列表
				if (topics != null && !topics.isEmpty()) {
					// Only the first topic is shown; it is stored as the tag so onClick can open
					// its detail page.
					Topic topic = topics.get(0); // 这里取一个话题进行展示
					holder.feedTopicName.setText(topic.name);
					holder.feedTopicName.setOnClickListener(OtherHomeActivity.this); // 设置
																						// 监听
					holder.feedTopicName.setTag(topic);// 设置 值
				} else {
					// Text, listener and tag are cleared so a recycled row does not keep routing
					// clicks to an earlier feed's topic.
					holder.feedTopicName.setText("");
					holder.feedTopicName.setOnClickListener(null);
					holder.feedTopicName.setTag(null);
				}
				// --------------end-------------------

				// 解析出去除了话题后的Feed内容
				holder.feedDesc.setText(extractPlainText(feedItem));
				holder.feedDate.setText(TimeUtil.formatTime(relativeTimeBase, // 展示时间和格式
						relativeTimeMode, Long.valueOf(feedItem.publishTime)));

				if (feedItem.isLiked) { // 如果已经点过赞了
					holder.collectCountText.setSelected(true);
				} else {
					holder.collectCountText.setSelected(false);
				}

				holder.collectCountText.setOnClickListener(OtherHomeActivity.this);
				// Each of the three action views carries the FeedItem as its tag; onClick reads it
				// back to build the like request or the detail intent.
				holder.collectCountText.setTag(feedItem);

				holder.shareText.setTag(feedItem);
				holder.shareText.setOnClickListener(OtherHomeActivity.this);

				holder.commentCountText.setTag(feedItem);
				holder.commentCountText.setOnClickListener(OtherHomeActivity.this);

				holder.collectCountText.setText(String.valueOf(feedItem.likeCount)); // 点赞数
				holder.commentCountText.setText(String.valueOf(feedItem.commentCount)); // 评论数

			}
			return view;
		}

		/**
		 * 删除正文中包含的Topic
		 */
		private String extractPlainText(FeedItem feed) {
			// Removes every occurrence of each topic name, e.g. "Hi #A# there" with a topic named
			// "#A#" becomes "Hi  there"; null or empty text, or no topics, returns the text
			// unchanged.
			String text = feed.text; // 原始内容
			List<Topic> topics = feed.topics; // 提取出来的话题
			if (null != topics && !topics.isEmpty()) {
				if (!TextUtils.isEmpty(text)) {
					for (Topic topic : topics) {
						text = text.replace(topic.name, "");
					}
				}
			}
			return text;
		}
	}

}
