/*
 * Shows one user's list in one of two modes chosen by the SHOW_FEEDS extra: the user's original
 * feeds, or the topics the user follows. Both are fetched through the community SDK for the user
 * id passed in the intent. The first page loads when ActivityHandler, the target of mMessenger,
 * receives message code 105, on pull-to-refresh, or from the no-network refresh button. Each of
 * these paths goes through refreshData, which checks connectivity and picks the feed or topic
 * loader. Scrolling to the end calls onLoadMore, which follows nextPageUrl, the paging cursor
 * shared by both modes and replaced only when a page comes back non-empty.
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

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.Constants;
import com.lanlatra.galaxy.common.base.activity.BaseActivity;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.lanlatra.galaxy.common.view.DrawableCenterTextView;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.galaxy.community.adapter.FeedAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.comm.core.CommunitySDK;
import com.umeng.comm.core.beans.FeedItem;
import com.umeng.comm.core.beans.ImageItem;
import com.umeng.comm.core.beans.Topic;
import com.umeng.comm.core.constants.ErrorCode;
import com.umeng.comm.core.impl.CommunityFactory;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.listeners.Listeners.FetchListener;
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
 * 用户的话题与帖子
 */

public class   OtherHomeTopicAndFeedActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, LoadMoreHandler, PtrHandler{
	
	public static final String CLASS_NAME = OtherHomeTopicAndFeedActivity.class.getCanonicalName();
	/**
	 * Message codes handed to the service connection and to doUnbindService; ActivityHandler
	 * reacts only to 105, by showing the loading view and fetching the first page.
	 */
	private static final int[] BIND_MESSAGE_CODES = { 105,
		};
	private ActivityHandler handler;
	/**
	 * Read once in onCreate from the intent; true selects feeds and FeedAdapter, false selects
	 * followed topics and TopicAdapter for every load, click and paging call.
	 */
	private boolean showFeeds;
	/**
	 * Whose feeds or topics are fetched; while it is empty, loadUserFeeds and loadFollowedTopics
	 * send no request.
	 */
	private String userId;

    private ViewStub loadingViewStub;
    private View loadingView;
    private ProgressBar loadingProgress;
    LinearLayout emptyView;
    private TextView emptyTextView;
    private ViewStub noNetViewStub;
    private DrawableCenterTextView refreshButton;
    private View noNetView;
    ListView listView;
    private CommunitySDK communitySDK;
    FeedAdapter feedAdapter;

