/*
 * Shows a home budget page in one of two forms, chosen on each resume from the status that
 * BudgetUtils.queryBudgetStatus reports. The unfinished form has a create-budget header above a
 * list of other users' budgets, which is fetched through the bound messenger service. The finished
 * form has room tabs above the locally stored budget list. Requests go out through
 * sendServiceRequest with numeric codes. Service replies and local list refreshes arrive as
 * Messages at ActivityHandler, which calls back into the activity on the main thread. Both forms
 * share one ListView and one bottom action layout, and each rebuild swaps out the previous header,
 * adapter and bottom buttons.
 */
package com.lanlatra.galaxy.home.activity;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.common.base.activity.BaseActivity;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.lanlatra.galaxy.common.bean.Params;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.galaxy.common.util.RequestUtil;
import com.lanlatra.galaxy.common.view.DrawableCenterTextView;
import com.lanlatra.galaxy.common.AppConstants.IntentActions;
import com.lanlatra.galaxy.home.adapter.BudgetListAdapter;
import com.lanlatra.galaxy.home.adapter.BudgetListAdapter.OnListActionListener;
import com.lanlatra.galaxy.home.bean.BudgetGroup;
import com.lanlatra.galaxy.home.bean.BudgetItem;
import com.lanlatra.galaxy.home.bean.BudgetTab;
import com.lanlatra.galaxy.home.citybudget.BudgetUtils;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设定预算活动页面控制类.
 */
public class SetMyBudgetActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, OnListActionListener {
    /**
     * Identifies this activity to the messenger connection; the same tag goes to
     * MessengerConnection at bind time and to unbindMessengerService in onDestroy.
     */
    private static final String CLASS_TAG = SetMyBudgetActivity.class
            .getCanonicalName();

    /**
     * These are the two values refresh stores in lastStatus. The field starts at 0, which matches
     * neither, so the first refresh always builds whichever page applies.
     */
    private static final int STATUS_UNFINISHED = 1;
    private static final int STATUS_FINISHED = STATUS_UNFINISHED + 1;
    /**
     * Background image address template for both headers. The %s takes a two-digit style code made
     * in the setup methods, so style 3 becomes 03 and style 12 stays 12.
     */
    private static final String IMAGE_URL_FORMAT = "http://images.budget.example/app/images/yusuanbiao/%s_2x.png";

    /**
     * The what code for local list refreshes. It differs from every service code listed in
     * MESSAGE_CODES, so the handler's switch can tell them apart.
     */
    private static final int MSG_UPDATE_BUDGET_LIST = 10000; // 更新预算列表视图消息.

    /**
     * Each stub is inflated only on its first show and the view field stays null until then, which
     * is why every hide method checks for null first.
     */
    private ViewStub noNetStub; // 无网页桩.
    private View noNetView; // 无网视图.

    private ViewStub loadingStub; // 加载视图桩.
    private View loadingView; // 加载视图.
    private ProgressBar loadingProgress;
    private ViewStub emptyStub;
    private View emptyView;
    private TextView emptyText;

    private ListView budgetListView; // 预算列表.
    private View footerView; // 列表底视图.
    private TextView titleBack; // 头标题回退按钮.
    private LinearLayout bottomActionLayout; // 底部行为布局.
    private Button createButton; // 确定创建预算按钮
    private DrawableCenterTextView addBudgetButton; // 新增预算按钮.
    private DrawableCenterTextView addHaveBuyButton; // 新增已购物品按钮.
    private DrawableCenterTextView refreshButton; // 重新刷新按钮.

    /**
     * Reassigned on every rebuild to the image view inside the header that was just inflated.
     */
    private ImageView backgroundImage;
    private TextView styleText; // 户型风格面积及预算文本.

    private ImageView cloudImage; // 云图片.
    /**
     * actualCostText and purchaseText point into whichever header was built last, and
     * updateBudgetList writes its counters through them.
     */
    private TextView actualCostText; // 实际费用文本.
    private TextView purchaseText; // 购买数量文本.

    /**
     * The tab and divider fields are only set once the finished header has been built, and the tab
     * cases in onClick depend on that.
     */
    private TextView allTab; // 全部标签.
    private TextView livingRoomTab; // 客厅标签.
    private TextView kitchenTab; // 厨房标签.
    private TextView bedroomTab; // 卧室标签.
    private TextView furnitureTab; // 家具标签.
    private TextView otherTab; // 其他标签.
    private View allDivider; // 全部标签分割线.
    private View livingRoomDivider; // 客厅标签分割线.
    private View kitchenDivider; // 厨房标签分割线.
    private View bedroomDivider; // 卧室标签分割线.
    private View furnitureDivider; // 家具标签分割线.
    private View otherDivider; // 其他标签分割线.

    /**
     * A fresh header instance is inflated on each rebuild, and the removeHeaderView calls in both
     * setup methods detach whatever instance is stored here.
     */
    private View unfinishedHeader; // 未完成列表头视图.
    private View finishedHeader; // 已完成列表头视图
    private DrawableCenterTextView bottomCreateButton; // 底部立即创建预算按钮.

