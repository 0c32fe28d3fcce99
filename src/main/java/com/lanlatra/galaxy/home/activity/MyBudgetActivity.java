/*
 * Shows the user's budget screen: a list of budget groups under two header rows, one with a wave
 * gauge of actual cost against budget and one with category tabs that scroll the list, plus
 * buttons that open the budget editor. Work is driven by a bound messenger service: the codes in
 * BIND_MESSEGE_CODES are registered at bind and unregistered at unbind, and BudgetHandler turns
 * each incoming code into a list reload, a gauge refresh, a background change or an upload-result
 * toast. The adapter is only given rows through a MSG_UPDATE_LIST message posted to that same
 * handler, so showBudgetSummary runs on a later pass of the main thread loop, never inside the
 * caller. Totals and house details are read from PreferenceHelper each time they are shown.
 */
package com.lanlatra.galaxy.home.activity;

import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.AppConstants;
import com.lanlatra.galaxy.common.base.activity.BaseActivity;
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

/**
 * Serves as the click listener for the header icon, the add buttons, the refresh button and the
 * six tabs, as the wave view's init callback and as the adapter's row action listener.
 */
public class MyBudgetActivity extends BaseActivity implements View.OnClickListener, WaveView.OnInitFinishedListener,
		BudgetListAdapter.OnListActionListener {

	/**
	 * Local code for a message whose obj is an ArrayList of BudgetGroup; it differs from every
	 * code in BIND_MESSEGE_CODES, so the one switch in BudgetHandler can handle both kinds.
	 */
	private static final int MSG_UPDATE_LIST = 10000;

	private View headLayout;
	private ViewStub loadingViewStub;
	private View loadingView;
	private ProgressBar loadingProgress;
	private ViewStub noNetViewStub;
	private View noNetView;
	private ViewStub emptyViewStub;
	private View emptyView;
	private TextView emptyText;
	private DrawableCenterTextView refreshButton;

	private PtrClassicFrameLayout pullRefreshLayout;
	private ListView listView;
	private View waveHeaderView;
	private TextView budgetInfoView;
	private TextView realCostView;
	private WaveView waveView;
	private View infoHeaderView;
	private View footerView;

	private DrawableCenterTextView addForBudgetButton;
	private DrawableCenterTextView addHaveBoughtButton;
	private TextView purchaseView;
	private TextView costView;

	private TextView allBudgetTab;
	private TextView livingRoomTab;
	private TextView bedroomTab;
	private TextView kitchenTab;
	private TextView furnitureTab;
	private TextView otherTab;
	private View allDivider;
	private View livingRoomDivider;
	private View bedroomDivider;
	private View kitchenDivider;
	private View furnitureDivider;
	private View otherDivider;

	private LinearLayout bottomActionLayout;
	private TextView titleView;
	private BudgetListAdapter budgetAdapter;

	/**
	 * Set by updateWaveProgress to the normal or exceeded drawable, but applied to
	 * pullRefreshLayout only in its zero-budget branch, so that branch shows whichever drawable
	 * the last nonzero-budget call left here.
	 */
	private int headerBackgroundRes = R.drawable.bg_home_budget_area;

	/**
	 * Created in onCreate; postBudgetList, reloadAll and the delete action all obtain messages
	 * from it, so none of them may run before onCreate.
	 */
	private BudgetHandler handler;

	/**
	 * Static and holding the activity only weakly, so queued messages do not keep a finished
	 * activity in memory.
	 */
	private static final class BudgetHandler extends Handler {

		private final WeakReference<MyBudgetActivity> activityRef;

		public BudgetHandler(MyBudgetActivity activity) {
			this.activityRef = new WeakReference<MyBudgetActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MyBudgetActivity activity = activityRef.get();
			// The activity has been collected; the message is dropped.
			if (activity == null) {
				return;
			}

			Bundle bundle = msg.getData();

			switch (msg.what) {
			// Result of the upload sent by uploadBudgetData; the toast and analytics event appear
			// only when key_status is true, and a false or missing status does nothing.
			case 255:
				if (bundle.getBoolean("key_status")) {
					MobclickAgent.onEvent(activity, "YuSuanBiao_ShuJuTongbu");
					String result = bundle.getString("key_data");
					try {
						ToastUtil.showToast(activity, "预算信息同步成功！");
					} catch (Exception e) {
						LogUtil.debug("yi", "update grid error.", e);
					}
				}
				break;
			case MSG_UPDATE_LIST:
				// Unchecked cast of obj; a null list reaches showBudgetSummary as null and only
				// the summary texts change.
				activity.showBudgetSummary((ArrayList<BudgetGroup>) msg.obj);
				break;
			case 403:
				activity.refreshWaveProgress();
				break;
			case 126:
				// The bundle carries a drawable resource id, sent by updateWaveProgress, not a
				// color.
				activity.budgetInfoView.setBackgroundResource(bundle.getInt("key_status_bar"));
				break;
			case 105:
				activity.loadBudgetList();
				break;
			case 254:
				activity.requestSummaryRefresh();
				break;
			case 412:
				activity.reloadAll();
				break;
			case 413:
				activity.reloadAll();
				break;
			}
		} // end handleMessage()

	}

	/**
	 * CLASS_NAME and BIND_MESSEGE_CODES are static, so they are set when the class is initialised,
	 * before this instance field is built, even though they appear below it.
	 */
	private ServiceConnection serviceConnection = new MessengerServiceConnection(CLASS_NAME, BIND_MESSEGE_CODES);

	private static final String CLASS_NAME = MyBudgetActivity.class.getCanonicalName();
	/**
	 * Both doBindService's connection and doUnbindService in onDestroy use this same array, so the
	 * set of codes registered and unregistered stays matched.
	 */
	private static final int[] BIND_MESSEGE_CODES = { 105, 258, 255, 254, 403, 412, 413, 126 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_budget_layout);

		// The handler and the messenger wrapping it are assigned before doBindService, so the
		// messenger exists when binding starts.
		handler = new BudgetHandler(this);
		mMessenger = new Messenger(handler);
		doBindService(serviceConnection);

		initHeaderLayout("", "我的预算表", "");
		headLayout = findViewById(R.id.head_layout);
		loadingViewStub = (ViewStub) findViewById(R.id.loading_view_stub);
		emptyViewStub = (ViewStub) findViewById(R.id.empty_layout_stub);
		noNetViewStub = (ViewStub) findViewById(R.id.no_net_stub);
		// The cloud icon on the right of the title bar starts uploadBudgetData through onClick.
		mHeadRightView.setBackgroundResource(R.drawable.budget_cloud_selector);
		mHeadRightView.setOnClickListener(this);
		mHeadRightView.setVisibility(View.VISIBLE);

		listView = (ListView) findViewById(R.id.list_view);
		footerView = View.inflate(this, R.layout.budget_foot, null);
		// The footer here and the two headers in initLayout are all added before setAdapter is
		// called, an order older Android releases require for ListView.
		listView.addFooterView(footerView);

		bottomActionLayout = (LinearLayout) findViewById(R.id.budget_bottom_action_layout);

		pullRefreshLayout = (PtrClassicFrameLayout) findViewById(R.id.classic_frame);
		// Keys the pull header's last update time to this activity.
		pullRefreshLayout.setLastUpdateTimeRelateObject(this);
		pullRefreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Checks the list view itself rather than the content argument, so a pull starts
				// only when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// No data is reloaded here. With a network the header closes at once; without one,
				// a toast is shown and the header closes.
				if (ConnectivityUtils.isNetworkAvailable(MyBudgetActivity.this)) {
					frame.refreshComplete();
				} else {
					ToastUtil.showToast(MyBudgetActivity.this,
							MyBudgetActivity.this.getResources().getString(R.string.network_unavailable));
					frame.refreshComplete();
				}
			}
		});
		// Pull distance is divided by 1.7, the header must be pulled to 1.2 times its height to
		// trigger, closing takes 200 ms and 1000 ms, a refresh fires on release rather than while
		// pulling, and horizontal drags are ignored.
		pullRefreshLayout.setResistance(1.7f);
		pullRefreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
		pullRefreshLayout.setDurationToClose(200);
		pullRefreshLayout.setDurationToCloseHeader(1000);
		pullRefreshLayout.setPullToRefresh(false);
		pullRefreshLayout.disableWhenHorizontalMove(true);

		initLayout();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onPageStart("YuSuanBiao");
		super.onResume();
	}

	private void initLayout() {
		LogUtil.error("yi", "initLayout >> mListView : " + listView + "; child size : " + listView.getCount());
		if (listView != null) {
			listView.removeAllViewsInLayout();
		}

		waveHeaderView = View.inflate(this, R.layout.activity_my_budget_wave, null);
		budgetInfoView = (TextView) waveHeaderView.findViewById(R.id.my_budget_info);
		realCostView = (TextView) waveHeaderView.findViewById(R.id.real_cost);
		waveView = (WaveView) waveHeaderView.findViewById(R.id.wave_view);
		// The listener is set right after inflation; onInitFinished then draws the first progress
		// once the wave view reports it is ready.
		waveView.setOnInitFinishedListener(this);
		waveView.hideRuler();

		infoHeaderView = View.inflate(this, R.layout.activity_my_budget_info, null);
		View addBudgetView = View.inflate(this, R.layout.activity_budget_add, null);
		addForBudgetButton = (DrawableCenterTextView) addBudgetView.findViewById(R.id.add_budget_for_budget);
		addHaveBoughtButton = (DrawableCenterTextView) addBudgetView.findViewById(R.id.add_budget_have_buy);
		addForBudgetButton.setOnClickListener(this);
		addHaveBoughtButton.setOnClickListener(this);
		// 避免重复添加多个view
		bottomActionLayout.removeAllViews();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		bottomActionLayout.addView(addBudgetView, layoutParams);

		// Uses the stored house settings; see buildHouseInfoText for the defaults and index rules.
		budgetInfoView.setText(buildHouseInfoText());

		purchaseView = (TextView) infoHeaderView.findViewById(R.id.budget_purchase);
		costView = (TextView) infoHeaderView.findViewById(R.id.budget_coast);
		allBudgetTab = (TextView) infoHeaderView.findViewById(R.id.budget_all);
		// Each tab's tag is the list position that onClick passes to setSelection; 1 is the info
		// header, since the wave header is added first at position 0.
		allBudgetTab.setTag(Integer.valueOf(1));
		allBudgetTab.setSelected(true);
		livingRoomTab = (TextView) infoHeaderView.findViewById(R.id.budget_living_room);
		// The tag is the position found for the title plus one and is boxed to Integer; for
		// example an index of 2 scrolls the list to position 3. onClick casts it back, so a tag of
		// any other type would throw.
		livingRoomTab.setTag(BudgetTab.findTabIndexByTitle(MyBudgetActivity.this, "客厅") + 1);
		bedroomTab = (TextView) infoHeaderView.findViewById(R.id.budget_bedroom);
		bedroomTab.setTag(BudgetTab.findTabIndexByTitle(MyBudgetActivity.this, "卧室") + 1);
		kitchenTab = (TextView) infoHeaderView.findViewById(R.id.budget_kitchen);
		kitchenTab.setTag(BudgetTab.findTabIndexByTitle(MyBudgetActivity.this, "厨房") + 1);
		furnitureTab = (TextView) infoHeaderView.findViewById(R.id.budget_furniture);
		furnitureTab.setTag(BudgetTab.findTabIndexByTitle(MyBudgetActivity.this, "家具") + 1);
		otherTab = (TextView) infoHeaderView.findViewById(R.id.budget_other);
		otherTab.setTag(BudgetTab.findTabIndexByTitle(MyBudgetActivity.this, "其他") + 1);

		allDivider = (View) infoHeaderView.findViewById(R.id.budget_all_divier);
		livingRoomDivider = (View) infoHeaderView.findViewById(R.id.budget_living_room_divier);
		bedroomDivider = (View) infoHeaderView.findViewById(R.id.budget_bedroom_divier);
		kitchenDivider = (View) infoHeaderView.findViewById(R.id.budget_kitchen_divier);
		furnitureDivider = (View) infoHeaderView.findViewById(R.id.budget_furniture_divier);
		otherDivider = (View) infoHeaderView.findViewById(R.id.budget_other_divier);

		allBudgetTab.setOnClickListener(this);
		livingRoomTab.setOnClickListener(this);
		bedroomTab.setOnClickListener(this);
		kitchenTab.setOnClickListener(this);
		furnitureTab.setOnClickListener(this);
		otherTab.setOnClickListener(this);

		listView.setHeaderDividersEnabled(false);
		listView.setDivider(getResources().getDrawable(R.drawable.divider));
		// Divider height in pixels is ten times the screen density, for example 20 px at density
		// 2.0, truncated to an int.
		listView.setDividerHeight((int) (GalaxyAppliaction.getInstance().getDensity() * 10));
		listView.setSelector(android.R.color.transparent);
		// Header order fixes positions: wave header 0, info header 1, adapter rows from 2.
		listView.addHeaderView(waveHeaderView);
		listView.addHeaderView(infoHeaderView);
		budgetAdapter = new BudgetListAdapter(this);
		budgetAdapter.setActionListener(this);
		listView.setAdapter(budgetAdapter);
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("YuSuanBiao");
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.header_right_textview:
				// Builds the budget JSON from local data and hands it to uploadBudgetData; the
				// reply comes back as code 255.
				uploadBudgetData(BudgetUtils.buildBudgetJson(this));
				break;
			case R.id.add_budget_for_budget: // 添加为预算
				Intent forBudgetIntent = new Intent();
				forBudgetIntent.setAction(AppConstants.IntentActions.ACTION_EDIT_BUDGET);
				forBudgetIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// budget_type 1000 opens the editor for a planned item, 1001 for an item already
				// bought; the same action is used for both.
				forBudgetIntent.putExtra("budget_type", 1000);
				startActivity(forBudgetIntent);
				break;
			case R.id.add_budget_have_buy: // 添加为已买
				Intent haveBuyIntent = new Intent();
				haveBuyIntent.setAction(AppConstants.IntentActions.ACTION_EDIT_BUDGET);
				haveBuyIntent.addCategory(Intent.CATEGORY_DEFAULT);
				haveBuyIntent.putExtra("budget_type", 1001);
				startActivity(haveBuyIntent);
				break;
			case R.id.refresh:
				// Rebuilds headers, buttons and adapter from scratch, which also creates a new
				// empty adapter.
				initLayout();
				break;

			case R.id.budget_all:
				// Each tab case marks only its own tab selected and shows only its own divider,
				// then scrolls to the tag's position.
				allBudgetTab.setSelected(true);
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
				listView.setSelection((Integer) v.getTag());
				break;
			case R.id.budget_living_room:
				allBudgetTab.setSelected(false);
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
				allBudgetTab.setSelected(false);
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
				allBudgetTab.setSelected(false);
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
				allBudgetTab.setSelected(false);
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
				allBudgetTab.setSelected(false);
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
			}
		}

	}

	/**
	 * 显示加载进度
	 */
	private void showLoading() {
		// A ViewStub can be inflated once, so the inflated view is kept and reused on later calls.
		if (loadingView == null) {
			loadingView = loadingViewStub.inflate();
		}
		if (loadingProgress == null) {
			loadingProgress = (ProgressBar) loadingView.findViewById(R.id.rotate_loading);
		}

		loadingView.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏加载进度
	 */
	private void hideLoading() {
		// Checks the progress bar's visibility, not loadingView's; if showLoading never ran,
		// loadingProgress is null and nothing is hidden.
		if (loadingProgress != null && loadingProgress.getVisibility() == View.VISIBLE) {
			loadingView.setVisibility(View.GONE);
		}
	}

	private String buildHouseInfoText() {
		// Defaults when nothing is stored: area 100, budget 10, style 2, layout 1.
		float houseArea = PreferenceHelper.getInstance().getFloat2("key_house_area", 100.0f);
		float houseBudget = PreferenceHelper.getInstance().getFloat2("key_house_budget", 10.0f);
		int houseStyle = PreferenceHelper.getInstance().getInt2("key_house_style", 2);
		int houseLayout = PreferenceHelper.getInstance().getInt2("key_house_type", 1);
		StringBuilder sBuilder = new StringBuilder();
		// Stored style and layout values are one-based, so the default style 2 picks array element
		// 1; a stored 0 or a value above the array length throws ArrayIndexOutOfBoundsException.
		String houseStyleString = getResources().getStringArray(R.array.house_style)[houseStyle - 1];
		String houseLayoutString = getResources().getStringArray(R.array.house_layout_value)[houseLayout - 1];
		// Result reads: formatted area, "㎡/", formatted budget, "万/", style name, "/", layout
		// name.
		sBuilder.append(BudgetUtils.formatFloatToString(houseArea)).append("㎡/").append(BudgetUtils.formatFloatToString(houseBudget))
				.append("万/").append(houseStyleString).append("/").append(houseLayoutString);
		return sBuilder.toString();
	}

	private void loadBudgetList() {
		// Called for service code 105; shows the spinner, which is hidden later by
		// showBudgetSummary or updateWaveProgress.
		showLoading();
		ArrayList<BudgetGroup> budgetList = BudgetUtils.loadBudgetList(this);
		// A null or empty list posts nothing; the 403 that requestSummaryRefresh sends comes back to
		// refreshWaveProgress, which hides the loading view.
		if (budgetList == null || budgetList.isEmpty()) {
			requestSummaryRefresh();
		} else {
			postBudgetList(budgetList);
		}
	}

	/**
	 * Posts rather than calls, so showBudgetSummary runs after the current handler message
	 * finishes.
	 */
	private void postBudgetList(ArrayList<BudgetGroup> budgetList) {
		Message msg;
		msg = handler.obtainMessage();
		msg.what = MSG_UPDATE_LIST;
		msg.obj = budgetList;
		msg.sendToTarget();
	}

	private void requestSummaryRefresh() {
		Bundle msgBundle = new Bundle();
		msgBundle.putFloat("key_house_area", PreferenceHelper.getInstance().getFloat2("key_house_area", 100f));
		// Sends code 403 with the stored area, default 100, in the bundle; BudgetHandler maps 403
		// to refreshWaveProgress.
		sendMessage(403, msgBundle);
	}

	/**
	 * 获取ListView当前滚动的位置
	 * 
	 * @return
	 */
	public int getListScrollY() {
		View c = listView.getChildAt(0); // 获取见面第一个可见view
		if (c == null) { // 若为空，返回滑动位置为0
			return 0;
		}
		int firstVisiblePosition = listView.getFirstVisiblePosition();// 获取第一个可见view的位置，对应Adapter的position
		int top = c.getTop(); // 获取第一个view的顶部位置
		// Assumes every row is as tall as the first visible one; for example position 3, height
		// 100 and top -40 give 40 + 300 = 340.
		return -top + firstVisiblePosition * c.getHeight();// 当前滚动的位置等于当前可见view与Adapter中总长度
															// 相减的位移差
	}

	private void showNoNetView() {
		if (noNetView == null) {
			// Inflated once and reused; the refresh button listener below is also attached only
			// once.
			noNetView = noNetViewStub.inflate();
		}
		if (refreshButton == null) {
			refreshButton = (DrawableCenterTextView) noNetView.findViewById(R.id.refresh);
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
			// Inflated once and reused, though the text view and its top drawable are looked up
			// and set on every call.
			emptyView = emptyViewStub.inflate();
		}

		emptyView.setVisibility(View.VISIBLE);

		emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
		emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_no_collection, 0, 0);
	}

	private void hideEmptyView() {
		if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * 重设价格字体的颜色，以与其他的文本有所区分
	 * 
	 * @param str
	 * @param textView
	 * @param color
	 */
	private void applyPriceSpans(String str, TextView textView, int color) {
		// 字符串为空时不处理
		if (!TextUtils.isEmpty(str)) {
			// The price span runs from index 0 to the first "/", the unit span from that "/" to
			// the first newline; the string must contain both, because a missing one gives -1 and
			// setSpan then throws.
			int priceStartIndex, priceEndIndex, unitStartIndex, unitEndIndex;
			// For example "12/pcs\nleft" has "/" at 2 and "\n" at 6, so "12" gets the 40 dip size
			// and price color and "/pcs" gets the 15 dip size and gray.
			priceStartIndex = 0;
			priceEndIndex = str.indexOf("/");
			unitStartIndex = priceEndIndex;
			unitEndIndex = str.indexOf("\n");
			SpannableStringBuilder sBuilder = new SpannableStringBuilder(str);
			final int priceDefSize = 40;
			final int symbolDefSize = 15;
			sBuilder.setSpan(new AbsoluteSizeSpan(ToastUtil.dip2px(this, priceDefSize)), priceStartIndex, priceEndIndex,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sBuilder.setSpan(new AbsoluteSizeSpan(ToastUtil.dip2px(this, symbolDefSize)), unitStartIndex, unitEndIndex,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Opaque dark gray for the unit part; EXCLUSIVE_INCLUSIVE color spans also cover text
			// later inserted at their end.
			ForegroundColorSpan unitSpan = new ForegroundColorSpan(0xff505050);
			sBuilder.setSpan(unitSpan, unitStartIndex, unitEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			// color is a resolved color value, as the callers pass getColor(...), not a resource
			// id.
			ForegroundColorSpan foreColorSpan = new ForegroundColorSpan(color);
			sBuilder.setSpan(foreColorSpan, priceStartIndex, priceEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			textView.setText(sBuilder);
		}
	}

	private void uploadBudgetData(String param) {
		Bundle bundle = new Bundle();
		Params budgetParam = new Params();
		String sessionCode = GalaxyAppliaction.getInstance().getSessionCode();
		// Defaults to an empty string when no session budget is stored.
		String sessionBudget = PreferenceHelper.getInstance().getString2("key_session_budget", "");
		// The Params map receives the budget JSON, session code and session budget, and is carried
		// as a parcelable under key_post_data; the action query string goes under key_params.
		budgetParam.map.putAll(ApiParams.buildBudgetJson(param, sessionCode, sessionBudget));
		bundle.putString("key_params", ApiParams.toQueryString(ApiParams.buildActionBudget()));
		bundle.putParcelable("key_post_data", budgetParam);
		sendMessage(255, bundle);
		// The analytics event is logged when the request is sent, before any result arrives.
		MobclickAgent.onEvent(MyBudgetActivity.this, "YuSuanBiaoKeep");
	}

	private void showBudgetSummary(ArrayList<BudgetGroup> budgetList) {
		// Hides the spinner first, so the list result ends loading even if the gauge has not
		// refreshed.
		hideLoading();
		int itemNumber = PreferenceHelper.getInstance().getInt2("budget_item_num", 0);
		int sumNumberTotal = PreferenceHelper.getInstance().getInt2("key_sum_num", 0);
		float actuallCost = PreferenceHelper.getInstance().getFloat2("budget_total_cost", 0.0f);
		float budgetCost = PreferenceHelper.getInstance().getFloat2("budget_ori_total_cost", 0.0f);
		String strNum = itemNumber + " / " + sumNumberTotal;
		// Totals at or below zero print as 0; the ternary mixes int and String, so the branch is
		// an Object and concatenation yields "0". For example actual 0 and budget 5000 give "0 / "
		// followed by the formatted 5000.
		String strAmount = (actuallCost <= 0 ? 0 : BudgetUtils.formatFloatToString(actuallCost)) + " / "
				+ (budgetCost <= 0 ? 0 : BudgetUtils.formatFloatToString(budgetCost));
		String formatNum = getResources().getString(R.string.unfinish_budget_purchase, String.valueOf(strNum));
		String formatAmout = getResources().getString(R.string.unfinish_budget_actual_coast, String.valueOf(strAmount));
		// The count text uses the golden color and the amount text the green one; both strings
		// must contain "/" and a newline for applyPriceSpans.
		applyPriceSpans(formatNum, purchaseView, getResources().getColor(R.color.text_budget_golden));
		applyPriceSpans(formatAmout, costView, getResources().getColor(R.color.text_budget_green));

		// A null list leaves the adapter's previous rows in place. Only the summary texts
		// are updated. An empty list clears the rows.
		if (budgetList != null) {
			budgetAdapter.setItems(budgetList);
			budgetAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onListActionClick(View v) {
		// Each action view's tag holds the BudgetItem of its row, set by the adapter.
		BudgetItem itemInfo = (BudgetItem) v.getTag();
		switch (v.getId()) {
		case R.id.budget_item_action_del:
			LogUtil.error("yi", "budget_item_action_del >> id : " + itemInfo.itemId);
			// Deletes the row, reloads every group and posts it, the same as postBudgetList; the
			// wave gauge and totals are not refreshed here.
			BudgetItem.deleteItem(this, itemInfo.itemId);
			ArrayList<BudgetGroup> list = BudgetUtils.loadBudgetList(this);
			Message msg;
			msg = handler.obtainMessage();
			msg.what = MSG_UPDATE_LIST;
			msg.obj = list;
			msg.sendToTarget();
			break;
		case R.id.budget_item_action_edit:
			Intent intent = new Intent();
			intent.setAction(AppConstants.IntentActions.ACTION_EDIT_BUDGET);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// The editor gets the item id and its title as budget_category; no budget_type is
			// passed on this path.
			intent.putExtra("budget_ID", itemInfo.itemId);
			intent.putExtra("budget_category", itemInfo.title);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the same codes before the base class is torn down.
		doUnbindService(serviceConnection, CLASS_NAME, BIND_MESSEGE_CODES);
		super.onDestroy();
	}

	@Override
	public void onInitFinished() {
		// Guards the callback; waveView is assigned in initLayout before the listener is set.
		if (waveView != null) {
			refreshWaveProgress();
		}
	}

	private void refreshWaveProgress() {
		// totalCostFloat carries the stored budget_total_cost value, not an area.
		float totalCostFloat = PreferenceHelper.getInstance().getFloat2("budget_total_cost", 0.0f);
		float budgetFloat = PreferenceHelper.getInstance().getFloat2("budget_ori_total_cost", 0.0f);
		updateWaveProgress(totalCostFloat, budgetFloat);
	}

	private void reloadAll() {
		// Handles codes 412 and 413. The list goes through the handler and is shown later, while
		// the gauge refresh below runs at once, so the gauge updates before the list.
		ArrayList<BudgetGroup> list = BudgetUtils.loadBudgetList(this);

		Message msg;
		msg = handler.obtainMessage();
		msg.what = MSG_UPDATE_LIST;
		msg.obj = list;
		msg.sendToTarget();
		refreshWaveProgress();
	}

	private void updateWaveProgress(float totalCostF, float budgetF) {
		hideLoading();
		// A zero budget draws a fixed 30 percent wave with no ruler and leaves realCostView as it
		// is.
		if (budgetF == 0) {
			waveView.setProgress(30);// 没有预算数据时使用默认水波高度
			pullRefreshLayout.setBackgroundResource(headerBackgroundRes);
		} else {
			waveView.showRuler();
			waveView.setBudget(budgetF);
			// Progress is cost over budget times 100, truncated; 3.5 of 10 gives 35, and 12 of 10
			// gives 120, so overspending exceeds 100.
			waveView.setProgress((int) ((totalCostF / budgetF) * 100f));
			realCostView.setVisibility(View.VISIBLE);
			// Over budget switches to the exceeded drawables; the status bar resource travels as
			// code 126, which BudgetHandler applies to budgetInfoView.
			if (totalCostF > budgetF) {
				headerBackgroundRes = R.drawable.bg_home_budget_area_exceed;
				Bundle msgBundle = new Bundle();
				msgBundle.putInt("key_status_bar", R.drawable.bg_status_bar_exceed);
				sendMessage(126, msgBundle);
			} else {
				headerBackgroundRes = R.drawable.bg_home_budget_area;
				Bundle msgBundle = new Bundle();
				msgBundle.putInt("key_status_bar", R.drawable.bg_home_budget_area);
				sendMessage(126, msgBundle);
			}
			String tmpFloatNum = getResources().getString(R.string.home_budget_actual_cost,
					String.valueOf(BudgetUtils.formatFloatToString(totalCostF)));
			SpannableStringBuilder ssb = new SpannableStringBuilder(tmpFloatNum);
			// Fixed offsets assume the formatted text has a five-character prefix and ends in a
			// one-character unit; text shorter than six characters would make setSpan throw.
			int totalLength = tmpFloatNum.length();
			// Sizes are pixels from density, for example 36 px and 60 px at density 3. With a
			// five-character prefix, "1200" and one unit character, length is 10: prefix 0 to 5
			// and unit 9 to 10 are small, the number 5 to 9 is large.
			ssb.setSpan(new AbsoluteSizeSpan((int) (12 * GalaxyAppliaction.getInstance().getDensity())), 0, 5,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 前缀文本的大小
			ssb.setSpan(new AbsoluteSizeSpan((int) (12 * GalaxyAppliaction.getInstance().getDensity())), totalLength - 1, totalLength,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 末尾单位的大小
			ssb.setSpan(new AbsoluteSizeSpan((int) (20 * GalaxyAppliaction.getInstance().getDensity())), 5,
					tmpFloatNum.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置实际数字的大小
			ssb.setSpan(new ForegroundColorSpan(getResources().getColor(android.R.color.white)), 0, 5,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);// 设置实际的文本字体颜色
			ssb.setSpan(new ForegroundColorSpan(getResources().getColor(android.R.color.white)), 5, tmpFloatNum.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);// 设置实际数字的字体颜色
			ssb.setSpan(new ForegroundColorSpan(getResources().getColor(android.R.color.white)), totalLength - 1, totalLength,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置末尾单位的字体颜色
			// Bold covers from index 5 to the end, so the number and unit are bold and the prefix
			// is not.
			ssb.setSpan(new StyleSpan(Typeface.BOLD), 5, tmpFloatNum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置实际数字的加粗
			ssb.setSpan(new StyleSpan(Typeface.BOLD), totalLength - 1, totalLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 加粗末尾单位
			realCostView.setText(ssb);
		}
	}

}
