/*
 * Shows another user's budget table, identified by the budget_other_id extra, in a pull-to-refresh
 * list. onCreate binds a messenger service and builds two list headers: a picture header, then a
 * summary header that holds the category tabs. loadBudget sends a request message to the service,
 * and MessageHandler takes the reply and hands its JSON to parseBudgetJson. parseBudgetJson fills
 * the header text, stores on each category tab the list position of its matching group, and gives
 * the groups to BudgetListAdapter. Each row of that adapter nests a BudgetItemAdapter for the
 * group's items, while the loading, empty and no-network views are inflated from stubs only when
 * first shown.
 */
package com.lanlatra.galaxy.home.activity;

import android.content.Context;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.activity.BaseActivity;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.galaxy.common.view.DrawableCenterTextView;
import com.lanlatra.galaxy.home.bean.BudgetGroup;
import com.lanlatra.galaxy.home.bean.BudgetItem;
import com.lanlatra.galaxy.home.bean.BudgetTab;
import com.lanlatra.galaxy.home.citybudget.BudgetUtils;
import com.lanlatra.lib.log.LogUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.linearlistview.LinearListView;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 别人的预算表的详情
 * 
 */
public class OtherBudgetInfoActivity extends BaseActivity implements
	OnClickListener {
    private static final String TAG = OtherBudgetInfoActivity.class
	    .getCanonicalName();

    private ViewStub emptyViewStub;
    private View emptyView;
    private ViewStub loadingViewStub;
    private View loadingView;
    private ViewStub noNetViewStub;
    private View noNetView;
    private DrawableCenterTextView refreshButton;
    private View headLayout;
    private ListView listView;
    private View budgetHeaderView;
    private TextView budgetSummaryText;
    private TextView purchaseTextView;
    private TextView costTextView;
    private BudgetListAdapter budgetAdapter;
    private PtrClassicFrameLayout refreshLayout;
    private SimpleDraweeView otherBudgetImage;
    private TextView otherBudgetInfoText;
    private TextView allTab;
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
    private String budgetOtherId;
    /**
     * The single %s slot receives the two-digit style code that parseBudgetJson builds.
     */
    private static final String IMAGE_URL_FORMAT = "http://s1.budget-images.example/app/images/yusuanbiao/%s_2x.png";
    // 服务消息队列
    private static final int[] serviceMessageCodes = new int[] {
            105, 257 };

    /**
     * Built with this class's tag and the same code array that onDestroy passes to
     * doUnbindService.
     */
    private ServiceConnection serviceConnection = new MessengerServiceConnection(
	    TAG, serviceMessageCodes);
    private MessageHandler messageHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_my_budget_layout);

	getIntent().getStringExtra("back_title");
	budgetOtherId = getIntent().getStringExtra("budget_other_id");
	String info = getIntent().getStringExtra("other_house_info");

	// 创建Handler对象
	messageHandler = new MessageHandler(this);
	// 创建消息Messenger对象
	mMessenger = new Messenger(messageHandler);
	// 绑定服务
	doBindService(serviceConnection);
	// The three stubs are only looked up here; their views are inflated lazily by the show
	// methods.
	loadingViewStub = (ViewStub) findViewById(R.id.loading_view_stub);
	emptyViewStub = (ViewStub) findViewById(R.id.empty_layout_stub);
	noNetViewStub = (ViewStub) findViewById(R.id.no_net_stub);
	initHeaderLayout("", "他人预算", "");
	headLayout = findViewById(R.id.head_layout);
	headLayout.setBackgroundResource(R.drawable.bg_tab);
	listView = (ListView) findViewById(R.id.list_view);
	View bottomView = findViewById(R.id.budget_bottom_action_layout);
	// The shared layout's bottom action bar is hidden on this screen.
	bottomView.setVisibility(View.GONE);
	refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.classic_frame);
	refreshLayout.setLastUpdateTimeRelateObject(this);
	refreshLayout.setPtrHandler(new PtrHandler() {
	    @Override
	    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
		    View headView) {
		// A pull may start only when listView is at its top, judged on listView rather than the
		// content view passed in.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame,
			listView, headView);
	    }

	    @Override
	    public void onRefreshBegin(PtrFrameLayout frame) {
		// 检查网络
		if (ConnectivityUtils.isNetworkConnected(OtherBudgetInfoActivity.this)) {
		    // On this path the refresh indicator closes later, when MessageHandler handles the 257
		    // reply.
		    loadBudget();
		} else {
		    // 关闭刷新
		    frame.refreshComplete();
		    ToastUtil.showToast(OtherBudgetInfoActivity.this,
			    getResources()
				    .getString(R.string.network_unavailable));
		}
	    }
	});
	// The pull is damped by 1.7, and releasing past 1.2 times the header height triggers a
	// refresh; the close durations are in milliseconds.
	refreshLayout.setResistance(1.7f);
	refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
	refreshLayout.setDurationToClose(200);
	refreshLayout.setDurationToCloseHeader(1000);
	// False means the refresh starts on release rather than as soon as the threshold is crossed.
	refreshLayout.setPullToRefresh(false);
	refreshLayout.disableWhenHorizontalMove(true);
	View headerView = View.inflate(this, R.layout.other_budget_head, null);
	otherBudgetImage = (SimpleDraweeView) headerView
		.findViewById(R.id.other_budget_img);
	otherBudgetInfoText = (TextView) headerView
		.findViewById(R.id.other_budget_info);
	// info comes from the other_house_info extra; a null value leaves the TextView blank.
	otherBudgetInfoText.setText(info);

	budgetHeaderView = View.inflate(this,
		R.layout.activity_my_budget_info, null);
	purchaseTextView = (TextView) budgetHeaderView
		.findViewById(R.id.budget_purchase);
	costTextView = (TextView) budgetHeaderView
		.findViewById(R.id.budget_coast);
	allTab = (TextView) budgetHeaderView.findViewById(R.id.budget_all);
	// Tags are ListView positions: 0 is the picture header, 1 is this summary header and group i
	// sits at i + 2, so the All tab scrolls to this header. The other tabs get their tags in
	// parseBudgetJson.
	allTab.setTag(1);
	allTab.setSelected(true);
	livingRoomTab = (TextView) budgetHeaderView
		.findViewById(R.id.budget_living_room);
	bedroomTab = (TextView) budgetHeaderView
		.findViewById(R.id.budget_bedroom);
	kitchenTab = (TextView) budgetHeaderView
		.findViewById(R.id.budget_kitchen);
	furnitureTab = (TextView) budgetHeaderView
		.findViewById(R.id.budget_furniture);
	otherTab = (TextView) budgetHeaderView.findViewById(R.id.budget_other);
	allDivider = budgetHeaderView.findViewById(R.id.budget_all_divier);
	livingRoomDivider = budgetHeaderView
		.findViewById(R.id.budget_living_room_divier);
	bedroomDivider = budgetHeaderView
		.findViewById(R.id.budget_bedroom_divier);
	kitchenDivider = budgetHeaderView
		.findViewById(R.id.budget_kitchen_divier);
	furnitureDivider = budgetHeaderView
		.findViewById(R.id.budget_furniture_divier);
	otherDivider = budgetHeaderView.findViewById(R.id.budget_other_divier);
	// 添加各个点击事件
	allTab.setOnClickListener(this);
	livingRoomTab.setOnClickListener(this);
	bedroomTab.setOnClickListener(this);
	kitchenTab.setOnClickListener(this);
	furnitureTab.setOnClickListener(this);
	otherTab.setOnClickListener(this);
	listView.setHeaderDividersEnabled(false);
	listView.setDivider(getResources().getDrawable(R.drawable.divider));
	// 10 dp converted to pixels; at density 2.0 that is 20 px.
	listView.setDividerHeight((int) (GalaxyAppliaction.getInstance()
		.getDensity() * 10));
	listView.setSelector(android.R.color.transparent);
	// Header order fixes the positions used as tab tags, so adding or reordering headers shifts
	// every group's position.
	listView.addHeaderView(headerView);
	listView.addHeaderView(budgetHeaderView);
	// 创建adapter
	budgetAdapter = new BudgetListAdapter(this);
	listView.setAdapter(budgetAdapter);
    }

    private void showLoading() {
	if (loadingView == null) {
	    // A ViewStub can be inflated only once, so later calls reuse loadingView.
	    loadingView = loadingViewStub.inflate();
	}
	loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
	// The loading view is hidden only while listView is visible; otherwise it stays up.
	if (loadingView != null && listView.getVisibility() == View.VISIBLE) {
	    loadingView.setVisibility(View.GONE);
	}
    }

    private void showEmpty() {
	if (emptyView == null) {
	    emptyView = emptyViewStub.inflate();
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
	    noNetView = noNetViewStub.inflate();
	}
	// The retry listener is bound again each time this view is shown; tapping it runs loadBudget,
	// which hides this view when the network is back.
	refreshButton = (DrawableCenterTextView) noNetView
		.findViewById(R.id.refresh);
	refreshButton.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		loadBudget();
	    }
	});
	noNetView.setVisibility(View.VISIBLE);
    }

    private void hideNoNet() {
	if (noNetView != null && noNetView.getVisibility() == View.VISIBLE) {
	    noNetView.setVisibility(View.GONE);
	}
    }

    @Override
    protected void onDestroy() {
	// Unbinds with the same tag and codes the connection was built with, before super.onDestroy
	// runs.
	doUnbindService(serviceConnection, TAG, serviceMessageCodes);
	super.onDestroy();
    }

    @Override
    protected void onResume() {
	// The page-start and page-end events are paired in onResume and onPause under the same page
	// name.
	MobclickAgent.onPageStart("TaRenYuSuan_XiangQingYe");
	super.onResume();
    }

    @Override
    protected void onPause() {
	super.onPause();
	MobclickAgent.onPageEnd("TaRenYuSuan_XiangQingYe");
    }

    @Override
    public void onClick(View v) {
	// Each case selects only its own tab, shows only its own divider, then scrolls to the position
	// in its tag. Until data loads, or when no group name matched, a category tab has no tag, so a
	// click only changes the selection.
	if (v != null) {
	    switch (v.getId()) {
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
		if (v.getTag() != null) {
		    listView.setSelection((Integer) v.getTag());
		}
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
		if (v.getTag() != null) {
		    listView.setSelection((Integer) v.getTag());
		}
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
		if (v.getTag() != null) {
		    listView.setSelection((Integer) v.getTag());
		}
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
		if (v.getTag() != null) {
		    listView.setSelection((Integer) v.getTag());
		}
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
		if (v.getTag() != null) {
		    listView.setSelection((Integer) v.getTag());
		}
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
		if (v.getTag() != null) {
		    listView.setSelection((Integer) v.getTag());
		}
		break;
	    }
	}

    }

    /**
     * 请求他人预算表的信息
     */
    private void loadBudget() {
	// Without network only the no-network view is shown. Otherwise stale empty and no-network
	// views are hidden first, so only the loading view is visible while the request runs.
	if (ConnectivityUtils.isNetworkAvailable(this)) {
	    hideNoNet();
	    hideEmpty();
	    showLoading();
	    Bundle data = new Bundle();
	    // key_params carries the action and this budget's id; the reply arrives in MessageHandler
	    // as message 257.
	    data.putString("key_params", "&action=getOtherBudget&id="
		    + budgetOtherId);
	    sendMessage(257, data);
	} else {
	    // 显示无网络界面
	    showNoNet();
	}
    }

    /**
     * Empty or invalid JSON is ignored with no view change, and a message other than OK (any case)
     * shows the empty view. An exception from a missing key or a bad index is logged by the outer
     * catch, and whatever had not yet been updated, including the adapter's previous groups, stays
     * as it was.
     */
    private void parseBudgetJson(String json) {
	try {
	    if (!TextUtils.isEmpty(json) && ToastUtil.isValidJson(json)) {
		JSONObject object = new JSONObject(json);
		String message = object.getString("message");
		if (!TextUtils.isEmpty(message)
			&& message.equalsIgnoreCase("OK")) {
		    JSONObject dataObject = object.getJSONObject("data");
		    // optInt and optDouble give 0 for absent area, budget, style and layout.
		    int houseSize = dataObject.optInt("area");
		    float houseBudget = (float) dataObject.optDouble("budget");
		    int style = dataObject.optInt("style");
		    int houseStyle = dataObject.optInt("layout");
		    String imageUri;
		    // Style is zero-padded to two digits: style 7 gives 07, style 12 gives 12.
		    if (style < 10) {
			imageUri = "0" + style;
		    } else {
			imageUri = String.valueOf(style);
		    }
		    otherBudgetImage.setImageURI(Uri.parse(String.format(
			    IMAGE_URL_FORMAT, imageUri)));
		    StringBuilder otherBudgetInfoBuilder = new StringBuilder();
		    String[] styleItems = getResources().getStringArray(
			    R.array.house_style);
		    // Style and layout are 1-based indexes into the string arrays, so style 1 picks
		    // element 0. A value of 0, or one past the array length, throws and ends parsing in
		    // the outer catch.
		    String houseStyleValue = styleItems[style - 1];
		    String[] houstStyleItems = getResources().getStringArray(
			    R.array.house_layout_value);
		    String houseStyleInfo = houstStyleItems[houseStyle - 1];
		    otherBudgetInfoBuilder.append(houseSize).append("/")
			    .append(BudgetUtils.formatFloatToString(houseBudget))
			    .append("万").append("/").append(houseStyleValue)
			    .append("/").append(houseStyleInfo);
		    JSONObject detailObject = dataObject
			    .getJSONObject("detail");
		    // sumList and sumMoney default to 0 when absent.
		    int totalCount = detailObject.optInt("sumList");
		    float totalCost = (float) detailObject.optDouble("sumMoney");
		    String purchaseInfo = getResources().getString(
			    R.string.budget_other_num,
			    String.valueOf(totalCount));
		    String costInfo = getResources().getString(
			    R.string.budget_other_cost,
			    BudgetUtils.formatFloatToString(totalCost));
		    // setBudgetText needs both formatted strings to contain "(" before a newline.
		    setBudgetText(purchaseInfo, purchaseTextView,
			    getResources().getColor(R.color.text_budget_golden));
		    setBudgetText(costInfo, costTextView, getResources()
			    .getColor(R.color.text_budget_green));
		    JSONArray budgetObject = detailObject.getJSONArray("list");
		    ArrayList<BudgetGroup> groups = new ArrayList<BudgetGroup>();
		    ArrayList<BudgetTab> tabs = new ArrayList<BudgetTab>();
		    if (budgetObject != null) {
			int groupCount = budgetObject.length();
			// itemId keeps counting across groups: with 3 items in group 0 and 2 in group 1, the
			// ids are 0 to 2, then 3 to 4.
			for (int i = 0, itemId = 0; i < groupCount; i++) {
			    JSONObject groupObject = budgetObject.getJSONObject(i);
			    BudgetGroup group = new BudgetGroup();
			    String name = groupObject.getString("name");
			    group.name = name;
			    BudgetTab tab = new BudgetTab();
			    // 组的id用来记录tab按钮的id
			    tab.tabId = i;
			    tab.title = name;
			    // Group i is list position i + 2 after the two headers, so a group 0 whose name
			    // contains 客厅 tags livingRoomTab with 2. A name with several keywords tags several
			    // tabs, and if several groups match one keyword the last one wins.
			    if (name.contains("客厅")) {
				livingRoomTab.setTag(i + 2);
			    }
			    if (name.contains("卧室")) {
				bedroomTab.setTag(i + 2);
			    }
			    if (name.contains("厨房")) {
				kitchenTab.setTag(i + 2);
			    }
			    if (name.contains("家具")) {
				furnitureTab.setTag(i + 2);
			    }
			    if (name.contains("其他")) {
				otherTab.setTag(i + 2);
			    }
			    tabs.add(tab);
			    JSONArray dataArray = groupObject.getJSONArray("data");
			    int size = dataArray.length();
			    ArrayList<BudgetItem> items = new ArrayList<BudgetItem>();
			    for (int j = 0; j < size; j++) {
				JSONObject itemObject = dataArray.getJSONObject(j);
				BudgetItem item = new BudgetItem();
				item.title = itemObject.getString("name");
				item.itemId = itemId;
				itemId++;
				item.tabId = i;
				// brand, type and size are read with getString, so a missing one throws and ends
				// the whole parse.
				item.brand = itemObject.getJSONObject("data")
					.getString("brand");
				item.model = itemObject.getJSONObject("data")
					.getString("type");
				item.norm = itemObject.getJSONObject("data")
					.getString("size");
				// A missing price gives 0 through the optDouble fallback. The 0 in the catch
				// applies when an exception is thrown.
				try {
				    double doublePrice = itemObject
					    .getJSONObject("data").optDouble(
						    "price", 0);
				    item.price = (float) doublePrice;
				} catch (Exception e) {
				    item.price = 0;
				}
				item.num = itemObject.getJSONObject("data")
					.optInt("num");
				// num and isBuy default to 0 when absent.
				item.isBuy = itemObject.getJSONObject("data")
					.optInt("isBuy");
				// optDouble without a fallback gives NaN when budget is absent.
				double budget = itemObject.getJSONObject("data")
					.optDouble("budget");
				item.budget = (float) budget;
				items.add(item);
			    }
			    group.items = items;
			    groups.add(group);
			}
			// The adapter's list is replaced whole, then notifyDataSetChanged redraws the rows.
			budgetAdapter.setItems(groups);
			budgetAdapter.notifyDataSetChanged();
		    }
		} else {
		    showEmpty();
		}
	    }
	} catch (Exception e) {
	    LogUtil.error("yi", "parse other budget infon json error.", e);
	}
    }

    /**
     * 设置预算的value
     * 
     * @param info
     *            设置文本的内容
     * @param textView
     * @param textColor
     */
    private void setBudgetText(String info, TextView textView, int textColor) {
	// The text before "(" gets 40 dp and textColor; from "(" up to the newline it gets 15 dp in
	// gray. For "A(B)\nC", "(" is at 1 and the newline at 4, so "A" is large, "(B)" is small and
	// "C" keeps the TextView's default style. Empty or null info leaves the TextView unchanged.
	if (!TextUtils.isEmpty(info)) {
	    int purchaseStart = info.indexOf("(");
	    int purchaseEnd = info.indexOf("\n");
	    SpannableStringBuilder summarySpan = new SpannableStringBuilder(
		    info);
	    // 设置大字体
	    summarySpan.setSpan(new AbsoluteSizeSpan(ToastUtil
		    .dip2px(this, 40)), 0, purchaseStart,
		    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    // 设置小字体
	    summarySpan.setSpan(new AbsoluteSizeSpan(ToastUtil
		    .dip2px(this, 15)), purchaseStart, purchaseEnd,
		    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    // 设置小字体灰颜色
	    int totalGrayColor = Color.parseColor("#505050");
	    summarySpan.setSpan(new ForegroundColorSpan(totalGrayColor),
		    purchaseStart, purchaseEnd,
		    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
	    // 大字体颜色
	    summarySpan.setSpan(new ForegroundColorSpan(textColor), 0,
		    purchaseStart, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
	    textView.setText(summarySpan);
	}
    }

    /**
     * Holds the activity only through a WeakReference, so messages that arrive after the activity
     * has been collected are dropped.
     */
    private static final class MessageHandler extends Handler {

	private final WeakReference<OtherBudgetInfoActivity> activityRef;

	public MessageHandler(OtherBudgetInfoActivity activity) {
	    this.activityRef = new WeakReference<OtherBudgetInfoActivity>(
		    activity);
	}

	@Override
	public void handleMessage(Message msg) {
	    OtherBudgetInfoActivity activity = activityRef.get();
	    if (activity != null) {
		Bundle data = msg.getData();
		switch (msg.what) {
		// Message 105 starts a budget load.
		case 105:
		    activity.loadBudget();
		    break;
		case 257:
		    // When key_status is false, loading is hidden and the no-network view offers a retry.
		    activity.refreshLayout.refreshComplete();
		    // An absent key_status reads as false and takes the no-network branch.
		    boolean hasNet = data.getBoolean("key_status");
		    if (hasNet) {
			String budgetResult = data
				.getString("key_data");
			try {
			    // hideLoading runs before parsing, so the loading view is gone even when parsing
			    // fails.
			    activity.hideLoading();
			    activity.parseBudgetJson(budgetResult);
			} catch (Exception e) {
			    // 更新错误
			    LogUtil.debug("yi", "update grid error.", e);
			}

		    } else {
			activity.hideLoading();
			activity.showNoNet();
		    }
		    break;
		default:
		    break;
		}
	    }
	}
    }

    /**
     * One row per group. Each row's nested LinearListView gets a new BudgetItemAdapter on every
     * bind, so a recycled row never shows a previous group's items.
     */
    public class BudgetListAdapter extends BaseListAdapter {

	private Context context;
	private ArrayList<BudgetGroup> items;

	public BudgetListAdapter(Context context) {
	    this.context = context;
	}

	public void setItems(ArrayList<BudgetGroup> items) {
	    this.items = items;
	}

	@Override
	public int getCount() {
	    // Shows zero rows until setItems is called.
	    return items != null ? items.size() : 0;
	}

	public BudgetGroup getItemAt(int position) {
	    return items != null ? items.get(position) : null;
	}

	@Override
	public Object getItem(int position) {
	    return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
	    return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ListViewHolder holder = null;
	    // The holder is created once per inflated row and reused through the view's tag when the
	    // row is recycled.
	    if (convertView == null) {
		holder = new ListViewHolder();
		convertView = LayoutInflater.from(context).inflate(
			R.layout.adapter_budget_list_layout, parent, false);
		holder.titleView = (TextView) convertView
			.findViewById(R.id.budget_title);
		holder.linearListView = (LinearListView) convertView
			.findViewById(R.id.budget_linear_list);
		holder.flagView = (TextView) convertView
			.findViewById(R.id.budget_falg);
		convertView.setTag(holder);
	    } else {
		holder = (ListViewHolder) convertView.getTag();
	    }
	    BudgetGroup item = getItemAt(position);
	    // The flag view is hidden on every row on this screen.
	    holder.flagView.setVisibility(View.GONE);
	    if (item != null) {
		holder.titleView.setText(item.name);
		BudgetItemAdapter itemAdapter = new BudgetItemAdapter(context);
		itemAdapter.setItems(item.items);
		holder.linearListView.setAdapter(itemAdapter);
		Drawable dividerDrawable = context.getResources().getDrawable(
			R.drawable.divider_course_inset);
		holder.linearListView.setDividerDrawable(dividerDrawable);
		holder.linearListView
			.setShowDividers(LinearListView.SHOW_DIVIDER_MIDDLE);
		holder.linearListView.setDividerThickness(1);
	    }
	    return convertView;
	}

	private class ListViewHolder {
	    public TextView titleView;
	    public LinearListView linearListView;
	    public TextView flagView;
	}
    }

    /**
     * Supplies one view per item for a group's nested LinearListView.
     */
    public class BudgetItemAdapter extends BaseListAdapter {

	private Context context;
	private ArrayList<BudgetItem> items;

	public BudgetItemAdapter(Context context) {
	    this.context = context;
	}

	public void setItems(ArrayList<BudgetItem> items) {
	    this.items = items;
	}

	@Override
	public int getCount() {
	    return items != null ? items.size() : 0;
	}

	public BudgetItem getItemAt(int position) {
	    return items != null ? items.get(position) : null;
	}

	@Override
	public Object getItem(int position) {
	    return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
	    return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ItemViewHolder holder = null;
	    if (convertView == null) {
		holder = new ItemViewHolder();
		convertView = LayoutInflater
			.from(context)
			.inflate(
				R.layout.adapter_other_budget_item_layout,
				parent, false);
		holder.titleView = (TextView) convertView
			.findViewById(R.id.budget_item_title);
		holder.totalCostView = (TextView) convertView
			.findViewById(R.id.budget_item_totalcost);
		holder.descView = (TextView) convertView
			.findViewById(R.id.budget_item_des);
		convertView.setTag(holder);
	    } else {
		holder = (ItemViewHolder) convertView.getTag();
	    }
	    BudgetItem item = getItemAt(position);
	    if (item != null) {
		StringBuffer buffer = new StringBuffer();
		// Brand and model are joined with no separator and followed by 、 when either is non-empty;
		// then come ￥, the price, × and the count.
		if (!TextUtils.isEmpty(item.brand)
			|| !TextUtils.isEmpty(item.model)) {
		    buffer.append(item.brand);
		    buffer.append(item.model);
		    buffer.append("、");
		}
		buffer.append("￥");
		String price = BudgetUtils.formatFloatToString(item.price);
		buffer.append(price);
		buffer.append("×");
		buffer.append(item.num);
		holder.descView.setText(buffer.toString());
		holder.titleView.setText(item.title);
		// The total is price times count: price 12.5 with num 4 gives 50.0, which is passed to
		// formatFloatToString.
		float totalCost = item.num;
		String cost = BudgetUtils.formatFloatToString(item.price
			* totalCost);
		holder.totalCostView.setText("合计: ￥" + cost);
	    }
	    return convertView;
	}

	private class ItemViewHolder {
	    public TextView titleView;
	    public TextView totalCostView;
	    public TextView descView;
	}
    }
}
