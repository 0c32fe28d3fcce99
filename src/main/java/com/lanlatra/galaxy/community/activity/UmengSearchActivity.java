/*
 * Runs a community search screen. Each edit of the search box sends user, topic and feed searches
 * to the community SDK, and the results fill a user grid and a topic grid mounted as list headers
 * above a feed list. Feed rows let the user open a profile, a topic or a feed detail, or like and
 * unlike a feed after network and login checks. More feeds load page by page through a cursor when
 * the list is scrolled to its end. A message service connection delivers code 408, which updates
 * the like state and count of the feed tracked in selectedPosition.
 */
package com.lanlatra.galaxy.community.activity;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.activity.BaseActivity;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.galaxy.common.util.TimeUtil;
import com.lanlatra.galaxy.common.view.MyGridView;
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

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import com.lanlatra.galaxy.common.view.LoadMoreListViewContainer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own listener for text edits, clicks, grid and list item clicks and load-more
 * requests, so each callback picks its branch from the view id or the parent id.
 */
public class UmengSearchActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
		AdapterView.OnItemClickListener, LoadMoreHandler {
	/**
	 * Identifies this screen to MessageServiceConnection, together with the message codes it wants
	 * to receive.
	 */
	public static final String CLASS_NAME = UmengSearchActivity.class.getCanonicalName();
	/**
	 * Both values are taken once, when the activity is created, and every row's date is formatted
	 * against them.
	 */
	private final long startMillis = TimeUtil.getStartMillis();
	private final int timeStyle = TimeUtil.getRelativeStyle();
	
	private ListView searchList;
	private MyGridView userGrid;
	private MyGridView topicGrid;
	
	View userHeaderView;
	View topicHeaderView;
	View userDivider;
	View topicDivider;
	UserAdapter userAdapter;
	TopicAdapter topicAdapterView;
	FeedAdapter feedAdapter;
	
	private EditText searchEdit;
	private TextView cancelView;
	private ImageButton clearButton;
	
	private ViewStub emptyStub;
	private View emptyView;
	
	private ViewStub moreStub;
	private View moreView;
	
	/**
	 * Created in onCreate, before the service is bound.
	 */
	private ActivityHandler handler;
	/**
	 * Built during field initialization. Reading messageWhats here works because static fields are
	 * set up before any instance field.
	 */
	private ServiceConnection serviceConnection = new MessageServiceConnection(CLASS_NAME, messageWhats);

	private CommunitySDK communitySdk;
	/**
	 * Read together by updateEmptyState: the empty view shows only while all three flags are true.
	 */
	boolean userDone;
	boolean topicDone;
	boolean feedDone;
	
	String noMoreTip;
	String noMoreHint;
	
	// message codes this activity receives from the service
	private static final int[] messageWhats = { 105, 408 };

	LoadMoreListViewContainer loadMoreContainer;

	/**
	 * Cursor for the next feed page. While it is null or empty, onLoadMore and loadNextPage send
	 * no request.
	 */
	String nextPageCursor = null;
	ArrayList<FeedItem> feeds = new ArrayList<FeedItem>();

	/**
	 * Index in the feed adapter of the feed last opened from the list or last tapped for a like.
	 * refreshLikeState applies like updates at this index, and it stays NO_POSITION until one of
	 * those taps.
	 */
	private int selectedPosition = NO_POSITION;
	/**
	 * Equals the -1 that ArrayList.indexOf returns for a missing element, so a like tap on a feed
	 * not found in feeds leaves no position for refreshLikeState to update.
	 */
	private static final int NO_POSITION = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_search);
		
		// The handler backs the messenger made here. Both exist before binding, so a message
		// arriving over the new connection already has a target.
		handler = new ActivityHandler(this);
		mMessenger = new Messenger(handler);
		bindMessageService(serviceConnection);

		communitySdk = CommunityFactory.getCommSDK(this);

		noMoreTip = getResources().getString(R.string.no_more);
		noMoreHint = getResources().getString(R.string.no_more);

		searchList = (ListView) findViewById(R.id.search_list);
		// Each header view and each divider is wrapped in its own LinearLayout before being added
		// to the list.
		LinearLayout userContaineView = new LinearLayout(this);
		LinearLayout topicContaineView = new LinearLayout(this);
		LinearLayout userDividerContaineView = new LinearLayout(this);
		LinearLayout topicDividerContaineView = new LinearLayout(this);

		userHeaderView = View.inflate(this, R.layout.community_search_user, null);
		userGrid = (MyGridView) userHeaderView.findViewById(R.id.search_user_container);
		userAdapter = new UserAdapter();
		userGrid.setAdapter(userAdapter);
		userGrid.setOnItemClickListener(this);
		userContaineView.addView(userHeaderView);

		topicHeaderView = View.inflate(this, R.layout.activity_search_topic, null);
		topicContaineView.addView(topicHeaderView);
		topicGrid = (MyGridView) topicHeaderView.findViewById(R.id.search_topic_container);
		topicAdapterView = new TopicAdapter();
		topicGrid.setAdapter(topicAdapterView);
		topicGrid.setOnItemClickListener(this);

		userDivider = View.inflate(this, R.layout.activity_search_divider, null);
		topicDivider = View.inflate(this, R.layout.activity_search_divider, null);
		userDividerContaineView.addView(userDivider);
		topicDividerContaineView.addView(topicDivider);
		
		// Four headers in this order (user grid, divider, topic grid, divider) put the first feed
		// at list position 4, which onItemClick relies on. They are added before setAdapter, which
		// older Android versions require.
		searchList.addHeaderView(userContaineView);
		searchList.addHeaderView(userDividerContaineView);
		searchList.addHeaderView(topicContaineView);
		searchList.addHeaderView(topicDividerContaineView);
		
		// The feed list and both grids share this listener; onItemClick tells them apart by parent
		// id.
		searchList.setOnItemClickListener(this);
		feedAdapter = new FeedAdapter();
		searchList.setAdapter(feedAdapter);

		searchEdit = (EditText) findViewById(R.id.search_edit);
		searchEdit.addTextChangedListener(this);
		cancelView = (TextView) findViewById(R.id.search_cancel);
		cancelView.setOnClickListener(this);
		clearButton = (ImageButton) findViewById(R.id.search_clear);
		clearButton.setOnClickListener(this);
		
		emptyStub = (ViewStub) findViewById(R.id.search_empty_stub);
		moreStub = (ViewStub) findViewById(R.id.search_more_stub);
		
		loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more);
		loadMoreContainer.useDefaultFooter();
		// Once the default footer is in place, reaching the end of the list calls onLoadMore.
		loadMoreContainer.setLoadMoreHandler(this);
		
		// The more view stays visible until the first text change hides it. Focusing the box and
		// opening the keyboard lets typing start at once.
		showMoreView();
		showSoftKeyboard();
	}
	
	@Override
	public void onClick(View v) {
		// Views reach here from the cancel and clear controls and from feed row children. The row
		// children carry their data as tags set in FeedAdapter.getView.
		if (v != null) {
			switch (v.getId()) {
			case R.id.search_cancel:
				finish();
				break;
			case R.id.search_clear:
				// Clearing the text fires onTextChanged with an empty string, which hides the
				// clear button and skips all three searches.
				searchEdit.getEditableText().clear();
				break;
			case R.id.user_img:
				// The tag is the feed's creator. It is null when the feed has none, and then
				// nothing opens.
				CommUser user = (CommUser) v.getTag();
				if (user != null) {
					String userId = user.id;
					Intent intent = new Intent();
					intent.setClass(this, OtherHomeActivity.class);
					intent.putExtra("other_user_id", userId);
					startActivity(intent);
				}
				break;

			case R.id.feed_topic_name:
				Topic topic = (Topic) v.getTag();
				if (topic != null) {
					// Every '#' is removed, so '#Garden#' is passed on as 'Garden'.
					String topicName = topic.name.replace("#", "");
					String topicDes = topic.desc;
					String topicId = topic.id;
					long fansCount = topic.fansCount;
					long feedCount = topic.feedCount;

					Intent topicDetailIntent = new Intent();
					topicDetailIntent.setClass(this, TopicDetailActivity.class);
					topicDetailIntent.putExtra("topic_name", topicName);
					topicDetailIntent.putExtra("topic_des", topicDes);
					topicDetailIntent.putExtra("topic_id", topicId);
					topicDetailIntent.putExtra("topic_fans_count", fansCount);
					topicDetailIntent.putExtra("topic_feed_count", feedCount);
					topicDetailIntent.putExtra("is_focuse", topic.isFocused);
					topicDetailIntent.putExtra("back_title", "业主说");
					startActivity(topicDetailIntent);
				}

				break;
				
			case R.id.feed_item_collect_count:
				final FeedItem feedZan = (FeedItem) v.getTag();
				if (feeds != null && feedZan != null) {
					// Records the feed's index so that a later 408 message can update it. indexOf
					// yields -1, which equals NO_POSITION, when the feed is not in feeds.
					selectedPosition = feeds.indexOf(feedZan);
					LogUtil.e("TAGh", "---->" + selectedPosition);
				}
				final TextView zanCountView = (TextView) v;
				// The network is checked before login, and if either check fails no like request
				// is sent. The login screen is started with request code 7.
				if (!ConnectivityUtils.isNetworkAvailable(this)) {
					Toast.makeText(this, getResources().getString(R.string.network_unavailable),
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (!GalaxyAppliaction.getInstance().isLoggedIn()) {
					Intent toLoogin = new Intent();
					toLoogin.setClass(this, LoginActivity.class);
					startActivityForResult(toLoogin, 7);
					return;
				}
				// The feed's current isLiked value picks the call: an unliked feed gets postLike
				// and a liked one gets postUnLike. The listener receives the count view and the
				// feed to update.
				if (!feedZan.isLiked) {
					communitySdk.postLike(feedZan.id, new TopicDetailLikeListener(this, zanCountView, feedZan, v));
				} else {
					communitySdk.postUnLike(feedZan.id, new TopicDetailUnLikeListener(this, zanCountView, feedZan, v));
				}
				break;
			// Comment and share taps both open the feed detail with request code 10. key_action_up
			// tells that screen which action opened it.
			case R.id.feed_item_comment_count:
				FeedItem feedComment = (FeedItem) v.getTag();
				Intent commentIntent = new Intent();
				commentIntent.setClass(this, FeedDetailActivity.class);
				String feedIdCommend = feedComment.id;
				commentIntent.putExtra("feed_id", feedIdCommend);
				String shareLinkComment = feedComment.shareLink;
				commentIntent.putExtra("share_link", shareLinkComment);
				commentIntent.putExtra("isCollected", feedComment.isCollected);
				commentIntent.putExtra("key_action_up", "commend");
				startActivityForResult(commentIntent, 10);
				break;
			case R.id.feed_item_share:
				FeedItem feedShare = (FeedItem) v.getTag();
				Intent shareIntent = new Intent();
				shareIntent.setClass(this, FeedDetailActivity.class);
				String feedIdShare = feedShare.id;
				shareIntent.putExtra("feed_id", feedIdShare);
				String shareLinkShare = feedShare.shareLink;
				shareIntent.putExtra("share_link", shareLinkShare);
				shareIntent.putExtra("isCollected", feedShare.isCollected);
				shareIntent.putExtra("key_action_up", "share");
				shareIntent.putExtra("back_title", "搜索");
				startActivityForResult(shareIntent, 10);
				break;
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// no-op
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// INVISIBLE keeps the button's layout space while it is hidden.
		if (s.length() > 0) {
			clearButton.setVisibility(View.VISIBLE);
		} else {
			clearButton.setVisibility(View.INVISIBLE);
		}
		// Runs on every keystroke, so typing "ab" sends searches for "a" and then for "ab". Each
		// search gets its own listener holding this activity. An empty string sends no search, but
		// the analytics event below is still logged.
		searchUser(String.valueOf(s));
		searchTopic(String.valueOf(s));
		searchFeed(String.valueOf(s));

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("keyword", String.valueOf(s));
		MobclickAgent.onEvent(this, "Search", map);

		// Hides the initial more view once typing starts. Later calls find it already gone and do
		// nothing.
		hideMoreView();
	}
	@Override
	public void afterTextChanged(Editable s) {
		// no-op
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The user grid, the topic grid and the feed list all report here, so the parent's id
		// selects the branch.
		switch (parent.getId()) {
		case R.id.search_user_container:
			CommUser commUser = (CommUser) parent.getItemAtPosition(position);
			if (commUser != null) {
				String userId = commUser.id;
				Intent intent = new Intent();
				intent.setClass(this, OtherHomeActivity.class);
				intent.putExtra("other_user_id", userId);
				startActivity(intent);
			}
			break;
		case R.id.search_topic_container:
			Topic topic = (Topic) parent.getItemAtPosition(position);
			if (topic != null) {
				String topicName = topic.name.replace("#", "");
				String topicDes = topic.desc;
				String topicId = topic.id;
				long fansCount = topic.fansCount;
				long feedCount = topic.feedCount;

				Intent intent = new Intent();
				intent.setClass(this, TopicDetailActivity.class);
				intent.putExtra("topic_name", topicName);
				intent.putExtra("topic_des", topicDes);
				intent.putExtra("topic_id", topicId);
				intent.putExtra("topic_fans_count", fansCount);
				intent.putExtra("topic_feed_count", feedCount);
				intent.putExtra("is_focuse", topic.isFocused);
				intent.putExtra("back_title", "搜索");
				startActivity(intent);
			}
			break;
		// Header rows carry no data, so getItemAtPosition returns null for them and the null check
		// skips them. Feed positions count the four headers: list position 4 is stored below as
		// adapter index 0.
		case R.id.search_list:
			FeedItem feedEntity = (FeedItem) parent.getItemAtPosition(position);
			if (feedEntity != null) {
				Intent intent = new Intent();
				intent.setClass(this, FeedDetailActivity.class);
				String feedId = feedEntity.id;
				intent.putExtra("feed_id", feedId);
				String shareLink = feedEntity.shareLink;
				intent.putExtra("share_link", shareLink);
				intent.putExtra("back_title", "搜索");
				intent.putExtra("isCollected", feedEntity.isCollected);
				startActivity(intent);
				// the list has four header views before the feeds
				selectedPosition = position - 4;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Called by the load-more container at the end of the list. When offline, it shows a toast and
	 * ends the load, passing whether feeds is empty and true for hasMore. When online, it fetches
	 * only while a cursor remains.
	 */
	@Override
	public void onLoadMore(LoadMoreContainer loadMoreContainer) {
		if (!ConnectivityUtils.isNetworkAvailable(this)) {
			Toast.makeText(this, getResources().getString(R.string.network_unavailable),
					Toast.LENGTH_SHORT).show();
			this.loadMoreContainer.loadMoreFinish(feeds.isEmpty(), true);
			return;
		}
		if (!TextUtils.isEmpty(nextPageCursor)) {
			loadNextPage();
		}
	}

	/**
	 * On each finger-down, a touch outside a focused edit box hides the keyboard. The event is
	 * always passed on, so normal touch handling still runs.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isTouchOutside(v, ev)) {
				hideSoftKeyboard(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch lies outside its bounds
	 * in the window. The checks are strict, so edges count as outside. For example, a box at (20,
	 * 100) sized 300 by 50 holds touches with x strictly between 20 and 320 and y strictly between
	 * 100 and 150; a touch at (10, 120) is outside.
	 */
	private boolean isTouchOutside(View v, MotionEvent event) {
		boolean touchOutside = false;
		if (v != null && (v instanceof EditText)) {
			int[] coordinate = { 0, 0 };
			v.getLocationInWindow(coordinate);
			int x = coordinate[0];
			int y = coordinate[1];
			int w = v.getWidth() + x;
			int h = v.getHeight() + y;
			if (event.getX() > x && event.getX() < w && event.getY() > y && event.getY() < h) {
				touchOutside = false;
			} else {
				touchOutside = true;
			}
		}
		return touchOutside;
	}
	
	private void showSoftKeyboard() {
		// Focus comes first, because showSoftInput acts on the view that has focus.
		searchEdit.requestFocus();
		InputMethodManager keyboard = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.showSoftInput(searchEdit, 0);
	}
	
	private void hideSoftKeyboard(IBinder windowToken) {
		// A view that is not attached to a window has a null token, and then the call is skipped.
		if (windowToken != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * ViewStub.inflate may run only once, so the inflated view is cached and later calls only
	 * change its visibility.
	 */
	private void showMoreView() {
		if (moreView == null) {
			moreView = moreStub.inflate();
		}
		moreView.setVisibility(View.VISIBLE);
	}
	
	private void hideMoreView() {
		// There is nothing to hide if the stub was never inflated.
		if (moreView != null && moreView.getVisibility() == View.VISIBLE) {
			moreView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Uses the same lazy, single inflation as showMoreView, for the empty-result stub.
	 */
	private void showEmptyView() {
		if (emptyView == null) {
			emptyView = emptyStub.inflate();
		}
		emptyView.setVisibility(View.VISIBLE);
	}

	private void hideEmptyView() {
		if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the empty view only when all three done flags are true, and hides it as soon as any
	 * one of them is false.
	 */
	final void updateEmptyState() {
		if (userDone && topicDone && feedDone) {
			showEmptyView();
		} else {
			hideEmptyView();
		}
	}
	
	/**
	 * Skips empty keywords. Results come back through SearchUserListener, which is given this
	 * activity.
	 */
	private void searchUser(String keyword) {
		if(!TextUtils.isEmpty(keyword)) {
			communitySdk.searchUser(keyword, new SearchUserListener(this));
		}
	}

	private void searchTopic(String keyword) {
		if (!TextUtils.isEmpty(keyword)) {
			communitySdk.searchTopic(keyword, new SearchTopicListener(this));
		}
	}

	private void searchFeed(String keyword) {
		if (!TextUtils.isEmpty(keyword)) {
			communitySdk.searchFeed(keyword, new SearchFeedListener(this));
		}
	}

	/**
	 * Requests the page after nextPageCursor, read as a FeedsResponse, and delivers it through
	 * SearchNextPageListener.
	 */
	private void loadNextPage() {
		if (!TextUtils.isEmpty(nextPageCursor)) {
			communitySdk.fetchNextPageData(nextPageCursor, FeedsResponse.class,
					new SearchNextPageListener(this));
		}
	}
	
	/**
	 * Backs the user grid. setUsers only swaps the list reference and does not notify, so the grid
	 * shows new data only after notifyDataSetChanged.
	 */
	class UserAdapter extends BaseListAdapter {

		private ArrayList<CommUser> userList;

		private UserAdapter() {
		}

		public void setUsers(ArrayList<CommUser> userList) {
			this.userList = userList;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return getUser(position);
		}

		/**
		 * Returns null while no list is set; getCount is then 0, so the grid asks for no rows.
		 */
		public CommUser getUser(int index) {
			return userList != null ? userList.get(index) : null;
		}

		@Override
		public int getCount() {
			return userList != null ? userList.size() : 0;
		}

		/**
		 * A recycled row gets its holder back from its tag. The avatar falls back to the default
		 * image when a user has no icon URL, so a recycled row never keeps the previous user's
		 * picture.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UserViewHolder holder = null;
			if (convertView == null) {
				holder = new UserViewHolder();
				convertView = View.inflate(UmengSearchActivity.this, R.layout.community_search_user_item, null);
				holder.avatarView = (CircularImageView) convertView.findViewById(R.id.item_user_img);
				holder.nameView = (TextView) convertView.findViewById(R.id.item_user_name);
				convertView.setTag(holder);
			} else {
				holder = (UserViewHolder) convertView.getTag();
			}

			CommUser user = getUser(position);
			if (user != null) {
				if (!TextUtils.isEmpty(user.iconUrl)) {
					ImageLoader.getInstance().displayImage(user.iconUrl, holder.avatarView);
				} else {
					holder.avatarView.setImageResource(R.drawable.default_avatar);
				}
				holder.nameView.setText(user.name);
			}

			return convertView;
		}
	}

	/**
	 * Holds the child views of one user row and is stored as that row's tag.
	 */
	private class UserViewHolder {
		public CircularImageView avatarView;
		public TextView nameView;
	}

	/**
	 * Backs the topic grid. Like UserAdapter, setTopics does not notify by itself.
	 */
	class TopicAdapter extends BaseListAdapter {

		private ArrayList<Topic> topicList;

		private TopicAdapter() {
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return getTopic(position);
		}

		public void setTopics(ArrayList<Topic> topicList) {
			this.topicList = topicList;
		}

		public Topic getTopic(int index) {
			return topicList != null ? topicList.get(index) : null;
		}

		@Override
		public int getCount() {
			return topicList != null ? topicList.size() : 0;
		}

		/**
		 * Topic rows show the icon URL as given and the name with every '#' removed. There is no
		 * fallback image for a missing icon.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TopicViewHolder holder = null;
			if (convertView == null) {
				holder = new TopicViewHolder();
				convertView = View.inflate(UmengSearchActivity.this, R.layout.activity_search_topic_item, null);
				holder.iconView = (ImageView) convertView.findViewById(R.id.item_img);
				holder.topicNameView = (TextView) convertView.findViewById(R.id.item_topic_nama);
				convertView.setTag(holder);
			} else {
				holder = (TopicViewHolder) convertView.getTag();
			}
			Topic topic = getTopic(position);
			if (topic != null) {
				ImageLoader.getInstance().displayImage(topic.icon, holder.iconView);
				holder.topicNameView.setText(topic.name.replace("#", ""));
			}
			return convertView;
		}
	}

	private class TopicViewHolder {
		public ImageView iconView;
		public TextView topicNameView;
	}

	/**
	 * Backs the feed list below the four headers; its positions start at 0 for the first feed.
	 */
	class FeedAdapter extends BaseListAdapter {

		private ArrayList<FeedItem> feedList;

		private FeedAdapter() {
		}

		public void setFeeds(ArrayList<FeedItem> feedList) {
			this.feedList = feedList;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return getFeed(position);
		}

		public FeedItem getFeed(int index) {
			return feedList != null ? feedList.get(index) : null;
		}

		@Override
		public int getCount() {
			return feedList != null ? feedList.size() : 0;
		}

		/**
		 * Wires each row's avatar, topic name, like, comment and share views back to onClick, with
		 * their data as tags. Every field is reset on each bind because rows are recycled.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FeedViewHolder holder = null;
			if (convertView == null) {
				holder = new FeedViewHolder();
				convertView = View.inflate(UmengSearchActivity.this, R.layout.activity_search_feed_item, null);

				holder.titleLayout = (LinearLayout) convertView.findViewById(R.id.title_layout);

				holder.avatarView = (CircularImageView) convertView.findViewById(R.id.user_img);
				holder.avatarView.setOnClickListener(UmengSearchActivity.this);
				holder.nameView = (TextView) convertView.findViewById(R.id.user_name);
				holder.descView = (TextView) convertView.findViewById(R.id.feed_item_des);
				holder.iconView = (ImageView) convertView.findViewById(R.id.feed_item_icon);
				holder.dateView = (TextView) convertView.findViewById(R.id.feed_item_date);

				holder.collectView = (TextView) convertView.findViewById(R.id.feed_item_collect_count);
				holder.commentView = (TextView) convertView.findViewById(R.id.feed_item_comment_count);
				holder.shareView = (TextView) convertView.findViewById(R.id.feed_item_share);
				holder.topicNameView = (TextView) convertView.findViewById(R.id.feed_topic_name);

				convertView.setTag(holder);
			} else {
				holder = (FeedViewHolder) convertView.getTag();
			}

			// The title layout shows only above the first feed, which gives the feed section a
			// single heading.
			if (position == 0) {
				holder.titleLayout.setVisibility(View.VISIBLE);
			} else {
				holder.titleLayout.setVisibility(View.GONE);
			}

			FeedItem item = getFeed(position);
			if (item != null) {
				CommUser creator = item.creator;
				if (creator != null) {
					holder.avatarView.setTag(creator);
					if (!TextUtils.isEmpty(creator.iconUrl)) {
						ImageLoader.getInstance().displayImage(creator.iconUrl, holder.avatarView);
					} else {
						holder.avatarView.setImageResource(R.drawable.default_avatar);
					}
					holder.nameView.setText(creator.name);
				} else {
					// With no creator the tag is cleared, so an avatar tap does nothing.
					holder.avatarView.setTag(null);
					holder.avatarView.setImageResource(R.drawable.default_avatar);
					holder.nameView.setText("");
				}

				// Only the first image of a feed is shown. The icon view is hidden when the feed
				// has no image or the first image has an empty URL.
				List<ImageItem> imgUrls = item.getImages();
				if (imgUrls != null && !imgUrls.isEmpty()) {
					ImageItem imgItem = imgUrls.get(0);
					if (imgItem != null && !TextUtils.isEmpty(imgItem.originImageUrl)) {
						holder.iconView.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(imgItem.originImageUrl, holder.iconView);
					} else {
						holder.iconView.setVisibility(View.GONE);
					}
				} else {
					holder.iconView.setVisibility(View.GONE);
				}

				List<Topic> topics = item.topics;
				// Only the first topic is shown. When the feed has none, the tag is cleared so a
				// tap on the topic name does nothing.
				if (topics != null && !topics.isEmpty()) {
					Topic topic = topics.get(0);
					holder.topicNameView.setText(topic.name);
					holder.topicNameView.setOnClickListener(UmengSearchActivity.this);
					holder.topicNameView.setTag(topic);
				} else {
					holder.topicNameView.setText("");
					holder.topicNameView.setTag(null);
				}

				holder.descView.setText(item.text);
				holder.dateView.setText(TimeUtil.formatTime(startMillis, timeStyle,
						Long.valueOf(item.publishTime)));
				// The selected state of the like count view marks a liked feed.
				if (item.isLiked) {
					holder.collectView.setSelected(true);
				} else {
					holder.collectView.setSelected(false);
				}
				holder.collectView.setOnClickListener(UmengSearchActivity.this);
				holder.collectView.setTag(item);
				holder.shareView.setTag(item);
				holder.shareView.setOnClickListener(UmengSearchActivity.this);
				holder.commentView.setTag(item);
				holder.commentView.setOnClickListener(UmengSearchActivity.this);

				holder.collectView.setText(String.valueOf(item.likeCount));
				holder.commentView.setText(String.valueOf(item.commentCount));
			}

			return convertView;
		}
	}

	/**
	 * Holds the child views of one feed row and is stored as that row's tag.
	 */
	private class FeedViewHolder {
		public TextView nameView;
		public TextView topicNameView;
		public TextView dateView;
		public TextView descView;

		public TextView collectView;
		public TextView commentView;
		public TextView shareView;

		public CircularImageView avatarView;
		public ImageView iconView;
		
		public LinearLayout titleLayout;
	}
	
	/**
	 * Applies a like result to the feed at selectedPosition and ignores an unset or out-of-range
	 * position. The count changes only when the state flips and never drops below zero. For
	 * example, an unliked feed with 5 likes and isZhan true becomes liked with 6, and a repeated
	 * true leaves it at 6.
	 */
	public void refreshLikeState(Boolean isZhan) {
		LogUtil.e("TAGh", "刷新列表");
		if (selectedPosition != NO_POSITION && feedAdapter != null && selectedPosition < feedAdapter.getCount()) {
			boolean isLiked = feedAdapter.getFeed(selectedPosition).isLiked;
			feedAdapter.getFeed(selectedPosition).isLiked = isZhan;

			if (isZhan == true && !isLiked) {
				feedAdapter.getFeed(selectedPosition).likeCount++;
			} else if (isZhan == false && isLiked) {
				if (feedAdapter.getFeed(selectedPosition).likeCount > 0) {
					feedAdapter.getFeed(selectedPosition).likeCount--;
				}
			}
			feedAdapter.notifyDataSetChanged();
		}
		LogUtil.e("TAGh", "刷新列表 : " + selectedPosition + " ; is : " + isZhan);
	}
	
	/**
	 * Static, and holds the activity only through a weak reference, so queued messages do not keep
	 * a finished activity alive. Messages that arrive after it is collected are dropped.
	 */
	private static final class ActivityHandler extends Handler {

		private final WeakReference<UmengSearchActivity> activityRef;

		public ActivityHandler(UmengSearchActivity activity) {
			activityRef = new WeakReference<UmengSearchActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			UmengSearchActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			// Carries the new like state. It is applied only when its backTile value matches the
			// back title this screen passes to detail screens. Every other code reaches default
			// and is ignored.
			case 408:
				Bundle b = msg.getData();
				Boolean isZhan = b.getBoolean("isZhan", false);
				String backTitle = b.getString("backTile");
				if ("搜索".equals(backTitle)) {
					activity.refreshLikeState(isZhan);
				}
				break;
			default:
				break;
			}
		}
	}
}
