/*
 * Shows a paged grid of pictures and four filter tabs, with every server request sent as a
 * numbered message through a bound message service. Replies come back to UiHandler, which sends
 * each reply code to the right method. Picture pages are parsed into picList, which is shared with
 * the adapter. The filter configuration is cached in preferences and parsed into galleryMap. Each
 * popup selection updates the tab labels and selectedTagMap, then reloads from page one. The page
 * number, the refreshing flag and the loading and no-network views are shared by the request path
 * and the reply path, so both must keep them consistent.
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
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.fragment.BaseMessageFragment;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.common.util.ApiParams;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.galaxy.common.view.DrawableCenterTextView;
import com.lanlatra.galaxy.common.view.RightDrawableCenterRadioButton;
import com.lanlatra.galaxy.picture.activity.BigPicActivity;
import com.lanlatra.galaxy.picture.activity.PicTabFilterPopup;
import com.lanlatra.galaxy.picture.adapter.RenderingsMitoAdapter;
import com.lanlatra.galaxy.picture.bean.PictureExtra;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own grid click, tab change and popup listener; checking a tab opens the popup, and
 * the popup reports back through onFilterSelected and onPopupDismissed.
 */
public class RenderingsMitoFragment extends BaseMessageFragment implements AdapterView.OnItemClickListener,
		RadioGroup.OnCheckedChangeListener, PicTabFilterPopup.FilterCallback {
	/**
	 * Request code for the big picture activity started in onItemClick.
	 */
	private static final int REQUEST_BIG_PIC = 2;

	private static final String TAG = RenderingsMitoFragment.class.getCanonicalName();

	/**
	 * Reply codes registered through the service connection and unregistered with the same array
	 * in onDestroy; UiHandler has a case for each of them.
	 */
	private static final int[] MESSAGE_CODES = new int[] {105, 267, 440, 442};

	/**
	 * One list instance shared by reference with the adapter and handed to the big picture
	 * activity, so every change to it is followed by notifyDataSetChanged.
	 */
	private final    ArrayList<RenderingsMitoBean>     picList             = new ArrayList<RenderingsMitoBean>();
	private ServiceConnection                           serviceConnection = new FragmentMessengerConnection(TAG,MESSAGE_CODES);

	private PtrClassicFrameLayout                       ptrFrame;
	private PicTabFilterPopup                           filterPopup;
	private GridViewWithHeaderAndFooter                 gridView;
	private RightDrawableCenterRadioButton              spaceTab;
	private RightDrawableCenterRadioButton              styleTab;
	private RightDrawableCenterRadioButton              partTab;
	private RightDrawableCenterRadioButton              colorTab;
	private RadioGroup                                  tabGroup;
	private ViewStub                                    loadingStub;
	private View                                        loadingView;
	private ProgressBar                                 loadingBar;

	private ViewStub                                    noNetStub;
	private View                                        noNetView;
	private DrawableCenterTextView                      refreshButton;

	private LoadMoreGridViewContainer loadMoreContainer;
	private RenderingsMitoAdapter adapter;
	/**
	 * One-based page number; it is raised before a load-more request and lowered again when that
	 * request fails, so the next load-more asks for the same page.
	 */
	private int                                         page;

	private String                                      noMessageText;
	private String                                      noMorePicText;
	private String                                      galleryId;
	private String                                      tagId;
	private LinearLayout                                emptyView;
	private TextView                                    bigPicText;
	private String                                      cachedConfig;
	/**
	 * Set by refreshList so that the next successful page reply replaces picList instead of
	 * appending to it.
	 */
	private boolean                                     refreshing;
	private boolean                                     initialized;
	/**
	 * True while no parsed filter configuration exists; onFilterSelected then requests the
	 * configuration instead of filtering.
	 */
	private boolean                                     hasConfigError;
	/**
	 * Limits re-requests after error replies for the configuration to three over the fragment's
	 * life.
	 */
	private int retryCount = 0;
	/**
	 * Maps a gallery name to a PictureExtra whose key is the gallery id and whose extras map tag
	 * names to tag ids.
	 */
	private HashMap<String,PictureExtra> galleryMap = new HashMap<String,PictureExtra>();
	/**
	 * Gallery id to selected tag id, so each gallery holds at most one selected tag.
	 */
	private HashMap<String,String> selectedTagMap = new HashMap<String,String>();

	private UiHandler                                   handler;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new RenderingsMitoAdapter(getActivity(),picList);
		noMessageText = getResources().getString(R.string.nomessage);
		noMorePicText = getResources().getString(R.string.no_more_pic);
		galleryId = "6";
		page = 1;
		tagId = "0";
		initialized = false;
		refreshing = false;
		// The default "error" is what marks a missing cache and sets hasConfigError below.
		cachedConfig = PreferenceHelper.getInstance().getString2("","error");
		LogUtil.error("",""+cachedConfig);
		// Cleared before parsing so that entries from an earlier parse do not survive.
		galleryMap.clear();
		hasConfigError = "error".equals(cachedConfig);
		if(!hasConfigError){
			parseFilters(cachedConfig);
		}
		// The handler must exist before replyTo wraps it, and binding comes last so that no reply
		// can arrive before a Messenger is there to receive it.
		handler = new UiHandler(this);
		replyTo = new Messenger(handler);
		bindMessageService(getActivity(), serviceConnection);
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_rendering_mito_layout, null);
		initViews(rootView);
		return rootView;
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
		unregisterAndUnbind(getActivity(),this.serviceConnection,TAG, MESSAGE_CODES);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions past the list, such as grid footer cells, are ignored.
		if(picList != null && position < picList.size()){
			Intent intent = new Intent(getActivity().getApplication(), BigPicActivity.class);
			intent.putExtra("",picList.get(position).picId);
			intent.putExtra("key_pic_galler_id",galleryId);
			intent.putExtra("key_pic-tag_id",tagId);
			intent.putExtra("key_pic_page",page);
			// The whole list and the current page go along so the viewer can continue from the
			// tapped item.
			intent.putParcelableArrayListExtra("",picList);
			intent.putExtra("key_item_position",position);
			startActivityForResult(intent, REQUEST_BIG_PIC);
		}

	}

	/**
	 * Sends the configuration request only while hasConfigError is set; otherwise it does nothing.
	 */
	public void fetchFilterConfig(){
		Bundle data = null;
		if(hasConfigError){
			data = new Bundle();
			data.putString("key_params", ApiParams.toQueryString(ApiParams.buildGalleryBrand()));
			sendMessage(267,data);
		}
	}

	private void initViews(View contentView) {
		loadMoreContainer = (LoadMoreGridViewContainer) contentView.findViewById(R.id.fragment_renderings_grid_container);

		loadMoreContainer.useDefaultFooter();

		// Load-more moves to the next page before requesting it; the reply paths undo the
		// increment on failure.
		loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {

			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				page ++;
				requestPage();
			}
		});
		filterPopup = new PicTabFilterPopup(getActivity());
		filterPopup.setFilterCallback(this);
		gridView = (GridViewWithHeaderAndFooter) contentView.findViewById(R.id.fragment_renderings_grid);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		spaceTab = (RightDrawableCenterRadioButton) contentView.findViewById(R.id.tv_pic_tab_space);
		styleTab = (RightDrawableCenterRadioButton) contentView.findViewById(R.id.tv_pic_tab_style);
		partTab = (RightDrawableCenterRadioButton) contentView.findViewById(R.id.tv_pic_tab_part);
		colorTab = (RightDrawableCenterRadioButton) contentView.findViewById(R.id.tv_pic_tab_color);
		tabGroup = (RadioGroup) contentView.findViewById(R.id.rg_pic_tab);
		tabGroup.setOnCheckedChangeListener(this);
		loadingStub = (ViewStub) contentView.findViewById(R.id.loading_view_stub);
		noNetStub = (ViewStub) contentView.findViewById(R.id.no_net_stub);
		emptyView = (LinearLayout) contentView.findViewById(R.id.bic_pic_empty_view);
		bigPicText = (TextView) contentView.findViewById(R.id.tv_big_pic);
		ptrFrame = (PtrClassicFrameLayout) contentView.findViewById(R.id.rotate_header_frame_frg_xiaogu_pic);
		// Pull-to-refresh resets to page one; the header is closed at once instead of waiting for
		// the reply, and parseListJson closes it again when a refreshing reply succeeds.
		ptrFrame.setLastUpdateTimeRelateObject(this);
		ptrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				refreshList();
				ptrFrame.refreshComplete();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull is allowed only when the grid is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, gridView, header);
			}
		});
		ptrFrame.setResistance(1.7f);
		ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		ptrFrame.setDurationToClose(200);
		ptrFrame.setDurationToCloseHeader(1000);
		// With pull-to-refresh off, the refresh starts when the user releases past the threshold
		// rather than while still pulling.
		ptrFrame.setPullToRefresh(false);
		ptrFrame.setKeepHeaderWhenRefresh(true);
		// The loading view covers the screen until the first page reply calls hideLoading.
		showLoading();
	}

	/**
	 * Expects {"data":[{"galleryId","galleryName","tags":[{"tagId","tagName"}]}]}; the first
	 * JSONException stops parsing and keeps the galleries already added.
	 */
	private void parseFilters(String response){
		try {
			JSONObject data = new JSONObject(response);
			JSONArray arrays = data.getJSONArray("data");
			for(int i = 0;i<arrays.length();i++){
				PictureExtra extra = new PictureExtra();
				JSONObject temp = arrays.getJSONObject(i);
				String galleryId = temp.getString("galleryId");
				String galleryName = temp.getString("galleryName");
				extra.key = galleryId;
				HashMap<String, String> hashMap = new HashMap<String, String>();
				JSONArray tags = temp.getJSONArray("tags");
				for (int j = 0; j < tags.length(); j++) {
					JSONObject tag = tags.getJSONObject(j);
					String tagId = tag.getString("tagId");
					// Keyed by tag name because the popup reports names; a repeated name in one
					// gallery keeps the last id.
					hashMap.put(tag.getString("tagName"),tagId);
				}
				extra.extras = hashMap;
				// Keyed by name for the same reason; a repeated gallery name replaces the earlier
				// entry.
				galleryMap.put(galleryName,extra);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void refreshList(){
		page = 1;
		refreshing = true;
		requestPage();
	}

	/**
	 * Without a network it shows the retry view and stops; otherwise it requests the current page
	 * with ten items per page, the size that parseListJson compares against.
	 */
	private void requestPage(){
		if (!ConnectivityUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
			showNoNetView();
			hideLoading();
		} else {
			Bundle data = new Bundle();
			String sessionCode = GalaxyAppliaction.getInstance().getSessionCode();
			data.putString("key_params", ApiParams.toQueryString(ApiParams.buildImageCollectList(String.valueOf(page),
					String.valueOf(10), sessionCode)));
			sendMessage(440,data);
			hideNoNetView();
		}
	}

	private void showNoNetView(){
		if(noNetView == null){
			// Each stub can be inflated only once, so the inflated view is kept and reused.
			noNetView = noNetStub.inflate();
		}
		// The retry listener is attached once; it shows the loading view and requests the same
		// page again.
		if(refreshButton == null){
			refreshButton = (DrawableCenterTextView) noNetView.findViewById(R.id.refresh);
			refreshButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showLoading();
					requestPage();
				}
			});
		}
		noNetView.setVisibility(View.VISIBLE);

	}

	private void hideNoNetView(){
		if(noNetView != null && noNetView.getVisibility() == View.VISIBLE){
			noNetView.setVisibility(View.GONE);
		}
	}

	private void showLoading(){
		if(loadingView == null){
			loadingView = loadingStub.inflate();
		}
		if(loadingBar == null){
			loadingBar = (ProgressBar) loadingView.findViewById(R.id.rotate_loading);
		}
		loadingView.setVisibility(View.VISIBLE);
	}

	private void hideLoading(){
		// a pull refresh's request ends here, whatever its answer, so the pull ends too
		refreshing = false;
		// The loading view is hidden only after showLoading has inflated it and looked up its bar.
		if(loadingBar != null && loadingBar.getVisibility() == View.VISIBLE){
			loadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * The list is cleared before the request, so results from the old filter never mix with the
	 * new ones.
	 */
	public void refreshWithIds(String galleryId, String tagId){
		LogUtil.error("","notifyListViewChanged >> bigId : " + galleryId + " ;smellId : " + tagId);
		showLoading();
		page = 1;
		this.galleryId = galleryId;
		this.tagId = tagId;
		picList.clear();
		adapter.notifyDataSetChanged();
		requestPage();
	}

	/**
	 *UI 刷新
	 * @param content
	 */
	public final void parseListJson(String content) {
		// Parses a page reply into beans and merges them into picList, then updates the load-more
		// footer and the empty view; hideLoading runs on every return path except a rethrown
		// Throwable.
		LogUtil.error("", "MeituLikeFragment  >> paseJson >> content : " + content);
		try {
			ArrayList<RenderingsMitoBean> list = new ArrayList<RenderingsMitoBean>();
			JSONObject response = new JSONObject(content);
			int error = response.getInt("error");
			// A non-zero error on page one shows the empty view; on a later page it rolls page
			// back so the next load-more retries it.
			if (error != 0){
				if(gridView != null){
					if (page == 1) {
						gridView.setEmptyView(emptyView);
					} else {
						page--;
					}
					loadMoreContainer.loadMoreError(0, getString(R.string.no_aq_pic));
				}
				hideLoading();
				return;
			}
			JSONObject data = response.optJSONObject("data");
			if (data != null) {
				String totalCount = data.optString("totalCount");
				JSONArray jsonArray = data.optJSONArray("list");
				// A missing "list" counts as zero items.
				int len = jsonArray == null ? 0 : jsonArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject result = jsonArray.getJSONObject(i);
					String picId = result.getString("");
					String title = result.getString("title");
					String url = result.getString("url");
					String collected = result.getString("collected");
					int isCollect = result.optInt("iscollect");
					// Tag names are joined with a "# " prefix, so tags A and B give "# A# B".
					JSONArray array = result.getJSONArray("tag");
					StringBuilder builder = new StringBuilder();
					for (int j = 0;j<array.length();j++){
						JSONObject temp = array.getJSONObject(j);
						String name = temp.getString("name");
						builder.append("# ").append(name);
					}

					RenderingsMitoBean item = new RenderingsMitoBean();
					item.picId = picId;
					item.title = title;
					item.url = url;
					item.tags = builder.toString();
					item.liked = isCollect;
					item.likeCount = collected;
					item.seenCount = (int) (Math.random() * 500) + 500;
					list.add(item);
				}
				// A refresh replaces the list and clears the flag before adding the new items.
				if (refreshing) {
					picList.clear();
					adapter.notifyDataSetChanged();
					refreshing = false;
					picList.addAll(list);
					adapter.notifyDataSetChanged();
					ptrFrame.refreshComplete();
				} else if(list.size() == 10){
					picList.addAll(list);
					adapter.notifyDataSetChanged();
				} else {
					picList.addAll(list);
					adapter.notifyDataSetChanged();
					if(picList.isEmpty()){
						gridView.setEmptyView(emptyView);
					}
				}
				// With totalCount 25 and 20 items shown, more can load; with 25 of 25 shown, the
				// footer reports no more; a missing or zero total is treated as an error. A
				// non-numeric total throws NumberFormatException, which the Throwable catch
				// rethrows.
				if (!TextUtils.isEmpty(totalCount) && Integer.valueOf(totalCount) > adapter.getCount()) {
					loadMoreContainer.loadMoreFinish(false, noMessageText, true, noMorePicText);
				} else if(!TextUtils.isEmpty(totalCount) && Integer.valueOf(totalCount) > 0){
					loadMoreContainer.loadMoreFinish(false, noMessageText, false, noMorePicText);
				} else {
					if (page == 1) {
						gridView.setEmptyView(emptyView);
					}
					loadMoreContainer.loadMoreError(0, getString(R.string.no_aq_pic));
				}
			} else {
				// no "data" object: show the empty view and hide the loading view
				gridView.setEmptyView(emptyView);
				hideLoading();
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			gridView.setEmptyView(emptyView);
		} catch (Throwable e) {
			gridView.setEmptyView(emptyView);
			throw e;
		}
		hideLoading();
	}


	/**
	 * Each tab opens the popup for its category, anchored on the tab group; clearCheck reports id
	 * -1, which matches no case.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (group != null) {
			switch (checkedId) {
				case R.id.tv_pic_tab_space:
					filterPopup.showFilter(tabGroup, PicTabFilterPopup.TYPE_SPACE);
					break;
				case R.id.tv_pic_tab_style:
					filterPopup.showFilter(tabGroup, PicTabFilterPopup.TYPE_STYLE);
					break;
				case R.id.tv_pic_tab_part:
					filterPopup.showFilter(tabGroup, PicTabFilterPopup.TYPE_PART);
					break;
				case R.id.tv_pic_tab_color:
					filterPopup.showFilter(tabGroup, PicTabFilterPopup.TYPE_COLOR);
					break;
			}
		}
	}

	/**
	 * Relabels the tab, records or removes the gallery's tag in selectedTagMap, joins all selected
	 * tag ids and reloads from page one.
	 */
	@Override
	public void onFilterSelected(String galleryName, String tagName) {
		LogUtil.error("","galleryname---->"+galleryName);
		if (galleryName == null && tagName == null) {
			return;
		}
		// An empty tag or "All" resets the tab to its category name; the color gallery name is
		// matched by color_system but labelled with color.
		if (TextUtils.isEmpty(tagName) || getResources().getString(R.string.all).equals(tagName)) {
			if (getResources().getString(R.string.space).equals(galleryName)) {
				spaceTab.setText(getResources().getString(R.string.space));
			} else if (getResources().getString(R.string.part).equals(galleryName)) {
				partTab.setText(getResources().getString(R.string.part));
			} else if (getResources().getString(R.string.style).equals(galleryName)) {
				styleTab.setText(getResources().getString(R.string.style));
			} else if (getResources().getString(R.string.color_system).equals(galleryName)) {
				colorTab.setText(getResources().getString(R.string.color));
			}
	    }else {
			if (getResources().getString(R.string.space).equals(galleryName)) {
				spaceTab.setText(tagName);
			} else if (getResources().getString(R.string.part).equals(galleryName)) {
				partTab.setText(tagName);
			} else if (getResources().getString(R.string.style).equals(galleryName)) {
				styleTab.setText(tagName);
			} else if (getResources().getString(R.string.color_system).equals(galleryName)) {
				colorTab.setText(tagName);
			}
		}
		String tag;
		String gallery = null;
		if(!hasConfigError){
			// Expects galleryName to be one of the names parsed into galleryMap.
			PictureExtra extra = galleryMap.get(galleryName);
			String keyGallery = extra.key;
			String valueTag = extra.extras.get(tagName);
			LogUtil.error("", "" + keyGallery + "" + valueTag);
			// A known tag replaces that gallery's selection; "All" removes it, and only then is
			// the gallery id passed on.
			if (valueTag != null) {
				selectedTagMap.put(keyGallery.trim(), valueTag);
			} else if (keyGallery != null && selectedTagMap.containsKey(keyGallery.trim())) {
				selectedTagMap.remove(keyGallery.trim());
				gallery = keyGallery;
			}
			// Joins the selected tag ids in HashMap order, so {"3":"12","5":"40"} gives "12,40" or
			// "40,12".
			Iterator<String> tagIt = selectedTagMap.keySet().iterator();
			StringBuilder builder = new StringBuilder("");
			while (tagIt.hasNext()) {
				String key = tagIt.next().trim();
				String value = selectedTagMap.get(key);
				if (value != null) {
					builder.append(value);
					if (tagIt.hasNext()) {
						builder.append(",");
					}
				}
			}
			tag = builder.toString();

			LogUtil.error("","tagId------>;"+tag+"galleryId----->;"+gallery);
			// gallery stays null unless this call removed a gallery's selection.
			refreshWithIds(gallery, tag);
		}else{
			// Without a configuration there is nothing to map names to ids, so it requests one and
			// tells the user.
			fetchFilterConfig();
			ToastUtil.show(getActivity(),getString(R.string.no_acq_tab));
		}
		if(filterPopup.isShowing()){
			filterPopup.dismiss();
		}
	}


	@Override
	public void onPopupDismissed() {
		// Clearing the check lets the same tab fire onCheckedChanged again the next time it is
		// tapped.
		tabGroup.clearCheck();
		if(filterPopup.isShowing()){
			filterPopup.dismiss();
		}
	}

	/**
	 * Reads the stored configuration back and parses it into galleryMap without clearing it, so
	 * repeated names overwrite their earlier entries.
	 */
	private void reloadCachedConfig() throws JSONException {
		String config = PreferenceHelper.getInstance().getString2("","error");
		hasConfigError = ("error".equals(config.trim()));
		parseFilters(config);
	}

	/**
	 * An error reply is retried while retryCount is 0, 1 or 2, so the fourth error reply is
	 * dropped; a success is stored first and then reparsed through reloadCachedConfig.
	 */
	private void handleConfigResponse(String content) throws JSONException {

		JSONObject switchConfigs = new JSONObject(content);
		int error = switchConfigs.getInt("error");
		if (error != 0) {
			if(retryCount < 3){
				retryCount ++;
				Bundle data = new Bundle();
				data.putString("key_params", ApiParams.toQueryString(ApiParams.buildGalleryBrand()));
				sendMessage(267,data);
			}
		}else{
			PreferenceHelper.getInstance().putValue("",content);
			reloadCachedConfig();
		}
	}

	/**
	 * 用于页面更新
	 * @param position
	 */
	private void updateLikeView(int position,int like,String likeText) {
		// Repaints the like count and icon of one grid cell after a like reply, and writes the new
		// state into picList only for a visible cell.
		LogUtil.error("","updateListItemViewForLike >> position : " + position + " ; like : " + like);
		// -1 is the handler's default when the reply carries no position.
		if (position == -1) {
			return;
		}

		int firstVisibleItem = gridView.getFirstVisiblePosition();
		int lastVisibleItem = gridView.getLastVisiblePosition();

		LogUtil.error("","updateListItemViewForLike >> firstVisiblePosition : " + firstVisibleItem + " ; lastVisiblePosition : " + lastVisibleItem);

		if (position >= firstVisibleItem && position <= lastVisibleItem) {
			// Children are indexed from the first visible cell, so position 12 with the first
			// visible cell at 10 is child 2.
			View view = gridView.getChildAt(position - firstVisibleItem);
			LogUtil.error("","updateListItemViewForLike >> view : " + view + " ; view.getTag() instanceof RenderingsMitoAdapter.Holder : " + (view.getTag() instanceof RenderingsMitoAdapter.RenderingsMitoHolder) );
			if (view.getTag() instanceof RenderingsMitoAdapter.RenderingsMitoHolder) {
				RenderingsMitoAdapter.RenderingsMitoHolder holder = (RenderingsMitoAdapter.RenderingsMitoHolder) view.getTag();
				LogUtil.error("","updateListItemViewForLike >> holder : " + holder);
				RenderingsMitoBean item = (RenderingsMitoBean) gridView.getItemAtPosition(position);
				if (item != null) {
					picList.get(position).liked = like;
					LogUtil.error("","updateListItemViewForLike >> item : " + item + " ; likeNum : " + likeText + " ; item.like : " + item.liked+" ; title : "+item.title);
					if (like == 1) {
						// 已喜欢
						Resources resources = getResources();
						Drawable draw1 = resources.getDrawable(R.drawable.course_flag_collect);
						Drawable draw3 = resources.getDrawable(R.drawable.btn_like_pic_already);
						// The liked icon gets the unliked icon's minimum size, so both states take
						// the same space.
						draw3.setBounds(0, 0, draw1.getMinimumWidth(), draw1.getMinimumHeight());
						holder.likeCount.setCompoundDrawables(draw3, null, null, null);
						holder.likeCount.setText(String.valueOf(likeText));
					} else {
						Resources resources = getResources();
						holder.likeCount.setText(String.valueOf(likeText));
						// 未喜欢
						Drawable draw = resources.getDrawable(R.drawable.course_flag_collect);
						draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
						holder.likeCount.setCompoundDrawables(draw, null, null, null);
					}
				}
			}
		}
	}

	/**
	 * Holds the fragment weakly so that queued messages do not keep it alive; messages that arrive
	 * after it is collected are ignored.
	 */
	private static final class UiHandler extends Handler {


		private final WeakReference<RenderingsMitoFragment> activityRef;

		public UiHandler(RenderingsMitoFragment activity) {
			activityRef = new WeakReference<RenderingsMitoFragment>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			RenderingsMitoFragment activity = activityRef.get();
			if (activity != null) {
				Bundle bundle = msg.getData();
				switch (msg.what) {
					case 267:
						// Only a successful reply is parsed; a JSONException is logged and the
						// configuration stays as it was.
						boolean status = bundle.getBoolean("key_status");
						String content = bundle.getString("key_data");
						if (status) {
							try {
								activity.handleConfigResponse(content);
							} catch (JSONException e) {
								LogUtil.error("","",e);
							}
						}

						break;
					case 440:
						// On failure, page one shows the empty view and a later page is rolled
						// back before the footer shows the error.
						boolean state = bundle.getBoolean("key_status");
						String value = bundle.getString("key_data");
						LogUtil.error("TAG",value+"");
						if (state) {
							activity.parseListJson(value);
						} else {

							if(activity.page == 1){
								activity.gridView.setEmptyView(activity.emptyView);
								activity.loadMoreContainer.loadMoreError(0, activity.getString(R.string.no_aq_pic));
							} else {
								activity.page--;
							}
							activity.loadMoreContainer.loadMoreError(0, activity.getString(R.string.no_aq_pic));
							activity.hideLoading();
						}
						break;
					case 105:
						// Sends a new request for the current page.
						activity.requestPage();
						break;
					case 442:
						// A like reply carries the grid position it belongs to; the cell is
						// updated only when the error code is 0, and otherwise the user sees a
						// failure toast.
						boolean success = bundle.getBoolean("key_status");
						String result = bundle.getString("key_data");
						int position = bundle.getInt("key_item_position",-1);
						if (success && !TextUtils.isEmpty(result)) {
							try {
								JSONObject object = new JSONObject(result);
								int error = object.getInt("error");
								int islike = 0;
								object.optString("message");
								JSONObject data = object.optJSONObject("data");
								if(data != null ){
									islike = data.optInt("iscollect");
									String like = data.optString("collect");
									LogUtil.error(""," RenderingsMitoFragment >> Constants.Message.MSG_LIKE_PICTURE_LIST_UI >> islike : " + islike
											+ " ; errorCode : " + error + ""+data.optString(""));
									if(error == 0 ){
										activity.updateLikeView(position,islike,like);
									} else {
										ToastUtil.show(activity.getActivity(),"主人，喜欢失败了，稍后再试试吧！");
									}
								}
							} catch (Exception e) {
								LogUtil.error("","",e);
							}
						}
					default:
						break;
				}
			}
		}
	}
}
