/*
 * A fragment that shows a paged list of special topics, fetched through a bound message service
 * instead of direct network calls. onCreate binds the service with a Messenger wrapping
 * FragmentHandler; loadData sends request 439 for the current page, and the handler routes the
 * reply to parseJson, which fills the list shared with RenderingsTopicAdapter. Pull-to-refresh
 * resets the page to 1 and replaces the list, while load-more advances the page and appends.
 * Replies to code 441 update the like icon and count of one visible row, and code 105 simply
 * triggers loadData.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.fragment.BaseMessageFragment;
import com.lanlatra.galaxy.common.util.ApiParams;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.galaxy.common.view.DrawableCenterTextView;
import com.lanlatra.galaxy.picture.adapter.RenderingsTopicAdapter;
import com.lanlatra.galaxy.picture.activity.PicSpecialDetailActivity;
import com.lanlatra.galaxy.picture.bean.SpecialTopicBean;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.ToastUtil;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialTopicFragment2 extends BaseMessageFragment implements AdapterView.OnItemClickListener {

	/**
	 * Codes this fragment registers for; the same array goes to the connection and to
	 * unregisterAndUnbind, and each one has a case in FragmentHandler.
	 */
	private static final int[] MESSAGE_CODES = { 105, 439, 441 };

	private static final String TAG = SpecialTopicFragment2.class.getCanonicalName();

	private static final int REQUEST_DETAIL = 0x2;

	private ServiceConnection serviceConnection = new FragmentMessengerConnection(TAG, MESSAGE_CODES);

	private FragmentHandler handler;

	/**
	 * Page number sent with a fixed page size of 10; it is 0 until refreshData sets it to 1 or
	 * onLoadMore increments it.
	 */
	private int page;

	private ListView listView;

	private LoadMoreListViewContainer loadMoreContainer;

	private RenderingsTopicAdapter adapter;

	/**
	 * The adapter reads this same list, so it is only changed in place and followed by
	 * notifyDataSetChanged.
	 */
	private final ArrayList<SpecialTopicBean> items = new ArrayList<SpecialTopicBean>();

	/**
	 * Set by refreshData so that parseJson replaces the list instead of appending to it, then
	 * cleared once the replacement is done.
	 */
	private boolean refreshing;

	 private LinearLayout emptyView;

	 private TextView emptyText;

	private int lastLoadedCount;

	private String noMoreText;

	private String noMoreHint;

	private ViewStub loadingViewStub;

	private View loadingView;

	private ProgressBar loadingProgress;

	private ViewStub noNetViewStub;

	private View noNetView;

	private DrawableCenterTextView retryButton;

	private PtrClassicFrameLayout ptrFrame;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		noMoreText = getResources().getString(R.string.no_more);
		noMoreHint = getResources().getString(R.string.no_more);
		// The handler must exist before the Messenger wraps it, and replyTo must be set before
		// binding so that replies reach this fragment.
		handler = new FragmentHandler(this);
		replyTo = new Messenger(handler);
		bindMessageService(getActivity(), serviceConnection);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterAndUnbind(getActivity(), serviceConnection, TAG, MESSAGE_CODES);
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_renderings_special_topic_layout, null);
		initViews(rootView);
		return rootView;
	}

	private void initViews(View rootView) {
		loadingViewStub = (ViewStub) rootView.findViewById(R.id.loading_view_stub);
		noNetViewStub = (ViewStub) rootView.findViewById(R.id.special_no_net_stub);
		showLoading();
		emptyView = (LinearLayout) rootView.findViewById(R.id.special_pic_empty_view);
		emptyText = (TextView) rootView.findViewById(R.id.tv_sp_pic);
		loadMoreContainer = (LoadMoreListViewContainer) rootView.findViewById(R.id.fragment_renderings_list_container);
		loadMoreContainer.useDefaultFooter();
		loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// The page is advanced before the request and is not rolled back if the request
				// fails.
				page++;
				loadData();
			}
		});

		// Starts the footer as not empty with more to load, so that reaching the end of the list
		// can fire onLoadMore.
		loadMoreContainer.loadMoreFinish(false, true);
		listView = (ListView) rootView.findViewById(R.id.fragment_renderings_list);
		adapter = new RenderingsTopicAdapter(getActivity(), items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		ptrFrame = (PtrClassicFrameLayout) rootView.findViewById(R.id.rotate_header_frame_frg_special_pic);
		ptrFrame.setLastUpdateTimeRelateObject(this);
		ptrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Refresh may start only when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				refreshData();
				// The request is asynchronous, so the header closes right away rather than waiting
				// for the reply.
				ptrFrame.refreshComplete();
			}
		});
		// A pull of 1.2 times the header height is needed to trigger; with pull-to-refresh off,
		// the refresh starts on release instead of while pulling.
		ptrFrame.setResistance(1.7f);
		ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		ptrFrame.setDurationToClose(200);
		ptrFrame.setDurationToCloseHeader(1000);
		ptrFrame.setPullToRefresh(false);
	}

	protected void refreshData() {
		// Re-enables load-more, which an earlier final page may have switched off, before asking
		// for page 1 again.
		loadMoreContainer.loadMoreFinish(false, true);
		page = 1;
		refreshing = true;
		loadData();

	}

	public void requestSpecialList() {
		Bundle params = new Bundle();
		String sessionCode = GalaxyAppliaction.getInstance().getSessionCode();
		// Page size 10 matches the 10 that parseJson compares a full page against.
		params.putString("key_params", ApiParams.toQueryString(ApiParams.buildAlbumCollectList(String.valueOf(page), String.valueOf(10), sessionCode)));
		sendMessage(439, params);
	}

	private void loadData() {
		// Without a network no request is sent, so the loading view is hidden here; with one, it
		// stays until the reply handler hides it.
		if (!ConnectivityUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
			showNoNet();
			hideLoading();
		} else {
			requestSpecialList();
			hideNoNet();
		}
	}

	private void showNoNet() {
		if (noNetView == null) {
			// A ViewStub can be inflated only once, hence the null checks that keep the inflated
			// view and its button.
			noNetView = noNetViewStub.inflate();
		}
		if (retryButton == null) {
			retryButton = (DrawableCenterTextView) noNetView.findViewById(R.id.refresh);
			retryButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Retrying reloads the current page, whatever it was when the network check
					// failed.
					showLoading();
					loadData();
				}
			});
		}
		noNetView.setVisibility(View.VISIBLE);
	}

	private void hideNoNet() {
		if (noNetView != null && noNetView.getVisibility() == View.VISIBLE) {
			noNetView.setVisibility(View.GONE);
		}
	}

	private void showLoading() {
		if (loadingView == null) {
			// Inflated lazily on first use; initViews calls this before the list is set up, so the
			// spinner shows during the first load.
			loadingView = loadingViewStub.inflate();
		}
		if (loadingProgress == null) {
			loadingProgress = (ProgressBar) loadingView.findViewById(R.id.rotate_loading);
		}
		loadingView.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		if (loadingProgress != null && loadingProgress.getVisibility() == View.VISIBLE) {
			loadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * Holds the fragment weakly so that a reply arriving after the fragment is gone is dropped
	 * instead of keeping it alive.
	 */
	private static final class FragmentHandler extends Handler {

		private final WeakReference<SpecialTopicFragment2> fragmentRef;

		public FragmentHandler(SpecialTopicFragment2 fragment) {
			fragmentRef = new WeakReference<SpecialTopicFragment2>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			SpecialTopicFragment2 fragment = fragmentRef.get();
			if (fragment != null) {
				String data;
				boolean status;
				Bundle bundle = msg.getData();
				switch (msg.what) {
				case 105:
					fragment.loadData();
					break;
				case 441: {
					// A like reply is used only when the status is true and the data is non-empty;
					// otherwise it is ignored silently.
					status = bundle.getBoolean("key_status");
					data = bundle.getString("key_data");
					if (status && !TextUtils.isEmpty(data)) {
						try {
							JSONObject result = new JSONObject(data);
							int errorCode = result.getInt("error");
							result.optString("message");
							// The default of -1 makes updateLikeView do nothing when the reply
							// carries no row position.
							int position = bundle.getInt("key_item_position", -1);
							JSONObject data2 = result.optJSONObject("data");
							if (data2 != null) {
								int islike = data2.optInt("iscollect");
								LogUtil.error("yi", " SpecialTopicFragment >> Constants.Message.MSG_LIKE_SPECIAL >> islike : "+islike+" ; errorCode : " +errorCode + " ; id : " + data2.optString("id"));
								if (errorCode == 0) {
									// If collectCount is not numeric, the parse in updateLikeView
									// throws, and the catch below logs the exception.
									fragment.updateLikeView(position,islike);
								} else {
									ToastUtil.show(fragment.getActivity(),"主人，喜欢失败了，稍后再试试吧！");
								}
							}
						} catch (Exception e) {
							LogUtil.error("yi", "", e);
						}
					}
				}
					break;
				case 439:
					status = bundle.getBoolean("key_status");
					data = bundle.getString("key_data");
					if (status) {
						fragment.parseJson(data);
					} else {
						// A failed first page shows the empty view; a failed later page ends
						// load-more with no more to load.
						if (fragment.page == 1) {
							fragment.listView.setEmptyView(fragment.emptyView);
							fragment.hideLoading();
						} else {
							fragment.loadMoreContainer.loadMoreFinish(false, fragment.noMoreText, false, fragment.noMoreHint);
						}
					}
					break;
				default:
					break;
				}
			}
		}

	}

	public void parseJson(String data) {
		LogUtil.error("yi", "SpecialLikeFragement >> paseJson >> content : " + data);
		// the empty view is only forced when parsing did not run to one of the handled returns
		boolean completed = false;
		// If info is missing, or any item lacks one of the keys read with getString or getInt,
		// control leaves without setting completed, so the finally block shows the empty view and
		// hides the loading view.
		try {
			List addData = new ArrayList();
			JSONObject result = new JSONObject(data);
			int error = result.getInt("error");
			// A non-zero error on page 1 also shows the empty view; on any page it puts the footer
			// into its error state.
			if (error != 0) {
				if (page == 1)
					listView.setEmptyView(emptyView);
				loadMoreContainer.loadMoreError(0, getString(R.string.no_aq_pic));
				hideLoading();
				completed = true;
				return;
			}
			JSONObject info = result.optJSONObject("data");
			if (info != null) {
				String total = info.optString("totalCount");
				JSONArray array = info.optJSONArray("list");
				// A missing list counts as zero items, so the refresh-or-append step below still
				// runs.
				int s = array == null ? 0 : array.length();
				for (int i = 0; i < s; i++) {
					JSONObject mObj = array.getJSONObject(i);
					String id = mObj.getString("id");
					String title = mObj.getString("title");
					String url = mObj.getString("url");
					String desc = mObj.getString("desc");
					String collectNum = mObj.getString("collected");
					int islike = mObj.getInt("iscollect");
					SpecialTopicBean mSpecialTopicBean = new SpecialTopicBean();
					mSpecialTopicBean.isCollect = islike;
					mSpecialTopicBean.id = id;
					mSpecialTopicBean.title = title;
					mSpecialTopicBean.url = url;
					mSpecialTopicBean.collectCount = collectNum;
					mSpecialTopicBean.description = desc;
					// Math.random() is in [0, 1), so the cast gives 0 to 499 and the view count
					// falls between 501 and 1000.
					mSpecialTopicBean.viewCount = 501 + (int) (Math.random() * 500);
					addData.add(mSpecialTopicBean);
				}
				if (refreshing) {
					items.clear();
					ptrFrame.refreshComplete();
					items.addAll(addData);
					adapter.notifyDataSetChanged();
					refreshing = false;
				} else {
					// Both branches append; only a short page also checks whether the whole list
					// is still empty and shows the empty view.
					if (addData.size() == 10) {
						items.addAll(addData);
						adapter.notifyDataSetChanged();
					} else {
						items.addAll(addData);
						adapter.notifyDataSetChanged();
						if (items.isEmpty())
							listView.setEmptyView(emptyView);
					}
				}
				// For example, total "25" with 20 rows shown keeps load-more on; at 25 rows it
				// stops; a total of "0" or an empty total goes to the error branch. A non-numeric
				// total throws NumberFormatException, which this catch does not take, though the
				// finally block still runs.
				if (!TextUtils.isEmpty(total) && Integer.valueOf(total) > adapter.getCount()) {
					loadMoreContainer.loadMoreFinish(false, noMoreText, true, noMoreHint);
				} else if (!TextUtils.isEmpty(total) && Integer.valueOf(total).intValue() > 0) {
					loadMoreContainer.loadMoreFinish(false, noMoreText, false, noMoreHint);
				} else {
					if (page == 1)
						listView.setEmptyView(emptyView);
					loadMoreContainer.loadMoreError(0, getString(R.string.no_aq_pic));
				}
				hideLoading();
				completed = true;
				return;
			}
		} catch (JSONException e) {
			LogUtil.error("yi", "", e);
		} finally {
			if (!completed && listView != null) {
				listView.setEmptyView(emptyView);
				hideLoading();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 点击跳转详情
		Intent intent = new Intent(getActivity(), PicSpecialDetailActivity.class);
		// The item comes from the adapter view rather than from items directly.
		SpecialTopicBean item = (SpecialTopicBean) parent.getItemAtPosition(position);
		if (item != null) {
			intent.putExtra("special_id", item.id);
			intent.putExtra("share_des", items.get(position).description);
			intent.putExtra("key_like", item.isCollect);
			// The same key that the 441 reply handler reads as the row position.
			intent.putExtra("key_item_position", position);
			// Only the in-memory bean changes; the row shows the new count when it is next bound.
			item.viewCount++;
			intent.putExtra("back_title", getResources().getString(R.string.pic_xiaoguo));
			startActivityForResult(intent, REQUEST_DETAIL);
		}
	}

	private void updateLikeView(int position, int like) {
		LogUtil.error("yi", "updateListItemViewForLike >> position : " + position + " ; like : " + like);
		// Only rows on screen are changed. For example, with first visible position 5, position 7
		// is child 2; rows off screen are left as they are.
		if (position != -1) {
			int firstVisiblePosition = listView.getFirstVisiblePosition();
			int lastVisiblePosition = listView.getLastVisiblePosition();
			LogUtil.error("yi",
			        "updateListItemViewForLike >> firstVisiblePosition : " + firstVisiblePosition + " ; lastVisiblePosition : " + lastVisiblePosition);
			if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
				View view = listView.getChildAt(position - firstVisiblePosition);
				LogUtil.error("yi",
				        "updateListItemViewForLike >> view : " + view + " ; view.getTag() instanceof RenderingsSpecialTopicAdapter.Holder : "
				                + (view.getTag() instanceof RenderingsTopicAdapter.RenderingsTopicHolder));
				if (view.getTag() instanceof RenderingsTopicAdapter.RenderingsTopicHolder) {
					RenderingsTopicAdapter.RenderingsTopicHolder holder = (RenderingsTopicAdapter.RenderingsTopicHolder) view.getTag();
					LogUtil.error("yi", "updateListItemViewForLike >> holder : " + holder);
					SpecialTopicBean item = (SpecialTopicBean) listView.getItemAtPosition(position);
					LogUtil.error("yi", "updateListItemViewForLike >> item : " + item);
					if (item != null) {
						// The bean's count leaves out this user's like, as RenderingsTopicAdapter shows
						// it. For example, "12" becomes 13 on like and stays 12 on unlike.
						int likeCount = Integer.parseInt(item.collectCount);
						if (like == 1) {
							Resources resources = getResources();
							Drawable selected = resources.getDrawable(R.drawable.btn_like_pic_already);
							Drawable unSelected = resources.getDrawable(R.drawable.iv_linggan_like);
							// The liked icon gets the unliked icon's size, so that swapping icons
							// does not resize the text row.
							selected.setBounds(0, 0, unSelected.getMinimumWidth(), unSelected.getMinimumHeight());
							holder.likeCount.setCompoundDrawables(selected, null, null, null);
							holder.likeCount.setText(String.valueOf(likeCount + 1));
						} else {
							Drawable unSelected = getResources().getDrawable(R.drawable.iv_linggan_like);
							unSelected.setBounds(0, 0, unSelected.getMinimumWidth(), unSelected.getMinimumHeight());
							holder.likeCount.setCompoundDrawables(unSelected, null, null, null);
							holder.likeCount.setText(String.valueOf(likeCount));
						}
					}
				}
			}
		}
	}

}