	TopicAdapter topicAdapter;
	/**
	 * Accumulated feed pages: replaced by the first page's list in loadUserFeeds, then appended to
	 * by loadNextFeedPage and handed back to the adapter.
	 */
	ArrayList<FeedItem> feedItems = new ArrayList<FeedItem>();
	/**
	 * Paging cursor shared by both modes; onLoadMore requests nothing while it is null or empty.
	 */
	String nextPageUrl;
	LoadMoreListViewContainer loadMoreContainer;
	PtrClassicFrameLayout refreshLayout;
	String noMoreHint;
	String noMoreText;
	/**
	 * Every topic loaded so far: cleared and refilled by loadFollowedTopics, appended to by
	 * loadNextTopicPage.
	 */
	final ArrayList<Topic> topics = new ArrayList<Topic>();
	/**
	 * The same instance goes to doBindService in onCreate and to doUnbindService in onDestroy,
	 * each time with the same code list.
	 */
	private ServiceConnection serviceConnection = new MessengerConnection(
			CLASS_NAME, BIND_MESSAGE_CODES);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_topic_feed_layout);

		// mMessenger wraps the handler and is set before doBindService, so it is in place when
		// binding starts.
		handler = new ActivityHandler(this);
		mMessenger = new Messenger(handler);
		doBindService(serviceConnection);
		topicAdapter = new TopicAdapter(this);
		Intent intent  = getIntent();
		// Defaults to false, so a missing extra shows followed topics.
		showFeeds = intent.getBooleanExtra(Constants.Extras.SHOW_FEEDS, false);
        userId = intent.getStringExtra("key_user_id");
		String title = intent.getStringExtra("key_title");
		//有个空白占位符
		initHeaderLayout("", title, "");
		noMoreHint = getResources().getString(R.string.no_more);
		noMoreText = getResources().getString(R.string.no_more);
		communitySDK = CommunityFactory.getCommSDK(this);
		loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more);
		refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.classic_frame);
		refreshLayout.setLastUpdateTimeRelateObject(this);
		refreshLayout.setPtrHandler(this);
		// Pull-to-refresh tuning: resistance 1.7 against the finger, refresh after pulling 1.2
		// times the header height, and close animations of 200 ms and 1000 ms. With
		// setPullToRefresh(false) the refresh starts on release, and horizontal swipes don't start
		// a pull.
		refreshLayout.setResistance(1.7f);
		refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
		refreshLayout.setDurationToClose(200);
		refreshLayout.setDurationToCloseHeader(1000);
		refreshLayout.setPullToRefresh(false);
		refreshLayout.disableWhenHorizontalMove(true);

        // The loading and no-network views stay as stubs until first shown; showLoading and
        // showNoNet inflate them.
        loadingViewStub = (ViewStub)findViewById(R.id.loading_view_stub);

        noNetViewStub = (ViewStub)findViewById(R.id.no_net_stub);

        emptyView = (LinearLayout)findViewById(R.id.special_pic_empty_view);
        emptyTextView = (TextView)findViewById(R.id.tv_sp_pic);

		loadMoreContainer.useDefaultFooter();
		loadMoreContainer.setLoadMoreHandler(this);

        listView = (ListView)findViewById(R.id.lv_topic_detail_feed_item);
        // Topic rows get no divider; feed rows keep the list's default one.
        if(! showFeeds) {
            listView.setDividerHeight(0);
        }
        // FeedAdapter is installed in both modes. In topic mode, loadFollowedTopics swaps in
        // topicAdapter after its first successful fetch, so the list stays empty until then.
        feedAdapter = new FeedAdapter(this);
        listView.setAdapter(feedAdapter);
        listView.setOnItemClickListener(this);
        try {
            emptyTextView.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.ic_no_message, 0, 0);
            emptyTextView.setText(getResources().getString(R.string.no_feed));
        } catch (Exception e) {
        }
	}
    /**
     * Replaces the adapter's data with the given list and redraws it. The cast requires an
     * ArrayList, and loadUserFeeds passes the response list itself, which is also stored in
     * feedItems.
     */
    public void updateFeeds(List<FeedItem> feeds) {
        feedAdapter.setFeeds((ArrayList<FeedItem>) feeds);
        feedAdapter.notifyDataSetChanged();
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the registration made in onCreate, using the same connection and code list.
		doUnbindService(serviceConnection, CLASS_NAME, BIND_MESSAGE_CODES);
	}

	@Override
	public void onLoadMore(LoadMoreContainer container) {
        // Offline, the no-network view is shown and no page is requested. With an empty
        // nextPageUrl nothing is requested either, for example when no first page has yet arrived
        // with results.
        if(ConnectivityUtils.isNetworkAvailable(this)) {
            hideNoNet();
            LogUtil.error("yi", "onLoadMore  >> next page url : " + nextPageUrl);
            if (!TextUtils.isEmpty(nextPageUrl)) {
                if(showFeeds) {
                    loadNextFeedPage();
                } else {
                    loadNextTopicPage();
                }
            }
        } else {
            showNoNet();
        }
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

		// Rows are FeedItem in feed mode and Topic in topic mode, matching whichever adapter is on
		// the list.
		if(showFeeds) {
            FeedItem feedItem = (FeedItem)adapterView.getItemAtPosition(i);
            if(feedItem != null) {
                Intent intent = new Intent();
                intent.setClass(this, FeedDetailActivity.class);
                intent.putExtra("feed_id", feedItem.id);
                intent.putExtra("share_link", feedItem.shareLink);
                intent.putExtra("back_title", "话题详情");
                intent.putExtra("isCollected", feedItem.isCollected);
                startActivityForResult(intent, 10);
            }
		} else {
            Topic topic = (Topic) adapterView.getItemAtPosition(i);
            if(topic != null) {
                // Every '#' is stripped from the name before it is passed, so "#abc#" becomes
                // "abc"; the fan and feed counts travel as longs.
                String name = topic.name.replace("#", "");
                String des = topic.desc;
                String id = topic.id;
                long fansCount = topic.fansCount;
                long feedCount = topic.feedCount;
                Intent intent = new Intent();
                intent.setClass(this, TopicDetailActivity.class);
                intent.putExtra("topic_name", name);
                intent.putExtra("topic_des", des);
                intent.putExtra("topic_id", id);
                intent.putExtra("topic_fans_count", fansCount);
                intent.putExtra("topic_feed_count", feedCount);
                intent.putExtra("is_focuse", topic.isFocused);
                startActivity(intent);
            }
		}
	}

    /**
     * Shared entry for the first page. Message 105 calls it with false; pull-to-refresh and the
     * refresh button call it with true.
     */
    private void refreshData(boolean animation) {
        if(ConnectivityUtils.isNetworkAvailable(this)) {
            hideNoNet();
			if (showFeeds) {
				loadUserFeeds(animation);
			} else {
				loadFollowedTopics(animation);
			}
        } else {
            showNoNet();
        }
    }
    /**
     * Fetches the page at nextPageUrl and appends its feeds to feedItems; the guard repeats the
     * one in onLoadMore.
     */
    private void loadNextFeedPage() {
        if (!TextUtils.isEmpty(nextPageUrl)) {
            communitySDK.fetchNextPageData(nextPageUrl,
                    FeedsResponse.class, new Listeners.FetchListener<FeedsResponse>() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onComplete(FeedsResponse response) {
                            // Called before the early returns, so every completed response ends
                            // the footer's loading state, including null or empty ones.
                            loadMoreContainer.loadMoreFinish(false, true);
                            if (response == null || response.result == null
                                    || response.result.isEmpty()) {
                                // An empty page leaves nextPageUrl unchanged, so the next scroll
                                // requests the same URL again.
                                return;
                            }

                            //成功拉取后才修改nextPageUrl
                            nextPageUrl = response.nextPageUrl;

                            if (!ConnectivityUtils.isNetworkAvailable(OtherHomeTopicAndFeedActivity.this)) {
                                return;
                            }

                            // Items are appended only on NO_ERROR. feedItems then holds every page
                            // so far, so 20 plus 20 gives 40 rows.
                            if (response.errCode == ErrorCode.NO_ERROR) {
                                if(response.result.size() != 0) {
                                    feedItems.addAll(response.result);
                                    updateFeeds(feedItems);
                                }
                            }
                        }

                    });
        }
    }

    /**
     * Topic counterpart of loadNextFeedPage, with the same early returns and cursor update.
     */
    private void loadNextTopicPage() {
        if (!TextUtils.isEmpty(nextPageUrl)) {
            communitySDK.fetchNextPageData(nextPageUrl,
                    TopicResponse.class, new Listeners.FetchListener<TopicResponse>() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onComplete(TopicResponse response) {
                            loadMoreContainer.loadMoreFinish(false, true);
                            if (response == null || response.result == null
                                    || response.result.isEmpty()) {
                                return;
                            }

                            //成功拉取后才修改nextPageUrl
                            nextPageUrl = response.nextPageUrl;

                            if (!ConnectivityUtils.isNetworkAvailable(OtherHomeTopicAndFeedActivity.this)) {
                                return;
                            }

                            if (response.errCode == ErrorCode.NO_ERROR) {
                                // For example, with 20 topics shown and a page of 20, topics grows
                                // to 40 and the adapter receives a separate list holding those 40.
                                ArrayList<Topic> currentTopics = new ArrayList<Topic>();
                                topics.addAll(response.result);
                                currentTopics.addAll(topics);
                                // The adapter is given a new list with every topic loaded so far.
                                // The field topics gains this page's topics.
                                topicAdapter.setTopics(currentTopics);

                                topicAdapter.notifyDataSetChanged();
                                loadMoreContainer.loadMoreFinish(true, true);
                            }
                        }

                    });
        }
    }

    /**
     * Requests the first feed page for userId, 20 per fetch through the SDK config, limited to
     * original feeds (FEED_TYPE.ORIGIN).
     */
    private void loadUserFeeds(final boolean animation) {
		if(!TextUtils.isEmpty(userId)) {
			LogUtil.error("yi", "mUserId----->" + userId);
			communitySDK.getConfig().setFetchCount(20);

			communitySDK.fetchUserTimeLine(userId, FeedItem.FEED_TYPE.ORIGIN,
					new FetchListener<FeedsResponse>() {
						@Override
						public void onStart() {
						}

						@Override
						public void onComplete(FeedsResponse response) {
							// Both indicators are cleared first, so a null, empty or failed
							// response never leaves the header or the loading view spinning.
							refreshLayout.refreshComplete();
							hideLoading();
							if (response == null || response.result == null
									|| response.result.isEmpty()) {
								return;
							}

							//成功拉取后才修改nextPageUrl
							nextPageUrl = response.nextPageUrl;
                            LogUtil.error("yi", OtherHomeTopicAndFeedActivity.CLASS_NAME + " >> loadUserFeeds  next page url : " +  response.nextPageUrl);

							if (!ConnectivityUtils.isNetworkAvailable(OtherHomeTopicAndFeedActivity.this)) {
								return;
							}

							if (response.errCode == ErrorCode.NO_ERROR) {
								loadMoreContainer.loadMoreFinish(true, true);
								// The response list becomes feedItems itself, so later pages are
								// appended to the same list the adapter was given; the cast needs
								// result to be an ArrayList.
								feedItems = (ArrayList<FeedItem>) response.result;
								updateFeeds(response.result);
							}
						}
					});
        }
    }

    /**
     * Requests the first page of topics followed by userId, 20 per fetch. A non-empty result
     * replaces topics and installs topicAdapter on the list.
     */
    private void loadFollowedTopics(final boolean animation) {
		if(!TextUtils.isEmpty(userId)) {
			communitySDK.getConfig().setFetchCount(20);
			communitySDK.fetchFollowedTopics(userId, new FetchListener<TopicResponse>() {
				@Override
				public void onStart() {

				}

				@Override
				public void onComplete(TopicResponse response) {
					refreshLayout.refreshComplete();
					hideLoading();
					if (response == null || response.result == null
							|| response.result.isEmpty()) {
						return;
					}
					loadMoreContainer.loadMoreFinish(true, true);
					//成功拉取后才修改nextPageUrl
					nextPageUrl = response.nextPageUrl;

					if (!ConnectivityUtils.isNetworkAvailable(OtherHomeTopicAndFeedActivity.this)) {
						return;
					}
					// Refilled in place rather than reassigned because the field is final; the
					// adapter receives this same list.
					topics.clear();
					topics.addAll(response.result);
					topicAdapter.setTopics(topics);
					// Replaces the FeedAdapter installed in onCreate; without this call the topics
					// would never appear.
					listView.setAdapter(topicAdapter);
				}
			});
		}
    }
	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		// Checks listView rather than the content argument, so a pull starts only when the list is
		// scrolled to its top.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		// Called by the refresh layout once a pull is released past the threshold.
		refreshData(true);
	}

    /**
     * Static, and holds the activity only through a WeakReference, so queued messages don't keep a
     * finished activity in memory. Messages that arrive after the activity is collected are
     * ignored.
     */
    private static final class ActivityHandler extends Handler
    {
        private final WeakReference<OtherHomeTopicAndFeedActivity> activityRef;

        public ActivityHandler(OtherHomeTopicAndFeedActivity activity)
        {
            activityRef = new WeakReference<OtherHomeTopicAndFeedActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            OtherHomeTopicAndFeedActivity activity = activityRef.get();
            if (activity != null)
            {
                switch (msg.what)
                {
                    case 105:
                        activity.showLoading();
                        activity.refreshData(false);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Inflates the stub on first use and keeps the inflated view, since a ViewStub can be inflated
     * only once; later calls only make the view visible.
     */
    private void showLoading() {
		if(loadingViewStub != null) {
            if (loadingView == null) {
                loadingView = loadingViewStub.inflate();
            }
            if(loadingProgress == null) {
                loadingProgress = (ProgressBar)loadingView.findViewById(R.id.rotate_loading);
            }

            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only after showLoading has run, because loadingProgress is set there. Visibility is
     * tested on the progress bar but applied to the whole loading view.
     */
    final void hideLoading() {
		if(loadingProgress != null) {
            if(loadingProgress.getVisibility() == View.VISIBLE) {
				loadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Caches the inflated view and registers this activity as the refresh button's listener only
     * once; inflating the stub a second time would throw.
     */
    private void showNoNet() {
		if(noNetView == null) {
			noNetView = noNetViewStub.inflate();
        }
        if(refreshButton == null) {
            refreshButton = (DrawableCenterTextView)noNetView.findViewById(R.id.refresh);
            refreshButton.setOnClickListener(this);
        }
		noNetView.setVisibility(View.VISIBLE);

    }

    /**
     * Does nothing until the no-network view has been inflated.
     */
    private void hideNoNet() {
		if(noNetView != null) {
            if(noNetView.getVisibility() == View.VISIBLE) {
				noNetView.setVisibility(View.GONE);
            }
        }
    }
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // Retry from the no-network view: shows the loading view, then refreshData checks
            // connectivity again.
            case R.id.refresh:
				showLoading();
				refreshData(true);
                break;
        }
    }
	/**
	 * List adapter for topic mode, showing each topic's first image and its name. The list passed
	 * to setTopics is held as given, not copied.
	 */
	public class TopicAdapter extends BaseListAdapter {

		private final Context context;
		private ArrayList<Topic> topicList;

		public TopicAdapter(Context c) {
			context = c;
		}

		public void setTopics(ArrayList<Topic> tpLst) {
			topicList = tpLst;
		}

		@Override
		public int getCount() {
			// Reports zero rows until setTopics is first called.
			return topicList != null ? topicList.size() : 0;
		}

		public Topic getTopic(int pos) {
			// Returns null only when no list is set; an out-of-range position throws from
			// ArrayList.get.
			return topicList != null ? topicList.get(pos) : null;
		}

		@Override
		public Object getItem(int pos) {
			return getTopic(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TopicViewHolder holder;
			// New rows inflate the item layout and cache their views in a holder tag; recycled
			// rows reuse that holder.
			if(convertView == null) {
				holder = new TopicViewHolder();
				convertView = View.inflate(context, R.layout.fragment_my_attention_item, null);
				holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_topic_layout);
				holder.imageView = (ImageView) convertView.findViewById(R.id.item_topic_img);
				holder.nameView = (TextView) convertView.findViewById(R.id.item_topic_name);

				convertView.setTag(holder);
			} else {
				holder = (TopicViewHolder) convertView.getTag();
			}
			Topic item = getTopic(position);
			if(item != null) {
				List<ImageItem> images = item.imageItems;
				// Only the first image is loaded. A topic without images shows the default icon.
				if (null != images && !images.isEmpty()) {
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.showImageOnLoading(R.drawable.icon_default)  //图片加载中时显示的图片
							.build();      //创建配置过的DisplayImageOption对象
					ImageLoader.getInstance().displayImage(images.get(0).originImageUrl, holder.imageView, options);
				} else {
					// Cancels any load still pending for this recycled ImageView; otherwise a
					// previous topic's image could land over the default icon.
					ImageLoader.getInstance().cancelDisplayTask(holder.imageView);
					holder.imageView.setImageResource(R.drawable.icon_default);
				}
				holder.nameView.setText((item.name));
			}
			return convertView;
		}
		private class TopicViewHolder {
			public RelativeLayout itemLayout;
			public ImageView imageView;
			public TextView nameView;
		}
	}
}
