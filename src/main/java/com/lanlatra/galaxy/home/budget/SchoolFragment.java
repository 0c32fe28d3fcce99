/*
 * Shows one school stage's news as a pull-to-refresh, paged list, with a horizontal strip of tags
 * as the list header. Requests go out through sendMessage with a code and a bundle carrying this
 * fragment's className and a query string. Replies come back as Messages to MessageHandler, which
 * routes them by code to parseTags, parseNewsList, refreshData or in-place count updates. Paging
 * state (currentPage, hasMore, currentTagId) is shared by pull-to-refresh, load-more, tag
 * selection and reply parsing. tagsLoaded and newsLoaded together decide whether the loading or
 * empty placeholder shows.
 */
package com.lanlatra.galaxy.home.budget;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.fragment.BaseMessageFragment;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.galaxy.common.view.DrawableCenterTextView;
import com.lanlatra.galaxy.common.view.MyNoHorPtrClassicFrameLayout;
import com.lanlatra.galaxy.common.view.MyNoHorizentalListView;
import com.lanlatra.galaxy.home.activity.SchoolDetailActivity;
import com.lanlatra.galaxy.home.adapter.MaterialGridAdapter;
import com.lanlatra.galaxy.home.adapter.MaterialRecyclerAdapter;
import com.lanlatra.galaxy.home.adapter.SchoolListAdapter;
import com.lanlatra.galaxy.home.bean.ItemState;
import com.lanlatra.galaxy.home.bean.SchoolBean;
import com.lanlatra.galaxy.home.view.AutoAdjustRecyclerView;
import com.lanlatra.galaxy.home.view.SchoolMenuPopupWindow;
import com.lanlatra.galaxy.home.view.ViewIndexListener;
import com.lanlatra.lib.common.constant.ExtraKeys;
import com.lanlatra.lib.log.LogUtil;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import com.lanlatra.galaxy.common.view.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 学校资讯：顶部标签 + 资讯列表
 */
public class SchoolFragment extends BaseMessageFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ViewIndexListener {

	/**
	 * Argument key under which newInstance stores the stage number that onCreate reads back.
	 */
	private static final String ARG_PARAM = "param1";
	// 105 重新加载, 244 标签, 243 按阶段资讯, 248 按标签资讯, 421 收藏, 422 评论
	private static final int[] TAG_IDS = new int[]{105, 244, 243, 248, 421, 422};

	/**
	 * Used both as the pagesize request parameter and as the threshold in parseNewsList: a reply
	 * with fewer items than this ends paging.
	 */
	private static final int PAGE_SIZE = 10;

	/**
	 * Holds the fragment only weakly, so a queued message does not keep it alive; once it is
	 * collected, messages are dropped without effect.
	 */
	private static final class MessageHandler extends Handler {
		private final WeakReference<SchoolFragment> activityRef;

