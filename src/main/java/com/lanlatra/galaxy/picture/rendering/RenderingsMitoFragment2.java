/*
 * Shows a paged grid of pictures from a message service, with pull-to-refresh, load-more and a row
 * of filter tabs that open a popup of tag choices. Requests go out through sendMessage with a
 * query string under "key_params", and MessageHandler sorts the replies by code: picture pages go
 * to parsePictureList, filter groups to parseFilterTags, gallery data to handleCacheResponse, and
 * like replies to updateLikeView. pageIndex, galleryId and tagId hold the current query and are
 * read on every loadPictures call, so they must be set before it runs. The gallery data is kept in
 * preferences and reread into galleryMap; while it is missing, filter picks only ask for it again.
 */
package com.lanlatra.galaxy.picture.rendering;

import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.fragment.BaseMessageFragment;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.common.util.ApiParams;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.galaxy.common.view.DrawableCenterTextView;
import com.lanlatra.galaxy.common.view.RightDrawableCenterRadioButton;
import com.lanlatra.galaxy.picture.activity.BigPicActivity;
import com.lanlatra.galaxy.picture.activity.PicTabFilterSimplePopup;
import com.lanlatra.galaxy.picture.adapter.RenderingsMitoAdapter;
import com.lanlatra.galaxy.picture.bean.PictureExtra;
import com.lanlatra.galaxy.picture.bean.PictureGroup;
import com.lanlatra.galaxy.picture.bean.RenderingsMitoBean;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.GridViewWithHeaderAndFooter;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import com.lanlatra.galaxy.common.view.LoadMoreGridViewContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class RenderingsMitoFragment2 extends BaseMessageFragment
		implements AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener,
		PicTabFilterSimplePopup.ItemSelectListener {

	/**
	 * Request code for the big-picture screen opened from onItemClick; onActivityResult does
	 * nothing beyond the superclass call.
	 */
	private static final int REQUEST_CODE_BIG_PIC = 0X2;

	/**
	 * Codes registered with the service on bind and unregistered in onDestroy; MessageHandler has
	 * a case for each, and any other code is dropped.
	 */
	private static final int[] MESSAGE_CODES = {105, 203, 1000, 267, 442};
	private static final String CLASS_NAME = RenderingsMitoFragment2.class.getCanonicalName();

	/**
	 * The connection is built with this class's name and codes, so the same pair must be passed to
	 * unregisterAndUnbind.
	 */
	private ServiceConnection serviceConnection = new FragmentMessengerConnection(CLASS_NAME, MESSAGE_CODES);

	private ViewStub loadingStub, noNetStub;
	private View loadingView, noNetView;
	private LinearLayout emptyView;

	/**
	 * pageIndex is 1-based; load-more adds one before the request, and a failed page beyond the
	 * first takes it back, so the next load-more asks for the same page again.
	 */
	private boolean isPending;
	private int pageIndex;
	private String galleryId;
	private String tagId;
	private RenderingsMitoAdapter adapter;
	/**
	 * Backing list shared with the adapter; it is cleared and refilled in place, never replaced,
	 * so the adapter keeps seeing it.
	 */
	private final ArrayList<RenderingsMitoBean> items = new ArrayList<RenderingsMitoBean>();
	private String noMessageText, noMorePicText;
	private LoadMoreGridViewContainer loadMoreContainer;
	private GridViewWithHeaderAndFooter gridView;

	/**
	 * Gallery name mapped to its id (key) and its tag-name-to-tag-id map (extras), filled from the
	 * stored gallery data.
	 */
	private HashMap<String, PictureExtra> galleryMap = new HashMap<String, PictureExtra>();
	/**
	 * Category id mapped to the chosen filter id; all values are joined into the tag query by
	 * onItemSelected.
	 */
	private HashMap<String, String> selectedTags = new HashMap<String, String>();
	/**
	 * Filter groups from the tag list reply; selectTagFilter picks the one whose name matches a
	 * tab's category id.
	 */
	private ArrayList<PictureGroup> brands = new ArrayList<>();

	private PicTabFilterSimplePopup filterDialog;
	private RightDrawableCenterRadioButton spaceTab, styleTab, partTab, colorTab;
	private RadioGroup tabGroup;
	private DrawableCenterTextView refreshButton;
	private ProgressBar loadingBar;
	private PtrClassicFrameLayout refreshLayout;
	/**
	 * True from a pull-to-refresh until its reply is handled; it makes the next page replace the
	 * list instead of appending, and makes hideLoading close the pull header.
	 */
	private boolean refreshing;

	/**
	 * True while no gallery data is stored; then filter picks do not reload the list.
	 */
	private boolean cacheError;
	/**
	 * Counts failed gallery requests; it is never reset, so at most three retries happen for the
	 * fragment's life.
	 */
	private int retryCount = 0;
	private String cachedData;
	private MessageHandler handler;

	/**
	 * Loads any stored gallery data before the view exists, then sets up the reply handler and
	 * binds the service; the reply Messenger is stored in replyTo before binding.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new RenderingsMitoAdapter(getActivity(), items);
		noMessageText = getResources().getString(R.string.nomessage);
		noMorePicText = getResources().getString(R.string.no_more_pic);
		galleryId = "";
		pageIndex = 1;
		tagId = "";
		isPending = false;
		refreshing = false;
		// The default "error" comes back when nothing is stored, and that value is what sets
		// cacheError below.
		cachedData = PreferenceHelper.getInstance().getString2("", "error");
		LogUtil.error("", "" + cachedData);
		galleryMap.clear();
		cacheError = "error".equals(cachedData);
		if (!cacheError) {
			parseGalleryList(this.cachedData);
		}
		handler = new MessageHandler(this);
		replyTo = new Messenger(handler);
		bindMessageService(getActivity(), serviceConnection);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_rendering_mito_layout, null);
		initViews(root);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters with the same class name and codes used when binding.
		unregisterAndUnbind(getActivity(), serviceConnection, CLASS_NAME, MESSAGE_CODES);
	}

	/**
	 * Opens the big picture for the tapped cell; the position check guards taps on cells beyond
	 * the list, such as the footer.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (items != null && position < items.size()) {
			Intent startBigPicActivity = new Intent(getActivity().getApplication(), BigPicActivity.class);
			startBigPicActivity.putExtra("", items.get(position).picId);
			startBigPicActivity.putExtra("key_pic_galler_id", galleryId);
			startBigPicActivity.putExtra("key_pic-tag_id", tagId);
			startBigPicActivity.putExtra("key_pic_page", pageIndex);
			// Hands over the whole current list along with the position and the page, gallery and
			// tag state.
			startBigPicActivity.putParcelableArrayListExtra("", items);
			startBigPicActivity.putExtra("key_item_position", position);
			startActivityForResult(startBigPicActivity, REQUEST_CODE_BIG_PIC);
		}
	}

	/**
	 * Asks for the gallery data again only while none is stored; the reply is handled under code
	 * 267.
	 */
	public void requestCacheRefresh() {
		if (cacheError) {
			Bundle fullContent = new Bundle();
			fullContent.putString("key_params",
					ApiParams.toQueryString(ApiParams.buildGalleryBrand()));
			sendMessage(267, fullContent);
		}
	}

	/**
	 * Wires the grid, load-more footer, filter tabs, pull-to-refresh layout and the lazily
	 * inflated loading and no-network stubs, then shows the loading view until the first reply.
	 * The tab row is shown only when the arguments set "show_fliter".
	 */
	private void initViews(View rootView) {
		Bundle args = getArguments();
		boolean showFilter = false;
		if (args != null) {
			showFilter = args.getBoolean("show_fliter");
		}
		loadMoreContainer = (LoadMoreGridViewContainer) rootView
				.findViewById(R.id.fragment_renderings_grid_container);
		loadMoreContainer.useDefaultFooter();
		loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {

			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// Advances the page first, so loadPictures asks for the next page; a failed reply
				// takes it back.
				pageIndex++;
				loadPictures();
			}
		});

		filterDialog = new PicTabFilterSimplePopup(getActivity());
		filterDialog.setCallback(this);
		gridView = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.fragment_renderings_grid);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		spaceTab = (RightDrawableCenterRadioButton) rootView.findViewById(R.id.tv_pic_tab_space);
		styleTab = (RightDrawableCenterRadioButton) rootView.findViewById(R.id.tv_pic_tab_style);
		partTab = (RightDrawableCenterRadioButton) rootView.findViewById(R.id.tv_pic_tab_part);
		colorTab = (RightDrawableCenterRadioButton) rootView.findViewById(R.id.tv_pic_tab_color);
		tabGroup = (RadioGroup) rootView.findViewById(R.id.rg_pic_tab);
		tabGroup.setOnCheckedChangeListener(this);
		LogUtil.error("", "RenderingsMitoFragment >> showFilter : " + showFilter);
		tabGroup.setVisibility(showFilter ? View.VISIBLE : View.GONE);

		loadingStub = (ViewStub) rootView.findViewById(R.id.loading_view_stub);
		noNetStub = (ViewStub) rootView.findViewById(R.id.no_net_stub);
		emptyView = (LinearLayout) rootView.findViewById(R.id.bic_pic_empty_view);
		refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.rotate_header_frame_frg_xiaogu_pic);
		refreshLayout.setLastUpdateTimeRelateObject(this);
		// A pull starts a page-1 reload through refreshList; the pull is allowed only when the
		// grid is scrolled to its top.
		refreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				LogUtil.error("", "");
				refreshList();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, gridView, header);
			}
		});
		refreshLayout.setResistance(1.7f);
		refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
		refreshLayout.setDurationToClose(200);
		refreshLayout.setDurationToCloseHeader(1000);
		// With pull-to-refresh off, the refresh starts on release rather than when the pull
		// distance is reached.
		refreshLayout.setPullToRefresh(false);
		refreshLayout.setKeepHeaderWhenRefresh(true);

		showLoading();
	}

	/**
	 * Fills galleryMap from {"data":[{galleryId, galleryName, tags:[{tagId, tagName}]}]}. A
	 * repeated gallery or tag name overwrites the earlier entry, and a JSON error stops parsing
	 * but keeps entries already added.
	 */
	private void parseGalleryList(String json) {
		try {
			JSONObject root = new JSONObject(json);
			JSONArray galleryList = root.getJSONArray("data");
			for (int galleryIndex = 0; galleryIndex < galleryList.length(); galleryIndex++) {
				PictureExtra picgallery = new PictureExtra();
				JSONObject galleryItem = galleryList.getJSONObject(galleryIndex);
				String galleryId = galleryItem.getString("galleryId");
				String galleryName = galleryItem.getString("galleryName");
				picgallery.key = galleryId;

				HashMap<String, String> extras = new HashMap<String, String>();
				JSONArray tagList = galleryItem.getJSONArray("tags");
				for (int tagIndex = 0; tagIndex < tagList.length(); tagIndex++) {
					JSONObject tagItem = tagList.getJSONObject(tagIndex);
					String tagId = tagItem.getString("tagId");
					String tagName = tagItem.getString("tagName");
					// Keyed by tag name, so the id can be looked up from the visible label.
					extras.put(tagName, tagId);
				}
				picgallery.extras = extras;
				galleryMap.put(galleryName, picgallery);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 刷新列表
	 */
	private void refreshList() {
		// Back to the first page; refreshing makes the reply replace the list rather than append
		// to it.
		pageIndex = 1;
		refreshing = true;
		loadPictures();
	}

	/**
	 * Without a network it shows the retry view and no request is sent, so pageIndex stays as set
	 * by the caller.
	 */
	private void loadPictures() {
		if (!ConnectivityUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
			showNoNetView();
			hideLoading();
		} else {
			Bundle fullContent = new Bundle();
			String sessionCode = GalaxyAppliaction.getInstance().getSessionCode();
			// Asks for 10 pictures per page; parsePictureList treats a full page of 10 as a sign
			// that more may follow.
			fullContent.putString("key_params",
					ApiParams.toQueryString(ApiParams.buildImageList(tagId, pageIndex, 10, galleryId, sessionCode)));
			sendMessage(203, fullContent);
			hideNoNetView();
		}
	}

	/**
	 * 加载筛选标签
	 */
	private void loadFilterTags() {
		// Same network check as loadPictures; the reply comes back under code 1000.
		if (!ConnectivityUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
			showNoNetView();
			hideLoading();
		} else {
			Bundle fullContent = new Bundle();
			fullContent.putString("key_params",
					ApiParams.toQueryString(ApiParams.buildTagList()));
			sendMessage(1000, fullContent);
			hideNoNetView();
		}
	}

	/**
	 * Inflates the stub on first use and attaches the retry button once; the retry reloads the
	 * current page with the loading view shown.
	 */
	private void showNoNetView() {
		if (noNetView == null) {
			noNetView = noNetStub.inflate();
		}
		if (refreshButton == null) {
			refreshButton = (DrawableCenterTextView) noNetView.findViewById(R.id.refresh);
			refreshButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showLoading();
					loadPictures();
				}
			});
		}
		noNetView.setVisibility(View.VISIBLE);
	}

	/**
	 * Safe before the first show, since the stub may never have been inflated.
	 */
	private void hideNoNetView() {
		if (noNetView != null && noNetView.getVisibility() == View.VISIBLE) {
			noNetView.setVisibility(View.GONE);
		}
	}

	private void showLoading() {
		if (loadingView == null) {
			loadingView = loadingStub.inflate();
		}
		if (loadingBar == null) {
			loadingBar = (ProgressBar) loadingView.findViewById(R.id.rotate_loading);
		}
		loadingView.setVisibility(View.VISIBLE);
	}

	/**
	 * Ends a pending pull and hides the loading overlay; it is called after every picture reply,
	 * success or failure, and when there is no network.
	 */
	private void hideLoading() {
		// a pull refresh's request ends here, whatever its answer, so the pull ends too
		if (refreshing) {
			refreshing = false;
			refreshLayout.refreshComplete();
		}
		// Checking loadingBar also covers the case where the loading stub was never inflated.
		if (loadingBar != null && loadingBar.getVisibility() == View.VISIBLE) {
			loadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * Starts a new query from page 1 with the given gallery and tag ids, clearing the grid at once
	 * so old pictures do not show while the reply is pending.
	 */
	public void resetList(String galleryId, String tagId) {
		LogUtil.error("", "notifyListViewChanged >> bigId : " + galleryId + " ;smellId : " + tagId);
		showLoading();
		pageIndex = 1;
		this.galleryId = galleryId;
		this.tagId = tagId;
		items.clear();
		adapter.notifyDataSetChanged();
		loadPictures();
	}

	/**
	 * Rebuilds brands from {"error":0,"data":[{name, pinyin, logo_image, tags:[…]}]}. Nothing
	 * changes on an empty body, a non-zero error or an empty data array, so the previous groups
	 * are kept.
	 */
	private void parseFilterTags(String json) {
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject root = new JSONObject(json);
				int error = root.getInt("error");
				if (error == 0) {
					JSONArray data = root.optJSONArray("data");
					if (data != null && data.length() > 0) {
						brands.clear();
						JSONObject object;
						PictureGroup brand;
						// Shared by all groups in this reply: once any item is marked "select",
						// later groups get no default first choice.
						boolean selected = false;
						for (int j = 0; j < data.length(); j++) {
							object = data.optJSONObject(j);
							if (object != null) {
								brand = new PictureGroup();
								brands.add(brand);
								brand.setLabel(object.optString("name"));
								brand.setName(object.optString(""));
								brand.setPinyin(object.optString("pinyin"));
								brand.setLogoImage(object.optString("logo_image"));
								JSONArray items = object.optJSONArray("tags");
								if (items != null && items.length() > 0) {
									JSONObject item;
									PictureGroup.Item bItem;
									ArrayList<PictureGroup.Item> filters = new ArrayList<>(items.length());
									for (int i = 0; i < items.length(); i++) {
										item = items.optJSONObject(i);
										if (item != null) {
											bItem = new PictureGroup.Item();
											bItem.setId(item.optInt("brand_id"));
											bItem.setName(item.optString("name"));
											bItem.setTitle(item.optString(""));
											bItem.setSelected(item.optBoolean("select", false));
											selected = selected || bItem.isSelected();
											bItem.setColor(item.optString("color"));
											filters.add(bItem);
										}
									}
									// When no item is marked, the first one becomes the default,
									// e.g. tags [A, B] with no "select" give A selected.
									if (!selected && filters.size() > 0) {
										filters.get(0).setSelected(true);
									}
									brand.setItems(filters);
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Parses one page reply and merges it into the grid; on a non-zero error it shows the empty
	 * view on page 1 or steps pageIndex back on later pages. Every path that returns normally ends
	 * by hiding the loading view.
	 */
	public final void parsePictureList(String json) {
		try {
			List<RenderingsMitoBean> list = new ArrayList<RenderingsMitoBean>();
			JSONObject obj = new JSONObject(json);
			int errorCode = obj.getInt("error");
			if (errorCode == 0) {
				JSONObject data = obj.optJSONObject("data");
				if (data != null) {
					JSONArray jsonArray = data.optJSONArray("list");
					JSONObject jsonObject = null;
					// A missing "list" counts as an empty page, which leads to the no-more state.
					int jsonSize = jsonArray == null ? 0 : jsonArray.length();
					for (int i = 0; i < jsonSize; i++) {
						jsonObject = jsonArray.getJSONObject(i);
						String picId = jsonObject.getString("");
						String title = jsonObject.getString("title");
						String url = jsonObject.getString("url");
						String collected = jsonObject.getString("collected");
						int isCollect = jsonObject.optInt("iscollect");
						JSONArray tag = jsonObject.optJSONArray("tag");
						JSONObject tagJsonObj = null;
						StringBuilder tags = new StringBuilder();
						if (tag != null) {
							for (int j = 0; j < tag.length(); j++) {
								tagJsonObj = tag.getJSONObject(j);
								String tagName = tagJsonObj.getString("name");
								// Tags are joined as "# a# b" for a tag list [a, b].
								tags.append("# ").append(tagName);
							}
						}
						RenderingsMitoBean item = new RenderingsMitoBean();
						item.picId = picId;
						item.title = title;
						item.url = url;
						item.tags = tags.toString();
						item.liked = isCollect;
						item.likeCount = collected;
						item.seenCount = (int) (Math.random() * 500) + 500;

						list.add(item);
					}

					// A refresh reply replaces the list; hasMore is true only when exactly 10
					// items came back.
					if (refreshing) {
						items.clear();
						adapter.notifyDataSetChanged();
						refreshing = false;
						items.addAll(list);
						adapter.notifyDataSetChanged();
						refreshLayout.refreshComplete();
						loadMoreContainer.loadMoreFinish(items.isEmpty(), noMessageText, list.size() == 10, noMorePicText);
					} else {
						// A full page of 10 means more may exist, e.g. 10 items keep load-more on,
						// while 7 end it with the no-more text.
						if (list.size() == 10) {// 还有更多
							items.addAll(list);
							adapter.notifyDataSetChanged();
							loadMoreContainer.loadMoreFinish(items.isEmpty(), noMessageText, true, noMorePicText);
						} else {
							items.addAll(list);
							adapter.notifyDataSetChanged();
							loadMoreContainer.loadMoreFinish(items.isEmpty(), noMessageText, false, noMorePicText);
							// The empty view is attached only when the grid has nothing in it at
							// all.
							if (items.isEmpty()) {
								gridView.setEmptyView(emptyView);
							}
						}
					}
				} else {
					// No data object: show the empty view and hide the loading view
					gridView.setEmptyView(emptyView);
					hideLoading();
					return;
				}
			} else {
				// Steps back a page beyond the first so the next load-more asks for the same page
				// again.
				if (gridView != null) {
					if (pageIndex == 1) {
						gridView.setEmptyView(emptyView);
					} else {
						pageIndex--;
					}
					loadMoreContainer.loadMoreError(0, getString(R.string.no_aq_pic));
				}
			}
		} catch (JSONException e) {
			LogUtil.error("", "", e);
			gridView.setEmptyView(emptyView);
		} catch (Throwable t) {
			gridView.setEmptyView(emptyView);
			throw t;
		}

		hideLoading();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (group != null) {
			switch (checkedId) {
			case R.id.tv_pic_tab_color:
				if (!filterDialog.isShowing()) {
					selectTagFilter("10");
				}
				break;
			case R.id.tv_pic_tab_part:
				if (!filterDialog.isShowing()) {
					selectTagFilter("9");
				}
				break;
			case R.id.tv_pic_tab_space:
				if (!filterDialog.isShowing()) {
					selectTagFilter("6");
				}
				break;
			case R.id.tv_pic_tab_style:
				if (!filterDialog.isShowing()) {
					selectTagFilter("7");
				}
				break;
			}
		}
	}

	/**
	 * The category id must equal a group's name as read from the tag list reply; no match means no
	 * popup.
	 */
	private void selectTagFilter(String filterKey) {
		for (PictureGroup item : brands) {
			if (TextUtils.equals(filterKey, item.getName())) {
				filterDialog.showFilter(tabGroup, item);
			}
		}
	}

	@Override
	public void onItemSelected(String categoryId, String title, String filterId) {
		switch (categoryId) {
		case "6":
			spaceTab.setText(title);
			break;
		case "7":
			styleTab.setText(title);
			break;
		case "9":
			partTab.setText(title);
			break;
		case "10":
			colorTab.setText(title);
			break;
		}
		if (!cacheError) {
			if (!TextUtils.isEmpty(filterId)) {
				// "0" counts as no filter for the category, so its entry is removed rather than
				// stored.
				if (TextUtils.equals("0", filterId)) {
					selectedTags.remove(categoryId);
				} else {
					selectedTags.put(categoryId, filterId);
				}
			} else {
				selectedTags.remove(categoryId);
			}
			// Joins all stored filter ids with commas in HashMap order, e.g. {"6":"31","7":"44"}
			// gives "31,44" or "44,31".
			Iterator<String> selectedKey = selectedTags.keySet().iterator();
			StringBuilder tagsBuilder = new StringBuilder("");
			String cursorKey, selectedFilterId;
			while (selectedKey.hasNext()) {
				cursorKey = selectedKey.next().trim();
				selectedFilterId = selectedTags.get(cursorKey);
				if (null != selectedFilterId) {
					tagsBuilder.append(selectedFilterId);
					if (selectedKey.hasNext()) {
						tagsBuilder.append(",");
					}
				}
			}
			LogUtil.error("", "tagId------>;" + tagsBuilder.toString());
			// The picked category id becomes the gallery id for the new query.
			this.resetList(categoryId, tagsBuilder.toString());
		} else {
			requestCacheRefresh();
			ToastUtil.show(getActivity(), getString(R.string.no_acq_tab));
		}
		if (filterDialog.isShowing()) {
			filterDialog.dismiss();
		}
	}

	@Override
	public void onPopupDismissed() {
		tabGroup.clearCheck();
		if (filterDialog.isShowing()) {
			filterDialog.dismiss();
		}
	}

	/**
	 * Rereads the stored data; unlike onCreate, it trims before comparing with "error", and it
	 * parses without clearing galleryMap first, so entries only add or overwrite.
	 */
	private void reloadCache() throws JSONException {
		String cache = PreferenceHelper.getInstance().getString2("", "error");
		cacheError = "error".equals(cache.trim());
		parseGalleryList(cache);
	}

	/**
	 * On error 0 it stores the reply and reloads galleryMap from it; on any other code it asks
	 * again while retryCount is below 3.
	 */
	private void handleCacheResponse(String json) throws JSONException {
		JSONObject root = new JSONObject(json);
		int code = root.getInt("error");
		if (code == 0) {
			PreferenceHelper.getInstance().putValue("", json);
			reloadCache();
		} else if (retryCount < 3) {
			retryCount++;
			Bundle fullContent = new Bundle();
			fullContent.putString("key_params",
					ApiParams.toQueryString(ApiParams.buildGalleryBrand()));
			sendMessage(267, fullContent);
		}
	}

	/**
	 * Receives the service replies; it holds the fragment weakly, so replies that arrive after the
	 * fragment has been collected are dropped.
	 */
	private static final class MessageHandler extends Handler {

		private final WeakReference<RenderingsMitoFragment2> fragmentRef;

		public MessageHandler(RenderingsMitoFragment2 fragment) {
			fragmentRef = new WeakReference<RenderingsMitoFragment2>(fragment);
		}

		@Override
		public void handleMessage(Message message) {
			final RenderingsMitoFragment2 fragment = fragmentRef.get();
			if (fragment != null) {
				Bundle fullContent = message.getData();
				boolean requestStatus;
				String serviceData = null;
				switch (message.what) {
				case 105:// 加载筛选标签
					fragment.loadFilterTags();
					return;
				case 203:// 加载图片列表
					requestStatus = fullContent.getBoolean("key_status");
					serviceData = fullContent.getString("key_data");
					LogUtil.error("TAG", "" + serviceData);
					// The guard keeps replies from touching views before they exist; on a failed
					// picture reply, page 1 shows the empty view and later pages step back one
					// page.
					if (null != fragment.adapter && null != fragment.items && null != fragment.loadMoreContainer) {
						if (requestStatus) {
							fragment.parsePictureList(serviceData);
							return;
						}
						if (fragment.pageIndex == 1) {
							fragment.gridView.setEmptyView(fragment.emptyView);
							fragment.loadMoreContainer.loadMoreError(0, fragment.getString(R.string.no_aq_pic));
						} else {
							fragment.pageIndex--;
						}
						fragment.loadMoreContainer.loadMoreError(0, fragment.getString(R.string.no_aq_pic));
						fragment.hideLoading();
						return;
					}
					// falls through
				case 1000:
					requestStatus = fullContent.getBoolean("key_status");
					serviceData = fullContent.getString("key_data");
					LogUtil.error("TAG", "" + serviceData);
					if (null != fragment.adapter && null != fragment.items && null != fragment.loadMoreContainer) {
						if (requestStatus) {
							fragment.parseFilterTags(serviceData);
							fragment.showLoading();
							fragment.loadPictures();
						}
						return;
					}
					// continues with the like handling below
					break;
				// Only a successful gallery reply is handled; a failed one gets no retry here.
				case 267:
					requestStatus = fullContent.getBoolean("key_status");
					serviceData = fullContent.getString("key_data");
					if (requestStatus) {
						try {
							fragment.handleCacheResponse(serviceData);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					return;
				// Goes on to the like handling that follows the switch.
				case 442:
					break;
				default:
					return;
				}

				// Like replies carry the grid position under "key_item_position"; -1 means none
				// was given, and updateLikeView ignores it.
				requestStatus = fullContent.getBoolean("key_status");
				serviceData = fullContent.getString("key_data");
				int position = fullContent.getInt("key_item_position", -1);
				if (requestStatus && !TextUtils.isEmpty(serviceData)) {
					try {
						int islike = 0;
						JSONObject obj = new JSONObject(serviceData);
						int errorCode = obj.getInt("error");
						String errorMsg = obj.optString("message");
						JSONObject data = obj.optJSONObject("data");
						if (data != null) {
							islike = data.optInt("iscollect");
							String likeNum = data.optString("collect");
							LogUtil.error("",
									" RenderingsMitoFragment >> Constants.Message.MSG_LIKE_PICTURE_LIST_UI >> islike : "
											+ islike + " ; errorCode : " + errorCode + "" + data.optString(""));

							// The view is updated only on error 0; any other code shows a failure
							// toast.
							if (errorCode == 0) {
								fragment.updateLikeView(position, islike, likeNum);
							} else {
								ToastUtil.show(fragment.getActivity(), "主人，喜欢失败了，稍后再试试吧！");
							}
						}
					} catch (Exception e) {
						LogUtil.error("", "", e);
					}
				}
			}
		}
	}

	/**
	 * Updates the like icon and count in place for one cell instead of redrawing the whole grid,
	 * and only when that cell is on screen.
	 */
	private void updateLikeView(int position, int like, String likeNum) {
		LogUtil.error("", "updateListItemViewForLike >> position : " + position + " ; like : " + like);
		if (position != -1) {
			int first = gridView.getFirstVisiblePosition();
			int last = gridView.getLastVisiblePosition();

			LogUtil.error("", "updateListItemViewForLike >> firstVisiblePosition : " + first
					+ " ; lastVisiblePosition : " + last);
			if (position >= first && position <= last) {
				// Child indexes count from the first visible cell, e.g. first = 4 and position = 6
				// gives child 2.
				View view = gridView.getChildAt(position - first);
				LogUtil.error("", "updateListItemViewForLike >> view : " + view + " ; view.getTag() instanceof RenderingsMitoAdapter.Holder : " + (view.getTag() instanceof RenderingsMitoAdapter.RenderingsMitoHolder));
				if (view.getTag() instanceof RenderingsMitoAdapter.RenderingsMitoHolder) {
					RenderingsMitoAdapter.RenderingsMitoHolder holder = (RenderingsMitoAdapter.RenderingsMitoHolder) view
							.getTag();

					LogUtil.error("", "updateListItemViewForLike >> holder : " + holder);
					RenderingsMitoBean item = (RenderingsMitoBean) gridView.getItemAtPosition(position);
					if (item != null) {
						// Updates the stored liked state so the adapter shows it when the cell is
						// bound again.
						items.get(position).liked = like;
						LogUtil.error("", "updateListItemViewForLike >> item : " + item + " ; likeNum : " + likeNum + " ; item.like : " + item.liked + " ; title : " + item.title);
						if (like == 1) {
							final Resources res = getResources();
							Drawable drawable = res.getDrawable(R.drawable.course_flag_collect);
							Drawable likeIcon = res.getDrawable(R.drawable.btn_like_pic_already);
							// The liked icon is sized to the plain icon's bounds so both states
							// take up the same space beside the count.
							likeIcon.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							holder.likeCount.setCompoundDrawables(likeIcon, null, null, null);
							holder.likeCount.setText(String.valueOf(likeNum));
						} else {
							final Resources res = getResources();
							holder.likeCount.setText(String.valueOf(likeNum));
							Drawable likeIcon = res.getDrawable(R.drawable.course_flag_collect);
							likeIcon.setBounds(0, 0, likeIcon.getMinimumWidth(), likeIcon.getMinimumHeight());
							holder.likeCount.setCompoundDrawables(likeIcon, null, null, null);
						}
					}
				}
			}
		}
	}
}