    /**
     * budgetListAdapter serves the finished form and otherBudgetAdapter the unfinished one. Only
     * the adapter set last is attached to the list.
     */
    private BudgetListAdapter budgetListAdapter; // 预算列表行配接器.

    private OtherBudgetAdapter otherBudgetAdapter; // 其他预算数据配接器.

    /**
     * Holds STATUS_UNFINISHED or STATUS_FINISHED for the page last built, or 0 before any build.
     * refresh compares against it to decide whether a rebuild is needed.
     */
    private int lastStatus; // 最后预算状态.

    /**
     * Created in onCreate before any page is built. setupFinishedHeader and onListActionClick post
     * MSG_UPDATE_BUDGET_LIST through it.
     */
    private ActivityHandler handler; // 消息处理器.

    /**
     * Only wires views that exist in both forms. The page itself is built later by refresh in
     * onResume, after the handler and service binding set up here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_unfinish_budget_layout);

        handler = new ActivityHandler(this);
        // mMessenger is the inherited field that the service replies to. Wrapping the handler
        // makes every reply land in ActivityHandler.handleMessage.
        mMessenger = new Messenger(handler);
        // serviceConnection is a field initializer, so it is already built when this call runs.
        bindMessengerService(serviceConnection);

        loadingStub = (ViewStub) findViewById(R.id.loading_view_stub);
        emptyStub = (ViewStub) findViewById(R.id.empty_layout_stub);
        noNetStub = (ViewStub) findViewById(R.id.no_net_stub);

        titleBack = (TextView) findViewById(R.id.budget_title_back);
        titleBack.setOnClickListener(this);
        budgetListView = (ListView) findViewById(R.id.budget_unfinish_list_view);
        budgetListView.setOnItemClickListener(this);
        // The footer is added once and stays under both forms. The list's adapter is therefore
        // always wrapped in a HeaderViewListAdapter, which onItemClick casts to.
        footerView = View.inflate(SetMyBudgetActivity.this, R.layout.budget_foot, null);
        budgetListView.addFooterView(footerView);

        bottomActionLayout = (LinearLayout) findViewById(R.id.budget_bottom_action_layout);
    }

    /**
     * Inflates the loading stub on the first call and reuses the view afterwards.
     * setupUnfinishedHeader calls it, and parseOtherBudgets hides it again.
     */
    private void showLoading() {
        if (loadingView == null) {
            loadingView = loadingStub.inflate();
        }

        if (loadingProgress == null) {
            loadingProgress = (ProgressBar) loadingView
                    .findViewById(R.id.rotate_loading);
        }

        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Tests loadingProgress, which only showLoading sets, so before the first showLoading nothing
     * happens. When visible, the whole loadingView is hidden, not only the bar.
     */
    private void hideLoading() {
        if (loadingProgress != null) {
            if (loadingProgress.getVisibility() == View.VISIBLE) {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    // 页面开始
    @Override
    protected void onResume() {
        // Page tracking is paired with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("YuSuanBiao");
        super.onResume();
        // Runs on every resume, so coming back from the create or edit screens re-reads the status
        // and rebuilds as needed.
        refresh();
    }

    /**
     * Picks the page form from the stored status. For example, status -1 on the first resume with
     * lastStatus 0 builds the unfinished page and stores 1, and a later resume with the same
     * status does nothing. Any other status rebuilds the finished page on every call. While
     * offline, no unfinished page is built, lastStatus stays unchanged, and the no-network view
     * offers a retry.
     */
    private void refresh() {
        int status = BudgetUtils.queryBudgetStatus(this);
        // 状态 -1 或 0 时预算表尚未完成.
        if (status != -1
                && status != 0) {
            // lastStatus is recorded here, so a later switch back to unfinished is rebuilt.
            setupFinishedHeader();
            lastStatus = STATUS_FINISHED;
        } else {
            // The unfinished page is built only when the last state was not unfinished, so
            // resuming it again does not reload it. lastStatus is set only once the page is built.
            if (lastStatus != STATUS_UNFINISHED) {
                if (ConnectivityUtils.isNetworkAvailable(SetMyBudgetActivity.this)) {
                    hideNoNetwork();
                    setupUnfinishedHeader();
                    lastStatus = STATUS_UNFINISHED;
                } else {
                    // The refresh button inside this view calls refresh again, which repeats the
                    // network check.
                    showNoNetwork();
                }
            }
        }
    }

    // 页面结束
    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("YuSuanBiao");
        super.onPause();
    }

    /**
     * Dispatches by view id. One listener serves the title bar, the tabs, the cloud icon, the
     * create buttons, the add buttons and the no-network refresh button.
     */
    @Override
    public void onClick(View v) {
        if (v == null)
            return;

        switch (v.getId()) {
            case R.id.budget_title_back: // 头标题回退按钮.
            {
                finish();
            }
            break;
            // Every tab case follows one pattern: select only its own tab, show only its own
            // divider, then scroll the list to the position stored in its tag. setupFinishedHeader
            // stores an Integer tag on each tab, which the cast expects.
            case R.id.budget_all: // 全部标签;
            {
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
                // Tag 1 is the first row below the header, which sits at list position 0.
                budgetListView.setSelection((Integer) v.getTag());
            }
            break;
            case R.id.budget_living_room: // 客厅标签.
            {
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
                budgetListView.setSelection((Integer) v.getTag());
            }
            break;
            case R.id.budget_bedroom: // 卧室标签.
            {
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
                budgetListView.setSelection((Integer) v.getTag());
            }
            break;
            case R.id.budget_kitchen: // 厨房标签.
            {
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
                budgetListView.setSelection((Integer) v.getTag());
            }
            break;
            case R.id.budget_furniture: // 家具标签.
            {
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
                budgetListView.setSelection((Integer) v.getTag());
            }
            break;
            case R.id.budget_other: // 其他标签.
            {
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
                budgetListView.setSelection((Integer) v.getTag());
            }
            break;
            // Serialises the local budget to JSON and posts it as a sync request. The reply comes
            // back as code 255 and shows a toast on success.
            case R.id.budget_cloud: // 同步到云.
            {
                String budgetItems = BudgetUtils.buildBudgetJson(this);
                syncBudget(budgetItems);
            }
            break;
            // Both create buttons open the create-budget screen through an implicit intent with
            // the default category. The extras mark the caller and ask that screen to show its
            // dialog and to query the server.
            case R.id.budget_create: // 未完成预算页立即创建预算.
            case R.id.budget_create_bottom: // 底部立即创建预算按钮.
            {
                Intent intent = new Intent();
                intent.setAction(IntentActions.ACTION_CREATE_BUDGET);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("from",
                        "from_budget");

                intent.putExtra("budget_display_dialog", true);
                intent.putExtra("budget_request_server", true);
                startActivity(intent);
            }
            break;
            // The two add buttons open the same edit screen, and the only difference between them
            // is the budget_type extra, 1000 here and 1001 below.
            case R.id.add_budget_for_budget: // 新增预算物品.
            {
                Intent intent = new Intent();
                intent.setAction(IntentActions.ACTION_EDIT_BUDGET_ITEM);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("budget_type", 1000);
                startActivity(intent);
            }
            break;
            case R.id.add_budget_have_buy: // 已购物品按钮.
            {
                Intent intent = new Intent();
                intent.setAction(IntentActions.ACTION_EDIT_BUDGET_ITEM);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("budget_type", 1001);
                startActivity(intent);
            }
            break;
            case R.id.refresh: // 刷新按钮.
            {
                refresh();
            }
            break;
        }
    }

    // No-Network
    private void showNoNetwork() {
        if (noNetView == null) {
            noNetView = noNetStub.inflate();
        }

        if (refreshButton == null) {
            refreshButton = (DrawableCenterTextView) noNetView
                    .findViewById(R.id.refresh);
            refreshButton.setOnClickListener(this);
        }

        noNetView.setVisibility(View.VISIBLE);
    }

    private void hideNoNetwork() {
        if (noNetView != null) {
            if (noNetView.getVisibility() == View.VISIBLE) {
                noNetView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inflates on first use. The empty text and its top icon are looked up and set again on every
     * call.
     */
    private void showEmpty() {
        if (emptyView == null) {
            emptyView = emptyStub.inflate();
        }

        emptyView.setVisibility(View.VISIBLE);

        // 设定空数据视图图标.
        emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
        emptyText.setCompoundDrawablesWithIntrinsicBounds(0,
                R.drawable.ic_no_collection, 0, 0);

    }

    private void hideEmpty() {
        if (emptyView != null) {
            if (emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the unfinished form in this order: show the spinner, clear the old list and headers,
     * put the create button in the bottom bar, inflate and fill the header, then attach an empty
     * other-budgets adapter. Rows appear only after a 258 reply reaches parseOtherBudgets, which
     * also hides the spinner.
     */
    private void setupUnfinishedHeader() {
        showLoading();

        // Both headers are removed, whichever was present, so the list keeps only the header added
        // below.
        budgetListView.removeAllViewsInLayout();
        budgetListView.removeHeaderView(unfinishedHeader);
        budgetListView.removeHeaderView(finishedHeader);
        budgetListView.setDivider(getResources().getDrawable(
                R.drawable.divider));
        // The divider height is 10 times the screen density in pixels, for example 20 px at
        // density 2.0.
        budgetListView.setDividerHeight((int) (GalaxyAppliaction.getInstance().getDensity() * 10.0F));
        budgetListView.setHeaderDividersEnabled(false);

        // 加载创建预算按钮.
        View bottomView = View.inflate(this, R.layout.activity_budget_create, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // The bottom bar is emptied first, so it holds only the create button. The finished form
        // swaps in its add buttons the same way.
        bottomActionLayout.removeAllViews();
        bottomActionLayout.addView(bottomView, lp);

        bottomCreateButton = (DrawableCenterTextView) bottomView
                .findViewById(R.id.budget_create_bottom);
        bottomCreateButton.setOnClickListener(this);

        // 获得表头视图.
        unfinishedHeader = View.inflate(this, R.layout.activity_budget_unfinish_head, null);

        // 图片背景根据用户选择风格而变换.
        int styleFlag = PreferenceHelper.getInstance().getInt("key_house_style", 1);
        // Makes the two-digit style code for the image template. The default style here is 1,
        // which gives 01.
        String imageUrl = styleFlag < 10 ? "0" + styleFlag : String.valueOf(styleFlag);

        backgroundImage = (ImageView) unfinishedHeader.findViewById(R.id.bg_budget_img);
        ImageLoader.getInstance().displayImage(
                String.format(IMAGE_URL_FORMAT, imageUrl),
                backgroundImage);

        purchaseText = (TextView) unfinishedHeader.findViewById(R.id.budget_unfinish_my_purchase);
        actualCostText = (TextView) unfinishedHeader
                .findViewById(R.id.budget_unfinish_my_actual_coast);

        // 创建预算按钮.
        createButton = (Button) unfinishedHeader.findViewById(R.id.budget_create);
        createButton.setOnClickListener(this);

        budgetListView.addHeaderView(unfinishedHeader);

        // 加载其他预算数据配接器.
        otherBudgetAdapter = new OtherBudgetAdapter(this);
        budgetListView.setAdapter(otherBudgetAdapter);

        // 数据预加载首先显示本地数据.
        int totalItemNum = PreferenceHelper.getInstance().getInt("budget_item_num", 0);
        int unfinishNumber = PreferenceHelper.getInstance().getInt("budget_total_num", 0);
        float actualPriceFloat = PreferenceHelper.getInstance().getFloat("budget_total_cost", 0.0f);
        float oriPriceFloat = PreferenceHelper.getInstance().getFloat("budget_ori_total_cost", 0.0f);

        // For example, 3 and 20 give "3 / 20".
        String itemNumber = totalItemNum + " / " + unfinishNumber;
        // A value of 0 or below shows as a bare 0, and a positive value goes through
        // BudgetUtils.formatFloatToString. For example, 0 and 15000 give "0 / " followed by 15000
        // as formatted.
        String priceNumber =
                (actualPriceFloat <= 0 ? 0 : BudgetUtils.formatFloatToString(actualPriceFloat)) +
                        " / " +
                        (oriPriceFloat <= 0 ? 0 : BudgetUtils.formatFloatToString(oriPriceFloat));
        String purchaseString =
                getResources().getString(
                        R.string.unfinish_budget_purchase,
                        String.valueOf(itemNumber)
                );
        String actualCostString = getResources().getString(
                R.string.unfinish_budget_actual_coast,
                String.valueOf(priceNumber)
        );
        // setPriceText sizes and colours the text around its first "/" and first line feed, so
        // these resource strings need both.
        setPriceText(purchaseString, purchaseText, getResources().getColor(R.color.text_budget_golden));
        setPriceText(actualCostString, actualCostText, getResources().getColor(
                R.color.text_budget_green));
    }

    // 已完成预算表页.
    private void setupFinishedHeader() {
        budgetListView.removeAllViewsInLayout();
        budgetListView.removeHeaderView(finishedHeader);
        budgetListView.removeHeaderView(unfinishedHeader);

        // 加载表头视图.
        finishedHeader = View.inflate(this, R.layout.activity_budget_finished_head, null);

        // 图片背景根据用户选择风格而变换.
        int styleFlag = PreferenceHelper.getInstance().getInt("key_house_style", 1);
        String imageUrl = styleFlag < 10 ? ("0" + styleFlag) : String.valueOf(styleFlag);

        backgroundImage = (ImageView) finishedHeader.findViewById(R.id.bg_budget_img);
        ImageLoader.getInstance().displayImage(String.format(IMAGE_URL_FORMAT, imageUrl), backgroundImage);

        // 加载预算外添加按钮.
        View bottomView = View.inflate(this, R.layout.activity_budget_add, null);

        addBudgetButton = (DrawableCenterTextView) bottomView.findViewById(R.id.add_budget_for_budget);
        addHaveBuyButton = (DrawableCenterTextView) bottomView.findViewById(R.id.add_budget_have_buy);

        addBudgetButton.setOnClickListener(this);
        addHaveBuyButton.setOnClickListener(this);

        bottomActionLayout.removeAllViews();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        bottomActionLayout.addView(bottomView, lp);

        styleText = (TextView) finishedHeader.findViewById(R.id.budget_style);
        cloudImage = (ImageView) finishedHeader.findViewById(R.id.budget_cloud);
        cloudImage.setOnClickListener(this);

        // 面积/预算/风格/户型.
        float houseArea = PreferenceHelper.getInstance().getFloat("key_house_area", 100.0F);
        float houseBudget = PreferenceHelper.getInstance().getFloat("key_house_budget", 10.0F);
        int houseStyle = PreferenceHelper.getInstance().getInt("key_house_style", 2);
        int houseType = PreferenceHelper.getInstance().getInt("key_house_type", 1);
        StringBuilder styleBuilder = new StringBuilder();
        // The stored style and layout are 1-based, so value 1 picks array element 0.
        String styleName = getResources().getStringArray(R.array.house_style)[houseStyle - 1];
        String layoutName = getResources().getStringArray(R.array.house_layout)[houseType - 1];
        // With the defaults (100 and 10), this reads like 100㎡/10万/style/layout, with the numbers
        // as BudgetUtils formats them.
        styleBuilder.append(BudgetUtils.formatFloatToString(houseArea)).append("㎡/")
                .append(BudgetUtils.formatFloatToString(houseBudget)).append("万/").append(styleName)
                .append("/").append(layoutName);
        styleText.setText(styleBuilder.toString());

        purchaseText = (TextView) finishedHeader.findViewById(R.id.budget_purchase);
        actualCostText = (TextView) finishedHeader.findViewById(R.id.budget_coast);

        allTab = (TextView) finishedHeader.findViewById(R.id.budget_all);
        // The "all" tab scrolls to position 1, the first row under the header.
        allTab.setTag(1);
        allTab.setSelected(true);
        livingRoomTab = (TextView) finishedHeader.findViewById(R.id.budget_living_room);
        // Each room tab's target is the tab index BudgetTab finds for that title plus 1, skipping
        // the single header row at position 0. For example, an index of 2 gives position 3.
        livingRoomTab.setTag(BudgetTab.findTabIndexByTitle(this, "客厅") + 1);

        bedroomTab = (TextView) finishedHeader.findViewById(R.id.budget_bedroom);
        bedroomTab.setTag(BudgetTab.findTabIndexByTitle(this, "卧室") + 1);
        kitchenTab = (TextView) finishedHeader.findViewById(R.id.budget_kitchen);
        kitchenTab.setTag(BudgetTab.findTabIndexByTitle(this, "厨房") + 1);
        furnitureTab = (TextView) finishedHeader.findViewById(R.id.budget_furniture);
        furnitureTab.setTag(BudgetTab.findTabIndexByTitle(this, "家具") + 1);
        otherTab = (TextView) finishedHeader.findViewById(R.id.budget_other);
        otherTab.setTag(BudgetTab.findTabIndexByTitle(this, "其他") + 1);
        allDivider = finishedHeader.findViewById(R.id.budget_all_divier);
        livingRoomDivider = finishedHeader.findViewById(R.id.budget_living_room_divier);
        bedroomDivider = finishedHeader.findViewById(R.id.budget_bedroom_divier);
        kitchenDivider = finishedHeader.findViewById(R.id.budget_kitchen_divier);
        furnitureDivider = finishedHeader.findViewById(R.id.budget_furniture_divier);
        otherDivider = finishedHeader.findViewById(R.id.budget_other_divier);

        allTab.setOnClickListener(this);
        livingRoomTab.setOnClickListener(this);
        bedroomTab.setOnClickListener(this);
        kitchenTab.setOnClickListener(this);
        furnitureTab.setOnClickListener(this);
        otherTab.setOnClickListener(this);

        budgetListView.setHeaderDividersEnabled(false);
        budgetListView.setDivider(getResources().getDrawable(R.drawable.divider));
        budgetListView.setDividerHeight((int) (GalaxyAppliaction.getInstance().getDensity() * 10.0F));
        // A transparent selector means tapping a budget row shows no highlight. Rows act through
        // their own action views via onListActionClick.
        budgetListView.setSelector(android.R.color.transparent);
        budgetListView.addHeaderView(finishedHeader);

        budgetListAdapter = new BudgetListAdapter(this);
        budgetListAdapter.setActionListener(this);
        budgetListView.setAdapter(budgetListAdapter);

        // 从本地异步刷新预算列表数据， 更新ListView.
        final float oriTotalPrice = PreferenceHelper.getInstance().getFloat("budget_total_cost", 0.0f);
        final float oriOriTotalPrice = PreferenceHelper.getInstance().getFloat("budget_ori_total_cost", 0.0f);

        ArrayList<BudgetGroup> items = BudgetUtils.loadBudgetList(this);

        final float totalPrice = PreferenceHelper.getInstance().getFloat("budget_total_cost", 0.0f);
        final float oriTotalPrice1 = PreferenceHelper.getInstance().getFloat("budget_ori_total_cost", 0.0f);

        // The list update is posted instead of called directly, so updateBudgetList runs on a
        // later pass of the main loop after this method has returned.
        Message msg = handler.obtainMessage();
        msg.what = MSG_UPDATE_BUDGET_LIST;
        msg.obj = items;
        msg.sendToTarget();

        // 加载后总价有变化时提交户型面积.
        if (oriTotalPrice != totalPrice || oriOriTotalPrice != oriTotalPrice1) {
            Bundle configData = new Bundle();
            configData.putFloat("key_house_area",
                    PreferenceHelper.getInstance().getFloat("key_house_area",
                            100.0F));
            sendServiceRequest(403, configData);
        }
    }

    // 设定带换行符的文本.
    private void setPriceText(String text, TextView view, int color) {
        if (!TextUtils.isEmpty(text)) {
            int splitPos = text.indexOf("/");
            int lineFeedPos = text.indexOf("\n");
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            ssb.setSpan(new AbsoluteSizeSpan((int) (40 * GalaxyAppliaction.getInstance().getDensity())), 0, splitPos,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new AbsoluteSizeSpan((int) (15 * GalaxyAppliaction.getInstance().getDensity())), splitPos, lineFeedPos,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(
                    new ForegroundColorSpan(Color.parseColor("#505050")),
                    splitPos,
                    lineFeedPos,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(color), 0, splitPos,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            view.setText(ssb);
        }
    }

    // 请求其他用户的预算列表.
    private void requestOtherBudgets() {
        Bundle data = new Bundle();
        Params params = new Params();
        String sessionBudget = GalaxyAppliaction.getInstance().getSessionBudget();
        params.values.putAll(RequestUtil
                .buildOtherBudgetParams(sessionBudget));
        data.putString("key_params",
                RequestUtil.buildUrl(RequestUtil.getOtherBudgetPath()));
        data.putParcelable("key_post_data", params);
        sendServiceRequest(258, data);
    }

    /**
     * Turns a 258 reply into OtherBudgetItem rows and hands them to the unfinished adapter. An
     * empty string does nothing, and the spinner stays up.
     */
    private void parseOtherBudgets(String json) {
        try {
            if (!TextUtils.isEmpty(json)) {
                // The spinner is hidden for any non-empty reply, before the message field is
                // checked.
                hideLoading();

                JSONObject data = new JSONObject(json);
                String message = data.getString("message");
                ArrayList<OtherBudgetItem> otherBudget = new ArrayList<OtherBudgetItem>();
                // Any message other than OK, in any letter case, leaves the list empty, and
                // setting that empty list clears the rows shown before.
                if (!TextUtils.isEmpty(message) && message.equalsIgnoreCase(("OK"))) {
                    JSONArray ja = data.getJSONArray("data");
                    int length = ja.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        OtherBudgetItem item = new OtherBudgetItem();
                        item.itemId = jo.getString("id");
                        item.userName = jo.getString("username");
                        item.avatarUrl = jo.getString("avatar");
                        // optDouble and optInt give NaN and 0 for missing keys, so a missing
                        // realMoney shows as NaN.
                        item.totalCost = String.valueOf(jo.optDouble("realMoney"));
                        item.itemCount = String.valueOf(jo.optInt("realList"));

                        String[] houseLayouts = getResources().getStringArray(R.array.house_layout);
                        String[] houseStyles = getResources().getStringArray(R.array.house_style);
                        // The server's layout and style are 1-based too. A missing one makes
                        // optInt return 0, so index -1 throws, and the catch below shows the empty
                        // view.
                        String layout = houseLayouts[jo.optInt("layout") - 1];
                        String style = houseStyles[jo.optInt("style") - 1];

                        // Doubles are concatenated as they are. For example, area 90 and sumMoney
                        // 15 give "90.0㎡/15.0万/" followed by the layout and then the style.
                        item.info = jo.optDouble("area") + "㎡/"
                                + jo.optDouble("sumMoney") + "万/" + layout + "/" + style;

                        otherBudget.add(item);
                    }
                }
                // The adapter is null only if the unfinished page was never built, and then the
                // parsed rows are dropped.
                if (otherBudgetAdapter != null) {
                    otherBudgetAdapter.setBudgets(otherBudget);
                    otherBudgetAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            LogUtil.error("yi", "parse other budget error.", e);
            showEmpty();
        }
    }

    // 同步预算.
    private void syncBudget(String budgetItems) {
        Bundle data = new Bundle();
        Params params = new Params();
        String userId = GalaxyAppliaction.getInstance().getSessionCode();
        String sessionId = PreferenceHelper.getInstance().getString("key_session_budget", "");
        params.values.putAll(RequestUtil.buildSyncBudgetParams(budgetItems, userId, sessionId));
        data.putString("key_params", RequestUtil.buildUrl(RequestUtil.getSyncBudgetPath()));
        data.putParcelable("key_post_data", params);
        sendServiceRequest(255, data);
        MobclickAgent.onEvent(SetMyBudgetActivity.this, "YuSuanBiaoKeep");
    }

    /**
     * Refreshes the header counters through the current purchaseText and actualCostText, then the
     * rows. The second purchase figure here comes from key_sum_num, and the price parts follow the
     * same 0-or-formatted rule as setupUnfinishedHeader.
     */
    private void updateBudgetList(ArrayList<BudgetGroup> budgetItems) {
        int totalItemCount = PreferenceHelper.getInstance().getInt("budget_item_num", 0);
        int unfinishCount = PreferenceHelper.getInstance().getInt("key_sum_num", 0);
        float oriTotalPriceFloat = PreferenceHelper.getInstance().getFloat("budget_total_cost", 0.0F);
        float oriOriTotalPriceFloat = PreferenceHelper.getInstance().getFloat("budget_ori_total_cost", 0.0F);

        String itemNumber = totalItemCount + " / " + unfinishCount;
        String priceNumber =
                (oriTotalPriceFloat <= 0 ? 0 : BudgetUtils.formatFloatToString(oriTotalPriceFloat)) +
                        " / " +
                        (oriOriTotalPriceFloat <= 0 ? 0 : BudgetUtils.formatFloatToString(oriOriTotalPriceFloat));

        String purchaseString = getResources().getString(R.string.unfinish_budget_purchase, String.valueOf(itemNumber));
        String actualCostString = getResources().getString(R.string.unfinish_budget_actual_coast, String.valueOf(priceNumber));

        setPriceText(purchaseString, purchaseText, getResources().getColor(R.color.text_budget_golden));
        setPriceText(actualCostString, actualCostText, getResources().getColor(R.color.text_budget_green));

        // A null or empty list leaves the rows already in the adapter as they are.
        if (budgetItems != null && !budgetItems.isEmpty()) {
            budgetListAdapter.setItems(budgetItems);
            budgetListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles the delete and edit actions of a finished-budget row.
     */
    @Override
    public void onListActionClick(View view) {
        // The adapter must tag each action view with its BudgetItem.
        BudgetItem record = (BudgetItem) view.getTag();
        switch (view.getId()) {
            case R.id.budget_item_action_del: // 删除预算单项.
            {
                LogUtil.error("yi", "budget_item_action_del >> id : "
                        + record.itemId);
                // After the item is deleted from storage, the list is reloaded and posted, so the
                // header totals and rows are redrawn from the stored state.
                BudgetItem.deleteItem(SetMyBudgetActivity.this, record.itemId);
                ArrayList<BudgetGroup> items = BudgetUtils.loadBudgetList(this);
                Message msg = handler.obtainMessage();
                msg.what = MSG_UPDATE_BUDGET_LIST;
                msg.obj = items;
                msg.sendToTarget();
            }
            break;
            case R.id.budget_item_action_edit: // 编辑预算单项.
            {
                Intent intent = new Intent();
                intent.setAction(IntentActions.ACTION_EDIT_BUDGET_ITEM);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The edit screen receives the item id and its title as the category.
                intent.putExtra("budget_ID",
                        record.itemId);
                intent.putExtra("budget_category",
                        record.title);
                startActivity(intent);
            }
            break;
        }
    }

    /**
     * Acts only while the other-budgets adapter is attached. It opens the detail screen for the
     * tapped user's budget by id.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The cast holds because the footer added in onCreate makes ListView wrap every
            // adapter.
            HeaderViewListAdapter glv = (HeaderViewListAdapter) parent.getAdapter();
            if (glv.getWrappedAdapter() instanceof OtherBudgetAdapter) {
                // 位置包含列表头, 由包装配接器换算.
                OtherBudgetItem budget = (OtherBudgetItem)
                        glv.getItem(position);
                Intent intent = new Intent();
                intent.setClass(this, OtherBudgetInfoActivity.class);
                intent.putExtra("budget_other_id", budget.itemId);
                startActivity(intent);
            }
        } catch (Exception e) {
            // Any exception on the way is logged and the click ignored, including a position that
            // yields no OtherBudgetItem.
            LogUtil.warn("yi", "adapter item click error.", e);
        }
    }

    /**
     * Unbinds with the same tag and codes that were used at bind time.
     */
    @Override
    protected void onDestroy() {
        unbindMessengerService(serviceConnection, CLASS_TAG, MESSAGE_CODES);
        super.onDestroy();
    }

    // 监听的服务消息码.
    private static final int[] MESSAGE_CODES = {
            105,
            258,
            255,
            254
    };

    /**
     * Built from CLASS_TAG and MESSAGE_CODES. Both are static, so they are set before this
     * instance field is initialised.
     */
    private ServiceConnection serviceConnection = new BaseActivity.MessengerConnection(CLASS_TAG, MESSAGE_CODES);

    /**
     * 消息处理器.
     */
    private static final class ActivityHandler extends Handler {
        /**
         * A weak reference means queued messages do not keep a finished activity in memory.
         */
        private final WeakReference<SetMyBudgetActivity> activityRef;

        public ActivityHandler(SetMyBudgetActivity activity) {
            activityRef = new WeakReference<SetMyBudgetActivity>(activity);
        }

        /**
         * Messages that arrive after the activity has been collected are dropped. Otherwise each
         * code calls back into the activity on the handler's thread.
         */
        @Override
        public void handleMessage(Message msg) {
            SetMyBudgetActivity act = activityRef.get();
            if (act != null) {
                // Message.getData never returns null, since it creates an empty Bundle when none
                // is set, so the key_status reads below are safe to call.
                Bundle data = msg.getData();
                switch (msg.what) {
                    case 105: // 请求其他用户预算列表.
                        act.requestOtherBudgets();
                        break;
                    case 258: // 其他用户预算列表返回.
                        // A reply without key_status true is ignored, and the loading view stays
                        // as it was.
                        if (data.getBoolean("key_status")) {
                            String json = data
                                    .getString("key_data");
                            try {
                                act.parseOtherBudgets(json);
                            } catch (Exception e) {
                                LogUtil.warn("yi",
                                        "update grid error.", e);
                            }
                        }
                        break;
                    case 255: // 同步预算返回.
                        if (data.getBoolean("key_status")) {
                            MobclickAgent.onEvent(act,
                                    "YuSuanBiao_ShuJuTongbu");
                            data.getString("key_data");

                            try {
                                Toast.makeText(act, "预算信息同步成功！", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                LogUtil.warn("yi",
                                        "update grid error.", e);
                            }
                        }
                        break;
                    // Rebuilds the whole finished page, including a new MSG_UPDATE_BUDGET_LIST
                    // post.
                    case 254: // 刷新已完成预算页.
                        act.setupFinishedHeader();
                        break;
                    case MSG_UPDATE_BUDGET_LIST:
                        // Only this activity posts this message, always with an ArrayList of
                        // BudgetGroup, or null.
                        ArrayList<BudgetGroup> items = (ArrayList<BudgetGroup>) msg.obj;
                        act.updateBudgetList(items);
                        break;
                }
            }
        }
    }

    /**
     * 其他预算数据配接器.
     */
    private class OtherBudgetAdapter extends BaseListAdapter {
        /**
         * setBudgets stores the given list itself. A null list counts as 0 rows, and getBudgetAt
         * then returns null.
         */
        private ArrayList<OtherBudgetItem> budgets;
        private Context context;

        public OtherBudgetAdapter(Context context) {
            this.context = context;
        }

        public void setBudgets(ArrayList<OtherBudgetItem> budgets) {
            this.budgets = budgets;
        }

        @Override
        public int getCount() {
            return budgets != null ? budgets.size() : 0;
        }

        public OtherBudgetItem getBudgetAt(int pos) {
            return budgets != null ? budgets.get(pos) : null;
        }

        @Override
        public Object getItem(int position) {
            return getBudgetAt(position);
        }

        /**
         * The row id is just its position, so ids change whenever the list is replaced.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the view-holder pattern: a new row view is inflated only when none is recycled, and
         * its child views are cached in the tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.adapter_budget_unfinish_item_layout, null);
                holder.avatarView = (CircularImageView) convertView.findViewById(R.id.icon);
                holder.infoView = (TextView) convertView.findViewById(R.id.info);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.purchaseView = (TextView) convertView.findViewById(R.id.budget_purchase);
                holder.costView = (TextView) convertView.findViewById(R.id.budget_coast);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            OtherBudgetItem budgetItem = getBudgetAt(position);
            if (budgetItem != null) {
                ImageLoader.getInstance().displayImage(budgetItem.avatarUrl, holder.avatarView);
                holder.nameView.setText(budgetItem.userName);
                holder.infoView.setText(budgetItem.info);
                holder.costView.setText(budgetItem.totalCost);
                holder.purchaseView.setText(budgetItem.itemCount);
            }
            // The item count and the cost are put into resource strings and then styled by
            // setSpannedText.
            String coasts = context.getResources().getString(R.string.budget_other_num,
                    budgetItem.itemCount);
            String cost = context.getResources().getString(R.string.budget_other_cost,
                    budgetItem.totalCost);

            setSpannedText(coasts, holder.purchaseView);
            setSpannedText(cost, holder.costView);

            return convertView;
        }

        private class ViewHolder {
            public CircularImageView avatarView;
            public TextView nameView;
            public TextView infoView;
            public TextView purchaseView;
            public TextView costView;
        }

        /**
         * Splits the text at the first "(" and the first line feed. The part before "(" gets 24
         * times density in px, and the part from "(" to the line feed gets 15 times density in px.
         * Grey covers everything up to the line feed. At density 2.0 that is 48 px and 30 px.
         */
        private void setSpannedText(String text, TextView view) {
            if (!TextUtils.isEmpty(text)) {
                int lastDot = text.indexOf("(");
                int featurePos = text.indexOf("\n");
                SpannableStringBuilder ssb = new SpannableStringBuilder(text);

                int amountSize = (int) (24 * GalaxyAppliaction.getInstance().getDensity());
                int unitSize = (int) (15 * GalaxyAppliaction.getInstance().getDensity());

                ssb.setSpan(new AbsoluteSizeSpan(amountSize), 0, lastDot, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new AbsoluteSizeSpan(unitSize), lastDot, featurePos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#505050")), 0, featurePos, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                view.setText(ssb);
            }
        }
    }

    private class BudgetItemsHolder {
        public ArrayList<BudgetGroup> budgetItems;
    }

    /**
     * One parsed user budget. All fields are display strings taken from the JSON, and itemId is
     * what onItemClick passes to the detail screen.
     */
    private class OtherBudgetItem {
        public String itemId;
        public String userName;
        public String avatarUrl;
        public String totalCost;
        public String itemCount;
        public String info;
    }
}