		public MessageHandler(SchoolFragment view) {
			this.activityRef = new WeakReference<>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			SchoolFragment activity = activityRef.get();
			if (activity != null) {
				LogUtil.error("yi","收到---消息");
				Bundle data = msg.getData();
				String className = data.getString("key_class_name");
				LogUtil.error("yi","CLASS_NAME---->"+className);
				// Only the 243, 244 and 248 branches compare the reply's key_class_name with this
				// fragment's className; 421 and 422 update any list item whose id matches,
				// whichever instance sent the request.
				switch (msg.what) {
					case 105:
						activity.refreshData();
						break;
					case 243:
					// The stage-wide (243) and per-tag (248) news replies share one parser, since
					// both return the same page structure.
					case 248:
						//处理资讯列表数据
						if (activity.className.equals(className)) {
							boolean status = data.getBoolean("key_status");
							LogUtil.debug("yi", "handleMessage >> msg.what : " + msg.what + " ; status : " + status);
							if (status) {
								String json = data.getString("key_data");
								try {
									LogUtil.error("yi","gridTab---List----->"+json);
									activity.parseNewsList(json);
								} catch (Exception e) {
									LogUtil.debug("yi", "update list ui error.", e);
								}
							}
						}
						break;
					case 244:
						boolean status = data.getBoolean("key_status");
						// A null key_class_name makes equals return false, so such a reply is
						// ignored.
						if (status && activity.className.equals(className)) {
							String json = data.getString("key_data");
							try {
								LogUtil.error("yi", "TAGIDS---F-->;" + activity.stage);
								activity.parseTags(json);
							} catch (Exception e) {
								LogUtil.debug("yi", "update grid error.", e);
							}
						}
						break;
					case 421:
						boolean isCollected =data.getBoolean(ExtraKeys.AppConfig.KEY_IS_COLLECTED);
						String newsid = data.getString(ExtraKeys.AppConfig.KEY_NEWS_ID);
						LogUtil.error("yi","isCollection---->;"+isCollected);
						// Matches the reply's news id against schoolName, which holds newsId in
						// parseNewsList, and adjusts district, which holds favNums. For example,
						// "5" becomes "6" when the item is collected. Only the first match
						// changes.
						for(int i=0; i<activity.newsAdapter.getCount();i++){
							SchoolBean itemAt = activity.newsAdapter.getItemAt(i);
							if(TextUtils.equals(itemAt.schoolName,newsid)){

								if(isCollected){
									itemAt.district=String.valueOf(Integer.parseInt(itemAt.district)+1);
								}else{
									itemAt.district=String.valueOf(Integer.parseInt(itemAt.district)-1);
								}
								LogUtil.error("yi","collectNum----->"+itemAt.district);
								activity.newsAdapter.notifyDataSetChanged();
								break;
							}
						}
						break;
					case 422:
						boolean isCommented =data.getBoolean(ExtraKeys.AppConfig.KEY_IS_COMMENTED);
						String commentid = data.getString(ExtraKeys.AppConfig.KEY_NEWS_ID);
						LogUtil.error("yi","isomment---->;"+isCommented);
						// Same lookup as 421, but the counter is address, which holds the replies
						// count.
						for(int i=0; i<activity.newsAdapter.getCount();i++){
							SchoolBean itemAt = activity.newsAdapter.getItemAt(i);
							if(TextUtils.equals(itemAt.schoolName,commentid)){

								if(isCommented){
									itemAt.address=String.valueOf(Integer.parseInt(itemAt.address)+1);
								}else{
									itemAt.address=String.valueOf(Integer.parseInt(itemAt.address)-1);
								}
								activity.newsAdapter.notifyDataSetChanged();
								break;
							}
						}

						break;

					default:
						break;
				}
			}
		}
	}

	public SchoolFragment() {
	}

	private int stage;
	private String className;
	private MessageHandler messageHandler;
	List<ItemState> tags;
	private int selectedTagId = -1;

