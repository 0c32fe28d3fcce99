/*
 * Shows a home-renovation budget screen: a pull-to-refresh list of budget groups under a
 * wave-progress header and a row of category tabs, plus buttons to add or edit items. onCreate
 * must run first, because it creates messageHandler, wraps it in the replyTo Messenger and binds
 * the message service. Numbered codes reach BudgetHandler, which turns them into reloads, progress
 * redraws, background changes or a toast. Totals and house details are read from PreferenceHelper
 * each time a view is filled. List data always reaches the adapter through a MSG_LIST_LOADED
 * message and bindBudgetList.
 */
package com.lanlatra.galaxy.home.budget;

import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.AppConstants;
import com.lanlatra.galaxy.common.base.fragment.BaseMessageFragment;
import com.lanlatra.galaxy.common.bean.Params;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.common.util.ApiParams;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.galaxy.common.view.DrawableCenterTextView;
import com.lanlatra.galaxy.common.view.WaveView;
import com.lanlatra.galaxy.home.adapter.BudgetListAdapter;
import com.lanlatra.galaxy.home.bean.BudgetGroup;
import com.lanlatra.galaxy.home.bean.BudgetItem;
import com.lanlatra.galaxy.home.bean.BudgetTab;
import com.lanlatra.galaxy.home.citybudget.BudgetUtils;
import com.lanlatra.lib.log.LogUtil;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BudgetFragment extends BaseMessageFragment implements
		View.OnClickListener, WaveView.OnInitFinishedListener,
		BudgetListAdapter.OnListActionListener {

	/**
	 * Message code for posting a loaded list to messageHandler; it is not in BOUND_MESSAGES and is
	 * only produced inside this class.
	 */
	private static final int MSG_LIST_LOADED = 10000;

	private static final String TAG = BudgetFragment.class.getCanonicalName();

	/**
	 * Message codes handed to the service connection when binding; the same array goes to
	 * unregisterAndUnbind in onDestroy so both calls cover the same codes.
	 */
	private static final int[] BOUND_MESSAGES = { 105, 258, 255, 254, 403,
			412, 413, 126 };

	/**
	 * Static so queued messages do not keep the fragment alive; it reaches the fragment only
	 * through a WeakReference.
	 */
	private static final class BudgetHandler extends Handler {

		private final WeakReference<BudgetFragment> activityRef;

		public BudgetHandler(BudgetFragment activity) {
			super();
			this.activityRef = new WeakReference<BudgetFragment>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the fragment has been collected, the message is dropped without any action.
			BudgetFragment act = activityRef.get();
			if (act != null) {
				Bundle data = msg.getData();
				switch (msg.what) {

				// Starts the full load: loading view, local list, then either a list post or a
				// progress request.
				case 105:
					act.loadBudgetList();
					break;
				case MSG_LIST_LOADED:
					// Every MSG_LIST_LOADED this class sends carries the result of
					// BudgetUtils.loadBudgetList, which may be null; bindBudgetList handles null
					// by keeping the adapter's items.
					act.bindBudgetList((ArrayList<BudgetGroup>) msg.obj);
					break;
				case 255:

					// Nothing happens when key_status is false or missing, since getBoolean then
					// returns false.
					if (data.getBoolean("key_status")) {
						MobclickAgent.onEvent(act.getActivity(),
								"YuSuanBiao_ShuJuTongbu");
						String rawData = data
								.getString("key_data");
						try {

							// Shows a fixed confirmation text; the try only guards the toast call.
							ToastUtil.showToast(act.getActivity(), "预算信息同步成功！");
						} catch (Exception e) {

							LogUtil.debug("yi", "update grid error.", e);
						}
					}
					break;
				case 403:
					act.refreshBudgetProgress();
					break;
				// The bundle's key_status_bar int is used as a drawable resource id for the
				// summary line's background.
				case 126:
					act.budgetInfoView.setBackgroundResource(data
							.getInt("key_status_bar"));
					break;

				case 412:
					act.reloadBudgetData();
					break;

				case 413:
					act.reloadBudgetData();
					break;
				case 254:
					act.requestCostRefresh();
					break;
				}
			}
		};
	}

	/**
	 * Built with the same TAG and BOUND_MESSAGES that onDestroy passes to unregisterAndUnbind.
	 */
	private ServiceConnection serviceConnection = new FragmentMessengerConnection(
			TAG, BOUND_MESSAGES);

	private ListView listView;

	private BudgetListAdapter budgetAdapter;

	private PtrClassicFrameLayout refreshLayout;

	private LinearLayout bottomActionLayout;

	private DrawableCenterTextView addBudgetButton;

	private DrawableCenterTextView addPurchasedButton;

	/**
	 * List footer, added once in createContentView.
	 */
	private View footerView;
	private ViewStub loadingViewStub;

	private View loadingView;

	private ViewStub emptyViewStub;

	private TextView emptyTextView;
	private View emptyView;

	private ViewStub noNetViewStub;

	private TextView coastView;

	private TextView purchaseView;

	/**
	 * Second list header, holding the purchase and cost summaries and the category tabs.
	 */
	private View infoHeaderView;

	private BudgetHandler messageHandler;

	private TextView bedroomTab;

	private View bedroomDivider;

	private TextView kitchenTab;

	private View kitchenDivider;

	private TextView furnitureTab;

	private View furnitureDivider;

	private TextView otherTab;

	private View otherDivider;

	private TextView livingRoomTab;

	private TextView allTab;

	private View allDivider;

	private View livingRoomDivider;
	private TextView budgetInfoView;

	private WaveView waveView;

	/**
	 * First list header, holding the summary line, the real-cost text and the wave view.
	 */
	private View waveHeaderView;

	/**
	 * Last background chosen by updateProgressView; it is applied to refreshLayout only in the
	 * zero-budget branch, starting as the normal background.
	 */
	private int backgroundRes = R.drawable.bg_home_budget_area;

	private ProgressBar loadingProgressBar;

	private View noNetView;

	private DrawableCenterTextView refreshButton;

	private TextView realCostView;

	private View headLayout;

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created with the no-argument Handler constructor, so it uses the looper of the thread
		// running onCreate, the main thread.
		messageHandler = new BudgetHandler(this);

		// The Messenger is assigned before binding so that the connection already has it when it
		// is set up.
		replyTo = new Messenger(messageHandler);
		bindMessageService(getActivity(), serviceConnection);
	}

	@Override
	protected View createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the view is returned to the caller rather than added to
		// the container here.
		View rootView = inflater.inflate(R.layout.activity_my_budget_layout,
				container, false);
		rootView.findViewById(R.id.head_layout).setVisibility(View.GONE);

		headLayout = rootView.findViewById(R.id.head_layout);

		loadingViewStub = (ViewStub) rootView.findViewById(R.id.loading_view_stub);
		emptyViewStub = (ViewStub) rootView.findViewById(R.id.empty_layout_stub);
		noNetViewStub = (ViewStub) rootView.findViewById(R.id.no_net_stub);
		// The top-right view sends the whole budget to the server through syncBudgetToServer.
		rootView.findViewById(R.id.top_right_view).setOnClickListener(this);

		listView = (ListView) rootView.findViewById(R.id.list_view);
		
		footerView = View.inflate(getActivity(), R.layout.budget_foot, null);
		listView.addFooterView(footerView);
		bottomActionLayout = (LinearLayout) rootView
				.findViewById(R.id.budget_bottom_action_layout);
		
		refreshLayout = (PtrClassicFrameLayout) rootView
				.findViewById(R.id.classic_frame);
		refreshLayout.setLastUpdateTimeRelateObject(this);
		// Pull-to-refresh is allowed only when the list itself is at its top, whatever content
		// view the library passes.
		refreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						listView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// The reload posts its result as a message, so refreshComplete runs right away and
				// the header closes before the list is rebound.
				if (ConnectivityUtils.isNetworkAvailable(getActivity())) {
					reloadBudgetData();
					frame.refreshComplete();
				} else {
					ToastUtil.showToast(getActivity(),
							getResources().getString(
									R.string.network_unavailable));
					frame.refreshComplete();
				}
			}
		});

		// Resistance 1.7 slows the pull, 1.2 sets how far past the header height a pull must go,
		// and the two durations are the close animations in milliseconds.
		refreshLayout.setResistance(1.7f);
		refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
		refreshLayout.setDurationToClose(200);
		refreshLayout.setDurationToCloseHeader(1000);
		// With pull-to-refresh false, the refresh starts on release rather than as soon as the
		// threshold is crossed.
		refreshLayout.setPullToRefresh(false);
		refreshLayout.disableWhenHorizontalMove(true);

		// Must run after listView and bottomActionLayout are found above, since initLayout uses
		// both.
		initLayout();

		return rootView;
	}

	@Override
	public void onResume() {
		// Page start here and page end in onPause are paired so the analytics library can time
		// each visit.
		MobclickAgent.onPageStart("ZhuangXiuYuSuan"); // 统计页面
		MobclickAgent.onEvent(getActivity(), "ZhuangXiuYuSuan");
		super.onResume();
	}

	/**
	 * Builds the two list headers, the bottom add buttons and the adapter; it runs from
	 * createContentView and again from the no-network refresh button.
	 */
	@SuppressWarnings("deprecation")
	private void initLayout() {
		LogUtil.error("yi", "initLayout >> mListView : " + listView
				+ "; child size : " + listView.getCount());
		if (listView != null) {
			listView.removeAllViewsInLayout();
		}
		
		
		
		// The header views are inflated without a parent, so they only appear once addHeaderView
		// attaches them.
		waveHeaderView = View.inflate(getActivity(),
				R.layout.activity_my_budget_wave, null);
		budgetInfoView = (TextView) waveHeaderView.findViewById(R.id.my_budget_info);
		realCostView = (TextView) waveHeaderView.findViewById(R.id.real_cost);
		waveView = (WaveView) waveHeaderView.findViewById(R.id.wave_view);
		// The fragment hears when the wave view is ready, and onInitFinished then draws the
		// progress.
		waveView.setOnInitFinishedListener(this);
		waveView.hideRuler();
		
		infoHeaderView = View.inflate(getActivity(),
				R.layout.activity_my_budget_info, null);

		View budgetView = View.inflate(getActivity(),
				R.layout.activity_budget_add, null);
		addBudgetButton = (DrawableCenterTextView) budgetView
				.findViewById(R.id.add_budget_for_budget);
		addPurchasedButton = (DrawableCenterTextView) budgetView
				.findViewById(R.id.add_budget_have_buy);
		addBudgetButton.setOnClickListener(this);
		addPurchasedButton.setOnClickListener(this);
		// Clears any earlier buttons so a repeat run leaves one copy of the add-button row.
		bottomActionLayout.removeAllViews();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		bottomActionLayout.addView(budgetView, lp);

		budgetInfoView.setText(buildSummaryText());
		purchaseView = (TextView) infoHeaderView.findViewById(R.id.budget_purchase);
		coastView = (TextView) infoHeaderView.findViewById(R.id.budget_coast);

		allTab = (TextView) infoHeaderView.findViewById(R.id.budget_all);

		// Tags hold the ListView position used by setSelection in onClick; positions include the
		// two header views added below, so a tab's tag is its title's index plus one.
		allTab.setTag(1);
		allTab.setSelected(true);
		livingRoomTab = (TextView) infoHeaderView
				.findViewById(R.id.budget_living_room);
		// The category names must match the names BudgetTab.findTabIndexByTitle looks up.
		livingRoomTab
				.setTag(BudgetTab.findTabIndexByTitle(getActivity(), "客厅") + 1);
		bedroomTab = (TextView) infoHeaderView.findViewById(R.id.budget_bedroom);
		bedroomTab
				.setTag(BudgetTab.findTabIndexByTitle(getActivity(), "卧室") + 1);
		kitchenTab = (TextView) infoHeaderView.findViewById(R.id.budget_kitchen);
		kitchenTab
				.setTag(BudgetTab.findTabIndexByTitle(getActivity(), "厨房") + 1);
		furnitureTab = (TextView) infoHeaderView
				.findViewById(R.id.budget_furniture);
		furnitureTab.setTag(BudgetTab.findTabIndexByTitle(getActivity(), "家具") + 1);
		otherTab = (TextView) infoHeaderView.findViewById(R.id.budget_other);
		otherTab.setTag(BudgetTab.findTabIndexByTitle(getActivity(), "其他") + 1);
		allDivider = infoHeaderView
				.findViewById(R.id.budget_all_divier);
		livingRoomDivider = infoHeaderView
				.findViewById(R.id.budget_living_room_divier);
		bedroomDivider = infoHeaderView
				.findViewById(R.id.budget_bedroom_divier);
		kitchenDivider = infoHeaderView
				.findViewById(R.id.budget_kitchen_divier);
		furnitureDivider = infoHeaderView
				.findViewById(R.id.budget_furniture_divier);
		otherDivider = infoHeaderView
				.findViewById(R.id.budget_other_divier);
		allTab.setOnClickListener(this);
		livingRoomTab.setOnClickListener(this);
		bedroomTab.setOnClickListener(this);
		kitchenTab.setOnClickListener(this);
		furnitureTab.setOnClickListener(this);
		otherTab.setOnClickListener(this);

		listView.setHeaderDividersEnabled(false);
		listView.setDivider(getResources().getDrawable(R.drawable.divider));
		// Divider height is ten density-scaled pixels, e.g. 20 px at density 2.0.
		listView.setDividerHeight((int) (GalaxyAppliaction.getInstance()
				.getDensity() * 10.0F));
		listView.setSelector(android.R.color.transparent);

		// Headers are added before setAdapter; the wave header takes position 0 and the info
		// header position 1.
		listView.addHeaderView(waveHeaderView);
		listView.addHeaderView(infoHeaderView);

		budgetAdapter = new BudgetListAdapter(getActivity());
		budgetAdapter.setActionListener(this);
		listView.setAdapter(budgetAdapter);

	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("ZhuangXiuYuSuan");
		super.onPause();
	}

	/**
	 * Each tab case selects only its own tab, shows only its own divider and scrolls the list to
	 * the position stored in the tab's tag.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			Intent i = null;
			switch (v.getId()) {
			case R.id.add_budget_for_budget:

				i = new Intent();
				i.setAction(AppConstants.IntentActions.ACTION_BUDGET_EDIT);
				i.addCategory(Intent.CATEGORY_DEFAULT);
				// The two add buttons open the same edit action and differ only in the budget_type
				// extra, 1000 or 1001.
				i.putExtra("budget_type", 1000);
				startActivity(i);

				break;
			case R.id.add_budget_have_buy:

				i = new Intent();
				i.setAction(AppConstants.IntentActions.ACTION_BUDGET_EDIT);
				i.addCategory(Intent.CATEGORY_DEFAULT);
				i.putExtra("budget_type", 1001);
				startActivity(i);
				break;

			case R.id.budget_all:

				allTab.setSelected(true);
				livingRoomTab.setSelected(false);
				bedroomTab.setSelected(false);
				kitchenTab.setSelected(false);
				furnitureTab.setSelected(false);
				otherTab.setSelected(false);

				allDivider.setVisibility(View.VISIBLE);
				livingRoomDivider.setVisibility(View.GONE);
				bedroomDivider.setVisibility(View.GONE);
				kitchenDivider.setVisibility(View.GONE);
				furnitureDivider.setVisibility(View.GONE);
				otherDivider.setVisibility(View.GONE);

				// The tag was set as an Integer in initLayout; a tab without one would fail this
				// cast.
				listView.setSelection((Integer) v.getTag());
				break;
			case R.id.budget_living_room:

				allTab.setSelected(false);
				livingRoomTab.setSelected(true);
				bedroomTab.setSelected(false);
				kitchenTab.setSelected(false);
				furnitureTab.setSelected(false);
				otherTab.setSelected(false);

				allDivider.setVisibility(View.GONE);
				livingRoomDivider.setVisibility(View.VISIBLE);
				bedroomDivider.setVisibility(View.GONE);
				kitchenDivider.setVisibility(View.GONE);
				furnitureDivider.setVisibility(View.GONE);
				otherDivider.setVisibility(View.GONE);

				listView.setSelection((Integer) v.getTag());
				break;
			case R.id.budget_bedroom:
				allTab.setSelected(false);
				livingRoomTab.setSelected(false);
				bedroomTab.setSelected(true);
				kitchenTab.setSelected(false);
				furnitureTab.setSelected(false);
				otherTab.setSelected(false);

				allDivider.setVisibility(View.GONE);
				livingRoomDivider.setVisibility(View.GONE);
				bedroomDivider.setVisibility(View.VISIBLE);
				kitchenDivider.setVisibility(View.GONE);
				furnitureDivider.setVisibility(View.GONE);
				otherDivider.setVisibility(View.GONE);

				listView.setSelection((Integer) v.getTag());
				break;
			case R.id.budget_kitchen:
				allTab.setSelected(false);
				livingRoomTab.setSelected(false);
				bedroomTab.setSelected(false);
				kitchenTab.setSelected(true);
				furnitureTab.setSelected(false);
				otherTab.setSelected(false);

				allDivider.setVisibility(View.GONE);
				livingRoomDivider.setVisibility(View.GONE);
				bedroomDivider.setVisibility(View.GONE);
				kitchenDivider.setVisibility(View.VISIBLE);
				furnitureDivider.setVisibility(View.GONE);
				otherDivider.setVisibility(View.GONE);

				listView.setSelection((Integer) v.getTag());
				break;
			case R.id.budget_furniture:
				allTab.setSelected(false);
				livingRoomTab.setSelected(false);
				bedroomTab.setSelected(false);
				kitchenTab.setSelected(false);
				furnitureTab.setSelected(true);
				otherTab.setSelected(false);

				allDivider.setVisibility(View.GONE);
				livingRoomDivider.setVisibility(View.GONE);
				bedroomDivider.setVisibility(View.GONE);
				kitchenDivider.setVisibility(View.GONE);
				furnitureDivider.setVisibility(View.VISIBLE);
				otherDivider.setVisibility(View.GONE);

				listView.setSelection((Integer) v.getTag());
				break;
			case R.id.budget_other:
				allTab.setSelected(false);
				livingRoomTab.setSelected(false);
				bedroomTab.setSelected(false);
				kitchenTab.setSelected(false);
				furnitureTab.setSelected(false);
				otherTab.setSelected(true);

				allDivider.setVisibility(View.GONE);
				livingRoomDivider.setVisibility(View.GONE);
				bedroomDivider.setVisibility(View.GONE);
				kitchenDivider.setVisibility(View.GONE);
				furnitureDivider.setVisibility(View.GONE);
				otherDivider.setVisibility(View.VISIBLE);

				listView.setSelection((Integer) v.getTag());
				break;
			// The no-network view's refresh button rebuilds the headers and adapter instead of
			// reloading data.
			case R.id.refresh:
				initLayout();
				break;
			case R.id.top_right_view:
				syncBudgetToServer(BudgetUtils.buildBudgetJson(getActivity()));
				break;
			}
		}
	}

	/**
	 * The stub is inflated at most once because a ViewStub leaves the hierarchy after its first
	 * inflate; later calls only make the view visible again.
	 */
	private void showLoading() {
		if (loadingView == null) {
			loadingView = loadingViewStub.inflate();
		}
		if (loadingProgressBar == null) {

			loadingProgressBar = (ProgressBar) loadingView
					.findViewById(R.id.rotate_loading);

		}

		loadingView.setVisibility(View.VISIBLE);
	}
	
	private void hideLoading() {
		// Until showLoading has run, loadingProgressBar is null and this does nothing; afterwards
		// the test is on the progress bar's own visibility, not the container's.
		if (loadingProgressBar != null && loadingProgressBar.getVisibility() == View.VISIBLE) {
			loadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the summary line from stored house settings: formatted area, "㎡/", formatted budget,
	 * "万/", style name, "/", layout name.
	 */
	private String buildSummaryText() {

		float area = PreferenceHelper.getInstance().getFloat2(
				"key_house_area", 100.0F);
		float budget = PreferenceHelper.getInstance().getFloat2(
				"key_house_budget", 10.0F);
		int style = PreferenceHelper.getInstance().getInt2(
				"key_house_style", 2);
		int room = PreferenceHelper.getInstance().getInt2(
				"key_house_type", 1);

		StringBuilder sb = new StringBuilder();
		String[] styleArray = getResources().getStringArray(R.array.house_style);
		// Style and layout are stored as 1-based positions, so the defaults 2 and 1 pick array
		// entries 1 and 0; a stored 0 or a value above the array length throws an index exception.
		String styleValue = styleArray[style - 1];

		String[] roomArray = getResources().getStringArray(
				R.array.house_layout_value);
		String roomTypeValue = roomArray[room - 1];

		sb.append(BudgetUtils.formatFloatToString(area)).append("㎡/")
				.append(BudgetUtils.formatFloatToString(budget)).append("万/")
				.append(styleValue).append("/").append(roomTypeValue);
		return sb.toString();
	}

	/**
	 * The loading view shown here is hidden later by bindBudgetList or updateProgressView.
	 */
	private void loadBudgetList() {
		showLoading();
		ArrayList<BudgetGroup> budgetList = BudgetUtils
				.loadBudgetList(getActivity());
		// A non-empty local list is posted for binding; a null or empty one leads to a progress
		// request instead.
		if( budgetList != null && !budgetList.isEmpty()) {
			postBudgetList(budgetList);	
		} else {
			requestCostRefresh();
		}
	}

	/**
	 * Posting instead of calling bindBudgetList directly defers the bind to the handler's next
	 * turn on its looper.
	 */
	private void postBudgetList(ArrayList<BudgetGroup> budgetList) {
		Message msg = messageHandler.obtainMessage();
		msg.what = MSG_LIST_LOADED;
		msg.obj = budgetList;
		msg.sendToTarget();
	}
	
	/**
	 * Sends code 403 with the stored house area (default 100); the handler's own 403 case redraws
	 * the progress.
	 */
	private void requestCostRefresh() {
		
		final float houseAreaVal = PreferenceHelper.getInstance().getFloat2(
				"key_house_area", 100);
		Bundle args = new Bundle();
		args.putFloat("key_house_area", houseAreaVal);
		
		sendMessage(403, args);
		
	}

	/**
	 * Estimates how far the list has scrolled by assuming every row is as tall as the first
	 * visible child.
	 */
	public int getListScrollOffset() {
		View v = listView.getChildAt(0);
		if( v != null) {
			
			int lastPosition = listView.getFirstVisiblePosition() ;
			int lastOffset = -v.getTop();
			// Example: first visible position 3, child height 200 px and child top -50 give 3 *
			// 200 + 50 = 650.
			final int destPos = lastPosition * v.getHeight() + lastOffset;
			return destPos;
		}
		
		// With no children laid out yet, the offset is 0.
		return 0;
	}

	private void showNoNetView() {
		if (noNetView == null) {
			noNetView = noNetViewStub.inflate();
		}
		
		// The refresh button is looked up and wired once, on the first show.
		if (refreshButton == null) {

			refreshButton = (DrawableCenterTextView) noNetView
					.findViewById(R.id.refresh);
			refreshButton.setOnClickListener(this);

		}
		noNetView.setVisibility(View.VISIBLE);
	}
	
	private void hideNoNetView() {
		if (noNetView != null && noNetView.getVisibility() == View.VISIBLE) {
			noNetView.setVisibility(View.GONE);
		}
	}

	private void showEmptyView() {
		if (emptyView == null) {
			emptyView = emptyViewStub.inflate();
		}

		emptyView.setVisibility(View.VISIBLE);
		// Unlike the other lazy views, the text view is looked up and its top icon set again on
		// every call.
		emptyTextView = (TextView) emptyView
				.findViewById(R.id.empty_text);

		emptyTextView.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.ic_no_collection, 0, 0);
	}

	private void hideEmptyView() {
		if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * Styles text in three parts: up to the first "/" at size 40 in primaryColor, from that "/" to
	 * the first newline at size 15 in dark gray, and the rest unstyled.
	 */
	private void applyPriceSpans(String text, TextView view, int primaryColor) {
		if (!TextUtils.isEmpty(text)) {
			// Both characters are needed, with "/" before the newline; if either is missing
			// indexOf gives -1 and setSpan rejects the range.
			int subStringStart = text.indexOf("/");
			int subStringEnd = text.indexOf("\n");
			SpannableStringBuilder priceBuilder = new SpannableStringBuilder(
					text);
			// Example: for "5 / 12\nitems", "5 " gets the large size and colour, "/ 12" the small
			// gray style, and "\nitems" stays plain.
			priceBuilder.setSpan(new AbsoluteSizeSpan(ToastUtil.dip2px(
					getActivity(), 40.0F)), 0, subStringStart,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			priceBuilder.setSpan(new AbsoluteSizeSpan(ToastUtil.dip2px(
					getActivity(), 15.0F)), subStringStart, subStringEnd,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			// The EXCLUSIVE_INCLUSIVE colour spans also cover text typed right after their end;
			// this matters only if the text is edited later.
			priceBuilder.setSpan(new ForegroundColorSpan(Color
					.parseColor("#505050")), subStringStart, subStringEnd,
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

			priceBuilder.setSpan(new ForegroundColorSpan(primaryColor), 0,
					subStringStart, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			view.setText(priceBuilder);
		}
	}

	/**
	 * Builds the sync request from the budget JSON, the session code and the stored budget id,
	 * which defaults to an empty string, and sends it as code 255.
	 */
	private void syncBudgetToServer(String buidledJson) {
		Bundle args = new Bundle();
		Params params = new Params();

		String sessionCode = GalaxyAppliaction.getInstance().getSessionCode();
		String budgetId = PreferenceHelper.getInstance().getString2(
				"key_session_budget", "");
		params.map.putAll(ApiParams.buildBudgetJson(buidledJson, sessionCode,
				budgetId));
		// key_params carries the action as a query string; key_post_data carries the Params as a
		// Parcelable.
		args.putString("key_params",
				ApiParams.toQueryString(ApiParams.buildActionBudget()));
		args.putParcelable("key_post_data", params);

		// When the reply reaches code 255 with key_status true, the handler shows the confirmation
		// toast.
		sendMessage(255, args);
		
		MobclickAgent.onEvent(getActivity(), "YuSuanBiaoKeep");
	}

	/**
	 * The summary texts are refreshed even when result is null or empty. When result is null the
	 * adapter keeps its previous items.
	 */
	private void bindBudgetList(ArrayList<BudgetGroup> result) {
		
		hideLoading();
		
		// These stored totals are also read by refreshBudgetProgress, so the header text and the
		// wave view show the same numbers.
		final int sum = PreferenceHelper.getInstance().getInt2(
				"budget_item_num", 0);
		final int complete_sum = PreferenceHelper.getInstance().getInt2(
				"key_sum_num", 0);
		final float totalCost = PreferenceHelper.getInstance().getFloat2(
				"budget_total_cost", 0);
		final float totalOriCost = PreferenceHelper.getInstance().getFloat2(
				"budget_ori_total_cost", 0);

		String budgetPurchaseCount = sum + " / " + complete_sum;
		// A total at or below zero is shown as the int 0, otherwise as formatted; e.g. totalCost 0
		// and totalOriCost 12.5 give "0 / " followed by the formatted 12.5.
		String budgetCost = ((totalCost <= 0 ? 0
				: BudgetUtils.formatFloatToString(totalCost))
				+ " / " + (totalOriCost <= 0 ? 0
				: BudgetUtils.formatFloatToString(totalOriCost)));

		String targetPurchaseTextContent = getResources().getString(
				R.string.unfinish_budget_purchase,
				String.valueOf(budgetPurchaseCount));
		String targetCostTextContent = getResources().getString(
				R.string.unfinish_budget_actual_coast,
				String.valueOf(budgetCost));
		// The purchase counts use gold and the costs green; both texts must contain "/" before a
		// newline for applyPriceSpans.
		applyPriceSpans(targetPurchaseTextContent, purchaseView, getResources()
				.getColor(R.color.text_budget_golden));
		applyPriceSpans(targetCostTextContent, coastView, getResources()
				.getColor(R.color.text_budget_green));

		if (result != null) {
			
			budgetAdapter.setItems(result);
			budgetAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onListActionClick(View view) {
		// The adapter must put the BudgetItem on the clicked view's tag; a view without one fails
		// here.
		BudgetItem model = (BudgetItem) view.getTag();
		switch (view.getId()) {
		case R.id.budget_item_action_del:
			LogUtil.error("yi", "budget_item_action_del >> id : " + model.itemId);
			// After deleting, the list is reloaded from storage and posted, so the adapter is
			// rebound through bindBudgetList.
			BudgetItem.deleteItem(getActivity(), model.itemId);
			
			ArrayList<BudgetGroup> budgetList = BudgetUtils
					.loadBudgetList(getActivity());
			Message msg = messageHandler.obtainMessage();
			msg.what = MSG_LIST_LOADED;
			msg.obj = budgetList;
			msg.sendToTarget();
			break;
		case R.id.budget_item_action_edit:
			Intent i = new Intent();
			i.setAction(AppConstants.IntentActions.ACTION_BUDGET_EDIT);
			i.addCategory(Intent.CATEGORY_DEFAULT);
			// Editing passes the item's id and its title as the category, with no budget_type
			// extra.
			i.putExtra("budget_ID", model.itemId);
			i.putExtra("budget_category",
					model.title);
			startActivity(i);
			break;
		}

	}

	@Override
	public void onDestroy() {
		// Releases the registration made in onCreate with the same TAG and code array.
		unregisterAndUnbind(getActivity(), serviceConnection, TAG,
				BOUND_MESSAGES);
		super.onDestroy();

	}

	/**
	 * The wave view is only drawn into once it reports it is ready, so the progress is set here
	 * and again on later reloads.
	 */
	@Override
	public void onInitFinished() {
		if(waveView != null) {
			refreshBudgetProgress();
		}
		
	}

	private void refreshBudgetProgress() {
		float actualCost = PreferenceHelper.getInstance().getFloat2(
				"budget_total_cost", 0);
		float budget = PreferenceHelper.getInstance().getFloat2(
				"budget_ori_total_cost", 0);
		updateProgressView(actualCost, budget);
	}

	/**
	 * The list is posted and bound on a later handler turn, while the progress is redrawn at once
	 * from the stored totals.
	 */
	private void reloadBudgetData() {
		ArrayList<BudgetGroup> budgetList = BudgetUtils
				.loadBudgetList(getActivity());
		Message msg = messageHandler.obtainMessage();
		msg.what = MSG_LIST_LOADED;
		msg.obj = budgetList;
		msg.sendToTarget();
		refreshBudgetProgress();
	}

	/**
	 * Draws the wave progress and the real-cost text from the spent amount against the budget.
	 */
	private void updateProgressView(float actualCost, float budget) {
		hideLoading();
		// With no budget the wave sits at a fixed 30, the ruler is not shown and the layout gets
		// the last chosen background.
		if (budget == 0) {

			waveView.setProgress(30);
			refreshLayout.setBackgroundResource(backgroundRes);
		} else {
			
			waveView.showRuler();
			waveView.setBudget(budget);
			// Example: 8 spent of 10 gives 80; 15 of 10 gives 150, since the value is not capped
			// here.
			waveView.setProgress((int) ((actualCost / budget) * 100));
			realCostView.setVisibility(View.VISIBLE);
			// Spending above the budget switches to the exceeded backgrounds; the chosen
			// status-bar drawable is sent as code 126, whose handler case applies it to
			// budgetInfoView.
			if (actualCost > budget) {
				
				backgroundRes = R.drawable.bg_home_budget_area_exceed;
				Bundle args = new Bundle();
				args.putInt("key_status_bar", R.drawable.bg_status_bar_exceed);
				sendMessage(126, args);
				
			} else {
				backgroundRes = R.drawable.bg_home_budget_area;
				Bundle args = new Bundle();
				args.putInt("key_status_bar", R.drawable.bg_home_budget_area);
				sendMessage(126, args);
			}
			String targetContent = getResources()
					.getString(R.string.home_budget_actual_cost,
							String.valueOf(BudgetUtils
									.formatFloatToString(actualCost)));
			SpannableStringBuilder builder = new SpannableStringBuilder(targetContent);
			// The spans assume the formatted text is at least six characters: the first five are
			// small and white, the last is small, bold and white, and those between are large and
			// bold.
			int length = targetContent.length();
			// AbsoluteSizeSpan takes pixels here, so 12 and 20 are scaled by density; at density 3
			// they become 36 and 60 px.
			builder.setSpan(new AbsoluteSizeSpan(
					(int)(12 * GalaxyAppliaction.getInstance()
							.getDensity())), 0, 5,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(new AbsoluteSizeSpan(
					(int)(12 * GalaxyAppliaction.getInstance()
							.getDensity())), length -1, length,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(new AbsoluteSizeSpan(
					(int)(20 * GalaxyAppliaction.getInstance()
							.getDensity())), 5, targetContent.length() -1,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(new ForegroundColorSpan(getResources().getColor(android.R.color.white)), 0, 5,
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			builder.setSpan(new ForegroundColorSpan(getResources().getColor(android.R.color.white)), 5, targetContent.length(),
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			builder.setSpan(new ForegroundColorSpan(getResources().getColor(android.R.color.white)), length -1, length,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(new StyleSpan(Typeface.BOLD), 5, targetContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(new StyleSpan(Typeface.BOLD), length -1, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			realCostView.setText(builder);
		}
	}

}