	public static SchoolFragment newInstance(int param1) {
		SchoolFragment fragment = new SchoolFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PARAM, param1);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			stage = getArguments().getInt(ARG_PARAM);
			LogUtil.error("yi","TAGIDS----->;"+stage);
		}
		// Appending the stage gives each stage's fragment its own name, for example stage 2 gives
		// "...SchoolFragment2". Replies can then be filtered per instance.
		className = SchoolFragment.class.getCanonicalName() + stage;
		serviceConnection = new FragmentMessengerConnection(className, TAG_IDS);

		//创建handler，并接收消息
		messageHandler = new MessageHandler(this);
		replyTo = new Messenger(messageHandler);
		bindMessageService(getActivity(), serviceConnection);
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_school, container, false);
		loadingStub = (ViewStub) view.findViewById(R.id.loading_view_stub);
		emptyStub = (ViewStub) view.findViewById(R.id.empty_data_stub);
		noNetStub = (ViewStub) view.findViewById(R.id.no_net_stub);

		loadMoreContainer = (LoadMoreListViewContainer) view.findViewById(R.id.load_more);
		// The initial loadMoreFinish(false, true) marks the list as non-empty with more to come,
		// so reaching the end fires onLoadMore.
		loadMoreContainer.useDefaultFooter();
		loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// hasMore turns false once a page comes back shorter than PAGE_SIZE; load-more
				// then does nothing until a refresh or a tag pick resets it.
				if (hasMore) {
					loadNewsByTag(currentTagId);
				}
			}
		});
		loadMoreContainer.loadMoreFinish(false, true);


		View gridView = View.inflate(getActivity(), R.layout.activity_grid_view_layout, null);
		listView = (MyNoHorizentalListView) view.findViewById(R.id.school_list_view);
		listView.setOnItemClickListener(this);
		// The tag strip is a list header, so it scrolls with the news items and occupies list
		// position 0.
		listView.addHeaderView(gridView);
		newsAdapter = new SchoolListAdapter();
		listView.setAdapter(newsAdapter);

		this.gridView = (AutoAdjustRecyclerView) gridView.findViewById(R.id.school_grid_view);
		ptrFrameLayout = (MyNoHorPtrClassicFrameLayout) view.findViewById(R.id.rotate_header_list_view_frame);
		ptrFrameLayout.setLastUpdateTimeRelateObject(this);
		ptrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Resets to page 1 so parseNewsList clears the old items when the reply arrives.
				// refreshComplete runs right after sending, so the header closes before that reply
				// comes back.
				currentPage = 1;
				hasMore = true;
				loadNewsByTag(currentTagId);
				ptrFrameLayout.refreshComplete();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Refresh is allowed only when the list cannot scroll further up, so pulling
				// mid-list scrolls instead of refreshing.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
			}
		});
		ptrFrameLayout.setResistance(1.7f);
		ptrFrameLayout.setRatioOfHeaderHeightToRefresh(1.2f);
		ptrFrameLayout.setDurationToClose(200);
		ptrFrameLayout.setDurationToCloseHeader(1000);
		ptrFrameLayout.setPullToRefresh(false);
		ptrFrameLayout.setKeepHeaderWhenRefresh(true);

		LinearLayoutManager layoutmanager = new LinearLayoutManager(getActivity());
		layoutmanager.setOrientation(LinearLayoutManager.HORIZONTAL);
		this.gridView.setLayoutManager(layoutmanager);
		this.gridView.setItemClickListener(this);
		this.gridView.setPxPerMillsec(0.3f);

		tagAdapter = new MaterialRecyclerAdapter(this.gridView);
		this.gridView.setAdapter(tagAdapter);
		return view;
	}

	@Override
	public void onDestroy() {
		LogUtil.error("yi","school_fragment_destory");
		super.onDestroy();
		// Unregisters with the same className and codes used in onCreate.
		unregisterAndUnbind(getActivity(), serviceConnection, className, TAG_IDS);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.refresh:
				// This button is the refresh control in the no-network view and is wired up in
				// showNoNet.
				showLoading();
				currentPage = 1;
				refreshData();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> item, View view, int position, long id) {
		switch (item.getId()) {
			case R.id.school_grid_view:
				currentPage = 1;
				hasMore = true;
				// The tag id is read from the tag set on the item's text view, not from position.
				int tagId = (Integer) view.findViewById(R.id.main_material_grid_item_tv).getTag();
				MaterialGridAdapter ad = (MaterialGridAdapter) item.getAdapter();
				ad.setSelectedTagId(tagId);
				loadNewsByTag(tagId);
				break;
			case R.id.school_list_view:
				// Tapping the header strip gives a null item through the list's header wrapper, so
				// the null check skips it.
				SchoolBean sb = (SchoolBean) item.getItemAtPosition(position);
				if (sb != null) {
					LogUtil.error("yi", "onItemClick >>school_list_view >>  newsId : " + sb.schoolName + " ; item.des : "
							+ sb.city + " ; item.iconPath : " + sb.schoolCode + " ; item.title : " + sb.province);
					Intent intent = new Intent();
					intent.setClass(getActivity(), SchoolDetailActivity.class);
					intent.putExtra("news_id", sb.schoolName);//新闻ID
					intent.putExtra("key_class_name", className);
					intent.putExtra("news_des", sb.city);//里面新闻介绍
					intent.putExtra("news_icon_path", sb.schoolCode);//里面的图片
					intent.putExtra("news_title", sb.province);//新闻标题
					intent.putExtra(ExtraKeys.AppConfig.KEY_FAV_NUMS, sb.district);
					// The view count is bumped locally before the detail screen opens, so the list
					// shows the new number when the user returns. The incremented value is the one
					// passed on.
					sb.logo = String.valueOf(Integer.parseInt(sb.logo)+1);
					intent.putExtra(ExtraKeys.AppConfig.KEY_VIEW_COUNT, sb.logo);

					if (newsAdapter != null) {
						newsAdapter.notifyDataSetChanged();
					}
					startActivity(intent);
				}
				break;
		}
	}

	@Override
	public void onSelected(View v, int position) {
		currentPage = 1;
		hasMore = true;
		int tagId = (Integer) v.findViewById(R.id.main_material_grid_item_tv).getTag();
		MaterialRecyclerAdapter ad = this.tagAdapter;
		ad.setSelectedTagId(tagId);
		loadNewsByTag(tagId);
	}

	/**
	 * Without a connection, only the no-network view is shown and nothing is requested. With one,
	 * tags and first-page stage news are requested together, and each reply later updates its own
	 * loaded flag.
	 */
	private void refreshData() {
		currentPage = 1;
		hasMore = true;
		boolean isConnected = ConnectivityUtils.isConnected(getActivity());
		if (!isConnected) {
			showNoNet();
		} else {
			hideNoNet();
			requestTags();
			requestNews(); //网络请求资讯
		}
	}

	private void requestTags() {
		showLoading();
		Bundle bundle = new Bundle();
		bundle.putString("key_class_name", className);
		//这里就是请求的参数
		bundle.putString("key_params", "&action=getTagsByStage&stage=" + stage);
		sendMessage(244, bundle);
	}

	private void requestNews() {
		Bundle bundle = new Bundle();
		bundle.putString("key_class_name", className);
		//这里就是请求的参数
		bundle.putString("key_params", "&action=getNewsByStage&stage=" + stage + "&page=" + currentPage + "&pagesize=" + PAGE_SIZE);
		sendMessage(243, bundle);
	}

	private int currentPage = 1;
	private int currentTagId = -1;

	/**
	 * parseTags gives the "All" entry selectedTagId (-1) as its count, so an id equal to it falls
	 * back to the stage-wide request 243. Because currentTagId also starts at -1, load-more and
	 * pull-to-refresh before any tag pick use the stage request too.
	 */
	private void loadNewsByTag(int id) {
		ConnectivityUtils.isConnected(getActivity());
		if (id == selectedTagId) {
			currentTagId = id;
			requestNews();
		} else {
			currentTagId = id;
			LogUtil.error("yi", "id---->" + currentTagId);
			Bundle bundle = new Bundle();
			LogUtil.error("yi", "&action=getNewsByTagId&tagIds=" + id + "&page=" + currentPage + "&pagesize=" + PAGE_SIZE);

			bundle.putString("key_class_name", className);
			//这里就是请求的参数
			bundle.putString("key_params", "&action=getNewsByTagId&tagIds=" + id + "&page=" + currentPage + "&pagesize=" + PAGE_SIZE);
			sendMessage(248, bundle);
		}
	}

	/**
	 * The stub is inflated only on first use; later calls reuse the inflated view.
	 */
	private void showLoading() {
		if (loadingStub != null) {
			if (loadingView == null) {
				loadingView = loadingStub.inflate();
			}
			if (progressBar == null) {
				progressBar = (ProgressBar) loadingView.findViewById(R.id.rotate_loading);
			}
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	private void hideLoading() {
		// The loading view is hidden only if showLoading has run and found its progress bar.
		if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
			loadingView.setVisibility(View.GONE);
		}
	}

	private void showEmpty() {
		if (emptyView == null) {
			emptyView = emptyStub.inflate();
		}
		emptyView.setVisibility(View.VISIBLE);
	}

	private void hideEmpty() {
		if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
			emptyView.setVisibility(View.GONE);
		}
	}

	private void showNoNet() {
		if (noNetView == null) {
			noNetView = noNetStub.inflate();
		}
		if (refreshButton == null) {
			refreshButton = (DrawableCenterTextView) noNetView.findViewById(R.id.refresh);
			// The listener is attached once, on first inflation, because refreshButton stays set
			// afterwards.
			refreshButton.setOnClickListener(this);
		}
		noNetView.setVisibility(View.VISIBLE);
	}

	private void hideNoNet() {
		if (noNetView != null && noNetView.getVisibility() == View.VISIBLE) {
			noNetView.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the tag list with a leading "All" entry, then one entry per key of the data object.
	 * The numeric key becomes count and the value becomes name. A message other than "OK", or any
	 * parse error such as a non-numeric key, leaves the tags and tagsLoaded unchanged. The state
	 * views are still re-evaluated.
	 */
	private void parseTags(String json) {
		try {
			JSONObject r = new JSONObject(json);
			String message = r.getString("message");
			if (!TextUtils.isEmpty(message) && message.equalsIgnoreCase("OK")) {
				JSONObject object = r.getJSONObject("data");
				List<ItemState> items = new ArrayList<ItemState>();
				ItemState item = new ItemState();
				item.name = this.getResources().getString(R.string.school_grid_all);
				item.count = selectedTagId;
				items.add(item);
				Iterator<String> it = object.keys();
				while (it.hasNext()) {
					String key = it.next();
					String value = object.getString(key);
					item = new ItemState();
					item.count = Integer.parseInt(String.valueOf(key));
					item.name = value;
					LogUtil.debug("yi", "updateGridUI >> title : " + value + " ; id : " + key);
					items.add(item);
				}
				tagAdapter.setItems(items);
				tagAdapter.notifyDataSetChanged();
				tagsLoaded = true;
			}
		} catch (Exception e) {
			LogUtil.error("yi", "parse shcool data error.", e);
		}
		updateStateViews();
	}

	private boolean tagsLoaded;
	private boolean newsLoaded;

	/**
	 * Both loaded hides the placeholders and neither loaded shows the empty view. If exactly one
	 * is loaded, the views are left unchanged. Both flags are only ever set to true.
	 */
	private void updateStateViews() {
		if (tagsLoaded && newsLoaded) {
			hideLoading();
			hideEmpty();
		} else if (!tagsLoaded && !newsLoaded) {
			hideLoading();
			showEmpty();
		}
	}

	/**
	 * The server's currentPage decides whether to replace or append: page 1 clears newsList first.
	 * Each element's fields are copied into SchoolBean fields under other names, for example
	 * newsId into schoolName and favNums into district. A missing "tag" array throws and abandons
	 * the whole page through the outer catch.
	 */
	private void parseNewsList(String json) {
		try {
			JSONObject r = new JSONObject(json);
			String message = r.getString("message");
			if (!TextUtils.isEmpty(message) && message.equalsIgnoreCase("OK")) {
				JSONObject object = r.getJSONObject("data");
				int page = object.getInt("currentPage");
				JSONArray ja = object.optJSONArray("list");

				int len = 0;
				if (ja != null) {
					len = ja.length();
				}

				if (page == 1) {
					//清空数据
					newsList.clear();
				}

				List<SchoolBean> items = new ArrayList<SchoolBean>();

				for (int i = 0; i < len; i++) {
					JSONObject jo = (JSONObject) ja.get(i);
					SchoolBean sb = new SchoolBean();
					sb.schoolName = jo.optString("newsId");//新闻id
					sb.province = jo.optString("title");//标题
					sb.district = jo.optString("favNums");
					sb.logo = jo.optString("viewCount");
					sb.address = jo.optString("replies");
					sb.schoolCode = jo.optString("image");
					sb.city = jo.optString("description");//简介

					JSONArray tags = jo.getJSONArray("tag");
					int tagLen = tags.length();
					// At most the first three tag objects of an item are read.
					int maxLen = tagLen > 3 ? 3 : tagLen;

					StringBuilder sbuilder = new StringBuilder();
					for (int x = 0; x < maxLen; x++) {
						JSONObject obj = tags.getJSONObject(x);
						Iterator<String> it = obj.keys();
						while (it.hasNext()) {
							String val = obj.getString(it.next());
							sbuilder.append("");
							sbuilder.append(val);
							sbuilder.append(" ");
						}
					}
					sb.website = "";
					items.add(sb);
				}
				newsList.addAll(items);

				// A short page ends paging, for example 4 items with PAGE_SIZE 10. A full page
				// keeps load-more enabled.
				if(len<PAGE_SIZE){
					hasMore=false;
					loadMoreContainer.loadMoreFinish(newsList.isEmpty(),getResources().getString(R.string.no_more),false,getResources().getString(R.string.no_more));
				}else{
					currentPage++;
					loadMoreContainer.loadMoreFinish(newsList.isEmpty(),getResources().getString(R.string.no_more),
							true,getResources().getString(R.string.no_more));
				}
				newsAdapter.setItems(newsList);
				newsAdapter.notifyDataSetChanged();
				// Whichever branch ran, the next request asks for the page after the one the
				// server reported, so a reply for page 2 sets currentPage to 3.
				currentPage = page + 1;
				newsLoaded = true;
			} else {
				// A non-"OK" message shows the empty view directly and leaves newsLoaded as it
				// was.
				showEmpty();
			}
		} catch (Exception e) {
			LogUtil.error("yi", "parse school list data error.", e);
		}
		updateStateViews();
	}

	private ServiceConnection serviceConnection;

	private ViewStub loadingStub;
	private View loadingView;

	private ViewStub emptyStub;
	private View emptyView;

	private ViewStub noNetStub;
	private View noNetView;

	private ProgressBar progressBar;
	private DrawableCenterTextView refreshButton;

	private MyNoHorPtrClassicFrameLayout ptrFrameLayout;
	private MyNoHorizentalListView listView;
	private SchoolListAdapter newsAdapter;
	private LoadMoreListViewContainer loadMoreContainer;

	private MaterialRecyclerAdapter tagAdapter;
	private TextView titleText;
	private ImageView imageView;
	private AutoAdjustRecyclerView gridView = null;
	private SchoolMenuPopupWindow pageOverlay;

	/**
	 * Accumulates every page received since the last page-1 reply and is handed to the adapter
	 * whole after each parse.
	 */
	private ArrayList<SchoolBean> newsList = new ArrayList<SchoolBean>();
	private boolean hasMore = true;
}
