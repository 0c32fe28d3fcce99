/*
 * Displays one order. The launching intent supplies the order id, source type and item title and
 * icon, and an OrderDetailPresenter is asked to load the order; results arrive through overridden
 * callbacks such as showOrderDetail, onCancelResult and onTurnResult. The screen is a single
 * ListView: its header views hold the info, status-grid, payment and service sections, its rows
 * are remarks, and showOrderDetail removes and re-adds those headers to match what each load
 * contains. The status in limit.limitType chooses which bottom button shows and what it does. It
 * does this through a tag stored on cancelOnlyButton, which onClick reads back. Three nested
 * adapters feed the grid, remarks and payment items, and the static helpers at the end compute the
 * grid's zigzag layout.
 */
package com.lanlatra.galaxy.discount.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.activity.BaseActivity;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.galaxy.common.view.DrawableCenterTextView;
import com.lanlatra.galaxy.common.view.MyGridView;
import com.lanlatra.galaxy.common.view.MyListView;
import com.lanlatra.galaxy.discount.model.CouponBrief;
import com.lanlatra.galaxy.discount.model.CouponLimit;
import com.lanlatra.galaxy.discount.model.CouponRule;
import com.lanlatra.galaxy.discount.model.DiscountDetail;
import com.lanlatra.galaxy.discount.presenter.OrderDetailPresenter;
import com.lanlatra.lib.log.IdGenerator;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.StringUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

public class OrderDetailActivity extends BaseActivity implements
        View.OnClickListener,ProductView,PtrHandler {
    private PtrClassicFrameLayout refreshLayout;
    private ListView listView;
    private SimpleDraweeView infoImage;
    private TextView infoTitle;
    private MyGridView gridView;
    private TextView serviceTitle;
    private TextView serviceUser;
    private TextView serviceAddress;
    private TextView measureTime;
    private TextView orderCodeView;
    private ImageView goldenEggView;
    private View goldenEggTouchView;
    private View contractView;
    /**
     * From the intent extra, or -1 when absent; every presenter load and update receives it, and
     * the value 3 hides the bottom action bar.
     */
    private int orderSourceType;
    private ViewStub loadingStub, emptyStub, noNetStub;
    /**
     * Each stays null until its stub is first inflated; a ViewStub can be inflated only once, so
     * the show methods keep the result here.
     */
    private View loadingView, emptyView, noNetView;
    /**
     * Holds the cancel/pay pair, shown only for status 110; cancelOnlyButton is the single-button
     * alternative used for every other status.
     */
    private View actionLayout;
    /**
     * Hidden for weight 4 in the catch-all status branch or for source type 3; nothing in this
     * class makes it visible again.
     */
    private View bottomActionLayout;
    private TextView cancelOnlyButton;
    private DrawableCenterTextView refreshButton;
    private TextView cancelButton;
    private TextView payButton;
    /**
     * -1 when the extra is missing; the cancel path in onClick only acts when it is positive.
     */
    private long orderId;
    private StateAdapter stateAdapter;
    private RemarkAdapter remarkAdapter;
    private PayAdapter payAdapter;
    private OrderDetailPresenter presenter;
    /**
     * Last non-null detail received; the pay click reads priority and code from it, so that click
     * needs a prior load.
     */
    private DiscountDetail detailBean;
    private View infoDivider, stageDivider, moneyDivider, serviceDivider,
            footerDivider;
    private String remarkText;
    /**
     * Tap counter and first-tap time shared with GoldenEggTouchListener for its double-tap check.
     */
    private int tapCount;
    private long firstTapTime;
    /**
     * Shown as the title until a load brings a non-empty code, and preferred over code as the pay
     * screen's order_title.
     */
    private String skuTitle;
    private String skuIconUrl;
    /**
     * Copied from the detail's level on every load and sent to the pay screen as the real_pay
     * extra.
     */
    private long realPay;
    private View stageView;
    private View payInfoView;
    private View serviceView;
    private MyListView payItemList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        // The order id and the source type both default to -1. The title and icon may be null, and
        // both cases are handled later.
        orderId = getIntent().getLongExtra("order_id", -1);
        orderSourceType = getIntent().getIntExtra("order_source_type", -1);
        skuTitle=getIntent().getStringExtra("order_sku_title");
        skuIconUrl=getIntent().getStringExtra("order_sku_icon");
        // The activity is both arguments, so the presenter works with this screen's context and
        // view callbacks.
        presenter = new OrderDetailPresenter(this,this);
        loadingStub = (ViewStub) findViewById(R.id.loading_stub);
        emptyStub = (ViewStub) findViewById(R.id.empty_stub);
        noNetStub = (ViewStub) findViewById(R.id.no_net_stub);
        initHeaderLayout("", "订单详情", "");
        // The right-hand header text opens the remark screen through onClick.
        mHeadRightView.setText("备注");
        mHeadRightView.setVisibility(View.VISIBLE);
        mHeadRightView.setOnClickListener(this);
        actionLayout = findViewById(R.id.action_layout);
        cancelOnlyButton = (TextView) findViewById(R.id.action_only_canel);
        cancelOnlyButton.setOnClickListener(this);
        cancelButton = (TextView) actionLayout.findViewById(R.id.action_cancel);
        cancelButton.setOnClickListener(this);
        bottomActionLayout=findViewById(R.id.order_action_layout);
        payButton = (TextView) actionLayout.findViewById(R.id.action_pay);
        payButton.setOnClickListener(this);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.classic_frame);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(this);
        // Ultra-PTR divides finger travel by the resistance, so 1.7 makes the header move slower
        // than the finger.
        refreshLayout.setResistance(1.7f);
        // A refresh fires only when the header is pulled to 1.2 times its own height.
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        // With pull-to-refresh off, the refresh starts on release rather than as soon as the
        // threshold is crossed.
        refreshLayout.setPullToRefresh(false);
        // Stops horizontal drags from being taken as a pull.
        refreshLayout.disableWhenHorizontalMove(true);
        listView = (ListView) findViewById(R.id.list_view);
        View headerInfo = View.inflate(this, R.layout.activity_head_order_detail_info,null);
        //header stage
        stageView=View.inflate(this, R.layout.activity_head_order_detail_stage,null);
        //header payInfo
        payInfoView=View.inflate(this, R.layout.activity_head_order_detail_money,null);
        //header service
        serviceView=View.inflate(this, R.layout.activity_head_order_detail_service, null);
        // The payment items live in a list nested inside the payment header, not in the main list.
        payItemList= (MyListView) payInfoView.
                findViewById(R.id.order_pay_item_list);
        payAdapter=new PayAdapter(this);
        payItemList.setAdapter(payAdapter);
        footerDivider = View.inflate(this, R.layout.fragment_order_footer_divider, null);
        infoImage = (SimpleDraweeView) headerInfo.findViewById(R.id.info_img);
        infoTitle = (TextView) headerInfo.findViewById(R.id.info_title);
        // Shown until showOrderDetail replaces it with a non-empty order code.
        infoTitle.setText(skuTitle);
        gridView = (MyGridView) stageView.findViewById(R.id.grid_view);
        serviceUser = (TextView) serviceView.findViewById(R.id.server_user);
        serviceAddress = (TextView) serviceView.findViewById(R.id.server_user_address);
        measureTime = (TextView) serviceView.findViewById(R.id.server_measure_time);
        orderCodeView = (TextView) serviceView.findViewById(R.id.order_code_view);
        goldenEggView = (ImageView) serviceView.findViewById(R.id.golden_egg_view);
        goldenEggTouchView=serviceView.findViewById(R.id.golden_egg_touch_view);
        // Double taps on this area open the golden egg dialog; showOrderDetail and
        // setGoldenEggVisibility toggle it against goldenEggView.
        goldenEggTouchView.setOnTouchListener(new GoldenEggTouchListener());
        contractView = stageView.findViewById(R.id.look_contract);
        contractView.setOnClickListener(this);
        infoDivider = View.inflate(this, R.layout.list_divider, null);
        stageDivider = View.inflate(this, R.layout.list_divider, null);
        moneyDivider = View.inflate(this, R.layout.list_divider, null);
        serviceDivider = View.inflate(this, R.layout.list_divider, null);
        // Headers stack in the order added. showOrderDetail later removes whole sections by their
        // view references, and puts them back when a later load fills them.
        listView.addHeaderView(headerInfo);
        listView.addHeaderView(infoDivider);
        listView.addHeaderView(stageView);
        listView.addHeaderView(stageDivider);
        listView.addHeaderView(payInfoView);
        listView.addHeaderView(moneyDivider);
        listView.addHeaderView(serviceView);
        listView.addHeaderView(serviceDivider);
        // Separates the remark rows from what follows; showOrderDetail drops it when there are no
        // remarks.
        listView.addFooterView(footerDivider);
        remarkAdapter = new RemarkAdapter(this);
        listView.setAdapter(remarkAdapter);
        stateAdapter = new StateAdapter(this);
        gridView.setAdapter(stateAdapter);
        // First load; the refresh button and onTurnResult make the same call with true, while
        // pull-to-refresh and the pay-screen return pass false.
        presenter.setChecked(orderId,orderSourceType,true);
    }

    @Override
    protected void onResume() {
        MobclickAgent.onPageStart("YeZhuDuan_DingDanXiangQing");
        super.onResume();
    }
    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("YeZhuDuan_DingDanXiangQing");
        super.onPause();
    }

    /**
     * Fills every section from one detail and ignores null. It expects limit to be non-null, since
     * limit.limitType is read without a check. Later steps depend on earlier ones: the header loop
     * for the stage section re-adds the payment and service sections, and only afterwards does the
     * items check remove the payment section again when it is empty.
     */
    @Override
    public void showOrderDetail(DiscountDetail orderDetailDataBean) {
        if (orderDetailDataBean != null) {
            detailBean = orderDetailDataBean;
            // The order code replaces the intent's title only when non-empty; otherwise the intent
            // title stays.
            if(!TextUtils.isEmpty(orderDetailDataBean.code)){
                infoTitle.setText(orderDetailDataBean.code);
            }
            // The icon always comes from the intent, never from the loaded detail.
            if(!TextUtils.isEmpty(skuIconUrl)){
                infoImage.setImageURI(Uri.parse(skuIconUrl));
            }else{
                infoImage.setImageResource(R.drawable.icon_default);
            }
            serviceUser.setText(orderDetailDataBean.startDate+" "+
                    StringUtils.formatText(orderDetailDataBean.endDate));
            if(!TextUtils.isEmpty(orderDetailDataBean.description)){
                serviceAddress.setText(orderDetailDataBean.description);
            }else{
                serviceAddress.setVisibility(View.GONE);
            }
            // Weight 4 hides both cancel buttons before the status branches run; most of those
            // branches then make cancelOnlyButton visible again, but the catch-all branch hides
            // the whole bar for weight 4.
            if(orderDetailDataBean.weight==4){
                cancelOnlyButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
            }
            // Each limit.limitType gets one button setup. 110 shows the cancel/pay pair. Every other
            // status shows only cancelOnlyButton, which is enabled for 140, 160 and the catch-all.
            if(orderDetailDataBean.limit.limitType==110){
                // Priority 1 relabels the pay button as a transfer confirmation; onClick routes
                // priority 1 to the transfer dialog instead of the pay screen.
                if(orderDetailDataBean.priority==1){
                    cancelOnlyButton.setVisibility(View.GONE);
                    actionLayout.setVisibility(View.VISIBLE);
                    contractView.setVisibility(View.GONE);
                    payButton.setText("确认转单");
                }else {
                    cancelOnlyButton.setVisibility(View.GONE);
                    actionLayout.setVisibility(View.VISIBLE);
                    contractView.setVisibility(View.GONE);
                }
            }else if(orderDetailDataBean.limit.limitType==180){//订单取消
                actionLayout.setVisibility(View.GONE);
                cancelOnlyButton.setEnabled(false);
                cancelOnlyButton.setVisibility(View.VISIBLE);
                // Tag 180 would send onClick to the cancel screen, but the button is disabled
                // here.
                cancelOnlyButton.setTag(orderDetailDataBean.limit.limitType);
                cancelOnlyButton.setText("订单已取消");
                // The stage divider goes for a cancelled order; the re-add loop further down skips
                // it for 180, so it stays out.
                listView.removeHeaderView(stageDivider);
                cancelOnlyButton.setBackgroundColor(getResources().getColor(R.color.btn_unfored));
                cancelOnlyButton.setTextColor(getResources().getColor(R.color.white));

            }else if(orderDetailDataBean.limit.limitType==120||
                    orderDetailDataBean.limit.limitType==130){
                actionLayout.setVisibility(View.GONE);
                cancelOnlyButton.setVisibility(View.VISIBLE);
                cancelOnlyButton.setEnabled(false);
                cancelOnlyButton.setText("已付款");
                cancelOnlyButton.setBackgroundColor(getResources().getColor(R.color.btn_unfored));
                cancelOnlyButton.setTextColor(getResources().getColor(R.color.white));
            }else if(orderDetailDataBean.limit.limitType==140){
                // Tag 140 makes onClick show the confirm-receipt dialog, which moves the order
                // from 140 to 150.
                cancelOnlyButton.setTag(orderDetailDataBean.limit.limitType);
                actionLayout.setVisibility(View.GONE);
                cancelOnlyButton.setVisibility(View.VISIBLE);
                cancelOnlyButton.setEnabled(true);
                cancelOnlyButton.setText("收货验收");
                cancelOnlyButton.setTag(orderDetailDataBean.limit.limitType);
                cancelOnlyButton.setBackgroundColor(getResources().
                        getColor(R.color.lanlatra_orange));
                cancelOnlyButton.setTextColor(getResources().getColor(R.color.white));
            }else if(orderDetailDataBean.limit.limitType==150){
                actionLayout.setVisibility(View.GONE);
                cancelOnlyButton.setVisibility(View.VISIBLE);
                cancelOnlyButton.setEnabled(false);
                cancelOnlyButton.setText("已收货");
                cancelOnlyButton.setBackgroundColor(getResources().getColor(R.color.btn_unfored));
                cancelOnlyButton.setTextColor(getResources().getColor(R.color.white));
            }else if(orderDetailDataBean.limit.limitType==160){
                // Tag 160 makes onClick show the confirm-install dialog, which moves the order
                // from 160 to 170.
                cancelOnlyButton.setTag(orderDetailDataBean.limit.limitType);
                actionLayout.setVisibility(View.GONE);
                cancelOnlyButton.setVisibility(View.VISIBLE);
                cancelOnlyButton.setEnabled(true);
                cancelOnlyButton.setText("验收");
                cancelOnlyButton.setTag(orderDetailDataBean.limit.limitType);
                cancelOnlyButton.setBackgroundColor(getResources().getColor(R.color.lanlatra_orange));
                cancelOnlyButton.setTextColor(getResources().getColor(R.color.white));
            }else if(orderDetailDataBean.limit.limitType==170){
                cancelOnlyButton.setTag(orderDetailDataBean.limit.limitType);
                actionLayout.setVisibility(View.GONE);
                cancelOnlyButton.setVisibility(View.VISIBLE);
                cancelOnlyButton.setEnabled(false);
                cancelOnlyButton.setText("已完成");
                cancelOnlyButton.setTag(orderDetailDataBean.limit.limitType);
                cancelOnlyButton.setBackgroundColor(getResources().getColor(R.color.btn_unfored));
                cancelOnlyButton.setTextColor(getResources().getColor(R.color.white));
            }else{
                // Catch-all: the tag carries the raw status, and onClick opens the cancel screen
                // for any tag other than 140 or 160.
                cancelOnlyButton.setEnabled(true);
                cancelOnlyButton.setText("取消订单");
                cancelOnlyButton.setTag(orderDetailDataBean.limit.limitType);
                cancelOnlyButton.setTextColor(Color.parseColor("#646464"));
                cancelOnlyButton.setVisibility(View.VISIBLE);
                actionLayout.setVisibility(View.GONE);
                contractView.setVisibility(View.GONE);
                // Weight 4 hides the entire bottom bar, not just the button.
                if(orderDetailDataBean.weight==4){
                    cancelOnlyButton.setVisibility(View.GONE);
                    actionLayout.setVisibility(View.GONE);
                    bottomActionLayout.setVisibility(View.GONE);
                }
            }
            realPay=orderDetailDataBean.level;
            LogUtil.error("yi", "detailBean.realPay : " + orderDetailDataBean.level);
            if(orderDetailDataBean.limit.limitType>=110) {
            }else if(orderDetailDataBean.limit.limitType==110&&
                    orderDetailDataBean.priority==1){
            }
            // A threshold of zero or less shows the pending text; a positive one is formatted as a
            // date.
            measureTime.setText(getResources().getString(R.string.order_measure_time_width_value,
                    formatMeasureTime(orderDetailDataBean.threshold)));
            // Shows the numeric order id from the intent, not the detail's code.
            orderCodeView.setText(String.valueOf(orderId));
            // maxCount 2 shows the egg image and disables tapping. maxCount 1 within two days of
            // threshold allows the double tap. Anything else hides only the touch area, so
            // goldenEggView keeps its previous visibility.
            if(orderDetailDataBean.maxCount==2){
                goldenEggTouchView.setVisibility(View.GONE);
                goldenEggView.setVisibility(View.VISIBLE);
            }else if(orderDetailDataBean.maxCount==1&&isWithinTwoDays(orderDetailDataBean.threshold)){
                goldenEggTouchView.setVisibility(View.VISIBLE);
            }else{
                goldenEggTouchView.setVisibility(View.GONE);
            }
            // With no status steps, the whole stage section and its divider leave the list.
            if (orderDetailDataBean.limits == null || orderDetailDataBean.limits.isEmpty()) {
                listView.removeHeaderView(stageView);
                listView.removeHeaderView(stageDivider);
            } else {
                // Headers stack in the order added, so a section an earlier load removed goes back
                // together with the sections below it; the branches below take out those this load
                // leaves empty. A cancelled order keeps its stage divider out.
                for (View header : new View[]{stageView, stageDivider, payInfoView, moneyDivider, serviceView, serviceDivider}) {
                    if (header != stageDivider || orderDetailDataBean.limit.limitType != 180) {
                        listView.removeHeaderView(header);
                        listView.addHeaderView(header);
                    }
                }
                LogUtil.error("yi", "detailBean.stateBeans >> size : " + orderDetailDataBean.limits.size());
                stateAdapter.setStates(orderDetailDataBean.limits);
                stateAdapter.notifyDataSetChanged();
            }
            // Without remarks the footer divider goes; the adapter keeps its old list, since
            // setRemarks is not called.
            if (orderDetailDataBean.rules== null ||
                    orderDetailDataBean.rules.isEmpty()) {
                listView.removeFooterView(footerDivider);
            } else {
                // Put back if an earlier load without remarks removed it.
                listView.removeFooterView(footerDivider);
                listView.addFooterView(footerDivider);
                remarkAdapter.setRemarks(orderDetailDataBean.rules);
                remarkAdapter.notifyDataSetChanged();
            }
            // Without pay items the payment section goes, even if the stage loop just re-added it.
            if(orderDetailDataBean.items==null||
                    orderDetailDataBean.items.isEmpty()){
                listView.removeHeaderView(payInfoView);
                listView.removeHeaderView(moneyDivider);
            }else{
                // As with the stage section: back in, above the service section.
                for (View header : new View[]{payInfoView, moneyDivider, serviceView, serviceDivider}) {
                    listView.removeHeaderView(header);
                    listView.addHeaderView(header);
                }
                payAdapter.setPayItems(orderDetailDataBean.items);
                payAdapter.notifyDataSetChanged();
            }
           // Source type 3 hides the bottom bar whatever the status branches set.
           if(orderSourceType==3){
               bottomActionLayout.setVisibility(View.GONE);
           }
        }
    }

    /**
     * True when fewer than 172,800,000 ms (2 × 24 × 3600 × 1000, which fits in an int) have passed
     * since date. A future date gives a negative difference and also counts. A threshold of 0 is
     * never within range.
     */
    private boolean isWithinTwoDays(long date) {
        return System.currentTimeMillis()-date < 2 * 24 * 3600 * 1000;
    }

    /**
     * Example: 0 or a negative time yields the pending label "待定"; any positive millisecond value
     * goes to IdGenerator.formatDate.
     */
    private String formatMeasureTime(long time){
        if (time > 0) {
            return IdGenerator.formatDate(time);
        } else {
            return "待定";
        }
    }

    /**
     * Success shows a disabled cancelled state plus a refund notice; failure re-enables the single
     * button for another try. The pay/cancel pair is hidden either way, and nothing here reloads
     * the order.
     */
    @Override
    public void onCancelResult(boolean result) {
        if (result) {
            actionLayout.setVisibility(View.GONE);
            cancelOnlyButton.setEnabled(false);
            cancelOnlyButton.setVisibility(View.VISIBLE);
            cancelOnlyButton.setText("订单已取消");
            cancelOnlyButton.setTextColor(getResources().getColor(R.color.white));
            ToastUtil.showToast(this, "已取消订单，预约款将在1-5个工作日内返回到原账户，请注意查收");
        } else {
            actionLayout.setVisibility(View.GONE);
            cancelOnlyButton.setEnabled(true);
            cancelOnlyButton.setVisibility(View.VISIBLE);
            cancelOnlyButton.setTextColor(Color.parseColor("#646464"));
            ToastUtil.showToast(this, "订单取消失败");
        }
    }

    /**
     * Sets the button to transferred or re-enables it, then reloads the order with true in both
     * cases, so the next showOrderDetail call redraws the bottom bar.
     */
    @Override
    public void onTurnResult(boolean result) {
        if (result) {
            actionLayout.setVisibility(View.GONE);
            cancelOnlyButton.setEnabled(false);
            cancelOnlyButton.setVisibility(View.VISIBLE);
            cancelOnlyButton.setText("已转单");
            cancelOnlyButton.setTextColor(getResources().getColor(R.color.white));
        } else {
            actionLayout.setVisibility(View.GONE);
            cancelOnlyButton.setEnabled(true);
            cancelOnlyButton.setVisibility(View.VISIBLE);
            cancelOnlyButton.setTextColor(Color.parseColor("#646464"));
            ToastUtil.showToast(this, "转单失败");
        }
        presenter.setChecked(orderId,orderSourceType,true);
    }

    @Override
    public void onNetworkUnavailable() {
        ToastUtil.showToast(OrderDetailActivity.this, getResources().getString(R.string.network_isnot_available));
    }

    @Override
    public void showMessage(String msg) {
        ToastUtil.showToast(OrderDetailActivity.this,msg);
    }

    /**
     * Keeps the touch area and the egg image opposite each other: a visible egg hides the tap
     * target, and any other value shows it. The null check guards calls made before onCreate has
     * bound the views.
     */
    @Override
    public void setGoldenEggVisibility(int visibility) {
        if(goldenEggView!=null){
            if(visibility==View.VISIBLE){
                goldenEggTouchView.setVisibility(View.GONE);
            }else{
                goldenEggTouchView.setVisibility(View.VISIBLE);
            }
            goldenEggView.setVisibility(visibility);
        }
    }

    /**
     * Request 100 is the pay screen started from onClick; a result code of 200 triggers a reload
     * with false.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==100&&resultCode==200){
            presenter.setChecked(orderId, orderSourceType, false);
        }
    }

    /**
     * The long order_id extra goes to the remark and cancel screens. The contract and pay screens
     * receive it as a String, so readers of each extra must match.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                // Reached from the header's right-hand view, which this activity registers in
                // onCreate.
                case R.id.header_right_textview:
                    Intent intent = new Intent(this, OrderAddRemarkActivity.class);
                    intent.putExtra("order_id", orderId);
                    startActivity(intent);
                    break;
                case R.id.look_contract:
                    MobclickAgent.onEvent(this, "ChanKanHeTong");
                    intent = new Intent();
                    intent.setClass(this, ContractDetailActivity.class);
                    intent.putExtra("order_id", String.valueOf(orderId));
                    startActivity(intent);
                    break;
                case R.id.action_only_canel:
                case R.id.action_cancel:
                    // A missing intent id (-1) makes both cancel buttons do nothing.
                    if (orderId > 0) {
                        int state=-1;
                        if(v!=null&&v.getTag()!=null){
                            // Only cancelOnlyButton gets a tag in this class; with no tag the
                            // state stays -1 and the cancel screen opens.
                            state= (int) v.getTag();
                        }
                        if(state==140){
                            showConfirmDialog("确认收货",state);
                        }else if(state==160){
                            showConfirmDialog("确认已安装",state);
                        }else{
                            Intent i=new Intent(this,OrderCancelActivity.class);
                            i.putExtra("order_id",orderId);
                            startActivity(i);
                        }

                    }
                    break;
                case R.id.action_pay:
                    // Assumes showOrderDetail has already set detailBean.
                    if(detailBean.priority==1){//转单
                        showTurnOrderDialog();
                        break;
                    }
                    Intent i = new Intent();
                    i.setClass(OrderDetailActivity.this, CounterActivity.class);
                    i.putExtra("order_id", String.valueOf(orderId));
                    if (TextUtils.isEmpty(skuTitle)) {
                        i.putExtra("order_title", detailBean.code);
                    } else {
                        i.putExtra("order_title", skuTitle);
                    }
                    i.putExtra("order_code", String.valueOf(orderId));
                    i.putExtra("real_pay", realPay);
                    i.putExtra("src", "android");
                    i.putExtra("order_icon", skuIconUrl);
                    // Request code 100 pairs this with onActivityResult.
                    startActivityForResult(i, 100);
                    break;
                // The refresh view inside the no-network layout, wired up in showNoNet.
                case R.id.refresh:
                    presenter.setChecked(orderId,orderSourceType,true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Asks for confirmation before moving the order to its next status. The transparent window
     * background keeps the default dialog frame from drawing behind the custom layout.
     * setContentView follows show() because AlertDialog installs its own content when first shown,
     * which would replace a layout set earlier. Yes passes the current and next status, 140→150 or
     * 160→170, matching the labels in showOrderDetail; any other state only dismisses.
     */
    private void showConfirmDialog(String message,int state) {
        final AlertDialog dialog = new AlertDialog.Builder(OrderDetailActivity.this).create();
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        dialog.show();
        dialog.setContentView(R.layout.activity_alert_dialog);

        TextView msg = (TextView) dialog.getWindow().findViewById(R.id.dialog_msg);
        msg.setText(message);

        dialog.getWindow().findViewById(R.id.action_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().findViewById(R.id.action_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(state==140){
                    presenter.updateOrder(orderId,orderSourceType,140,150,"");
                    MobclickAgent.onEvent(OrderDetailActivity.this, "ShouHuoYanShou");
                }else if(state==160){
                    presenter.updateOrder(orderId,orderSourceType,160,170,"");
                    MobclickAgent.onEvent(OrderDetailActivity.this, "AnZhuangYanShou");
                }
                dialog.dismiss();
            }
        });
    }
    /**
     * Built the same way as showConfirmDialog. A yes passes the order id to presenter.removeItem,
     * and onTurnResult receives the outcome.
     */
    private void showTurnOrderDialog(){
        final AlertDialog dialog = new AlertDialog.Builder(OrderDetailActivity.this).create();
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        dialog.show();
        dialog.setContentView(R.layout.activity_alert_dialog);

        TextView msg = (TextView) dialog.getWindow().findViewById(R.id.dialog_msg);
        msg.setText("确认转单吗？");

        dialog.getWindow().findViewById(R.id.action_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().findViewById(R.id.action_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.removeItem(orderId);
                dialog.dismiss();
            }
        });
    }
    /**
     * Built the same way as the other dialogs. A yes calls updateCount with 0 and 2; the value 2
     * matches the maxCount that shows the egg image in showOrderDetail.
     */
    private void showGoldenEggDialog(){
        final AlertDialog dialog = new AlertDialog.Builder(OrderDetailActivity.this).create();
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        dialog.show();
        dialog.setContentView(R.layout.activity_alert_dialog);

        TextView msg = (TextView) dialog.getWindow().findViewById(R.id.dialog_msg);
        msg.setText("确认已参加砸金蛋活动？");

        dialog.getWindow().findViewById(R.id.action_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().findViewById(R.id.action_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.updateCount(orderId,0,2);
                dialog.dismiss();
            }
        });
    }
    /**
     * Checks listView rather than the content argument, so a pull starts only when the list is
     * scrolled to its top.
     */
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame,listView,header);
    }

    /**
     * refreshComplete follows the load request directly, so closing the header does not wait for
     * showOrderDetail.
     */
    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        presenter.setChecked(orderId, orderSourceType, false);
        refreshLayout.refreshComplete();
    }
    /**
     * Inflates the stub on first use and reuses that view afterwards, since a stub cannot be
     * inflated twice.
     */
    @Override
    public void showLoading() {
        if (loadingView == null) {
            loadingView = loadingStub.inflate();
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * The null check covers the case where loading was never shown and the stub was never
     * inflated.
     */
    @Override
    public void hideLoading() {
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showEmpty() {
        if (emptyView == null) {
            emptyView = emptyStub.inflate();
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmpty() {
        if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The refresh button is looked up and given its listener on every call; its clicks reload the
     * order with true.
     */
    @Override
    public void showNoNet() {
        if (noNetView == null) {
            noNetView = noNetStub.inflate();
        }
        noNetView.setVisibility(View.VISIBLE);
        refreshButton = (DrawableCenterTextView) noNetView.findViewById(R.id.refresh);
        refreshButton.setOnClickListener(this);
    }

    @Override
    public void hideNoNet() {
        if (noNetView != null && noNetView.getVisibility() == View.VISIBLE) {
            noNetView.setVisibility(View.GONE);
        }
    }

    /**
     * Counts ACTION_DOWN events only. Taps at 0 ms and 250 ms open the dialog. Taps at 0 ms and
     * 400 ms just reset the counter, so a third tap starts a fresh pair.
     */
    private  class GoldenEggTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int type = event.getAction();
            if (type == MotionEvent.ACTION_DOWN) {
                tapCount++;
                if (tapCount == 1) {
                    firstTapTime = System.currentTimeMillis();
                } else if (tapCount == 2) {
                    if (System.currentTimeMillis() - firstTapTime < 300) {
                        showGoldenEggDialog();
                    }
                    tapCount = 0;
                    firstTapTime = 0;
                }
            }
            // Returning true consumes the down event, which keeps later events of the gesture
            // coming to this listener.
            return true;
        }
    }


    /**
     * Feeds the status grid, laid out as rows of three. Rows with odd 0-based index are drawn
     * right to left, so the steps read as a zigzag. Example with six states: positions 3 and 5
     * swap, so row 1 shows 5, 4, 3. setStates keeps the list reference, and callers notify
     * afterwards.
     */
    private static class StateAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<CouponLimit> states;

        public StateAdapter(Context context) {
            this.context = context;
        }
        public void setStates(ArrayList<CouponLimit> states) {
            this.states = states;
        }
        @Override
        public int getCount() {
            return states != null ? states.size() : 0;
        }

        /**
         * Throws for an index past the end; getView bounds the left swap index against getCount
         * before calling it.
         */
        public CouponLimit getStateAt(int position) {
            return states != null ? states.get(position) : null;
        }

        @Override
        public Object getItem(int position) {
            return getStateAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StateHolder holder = null;
            if (convertView == null) {
                holder = new StateHolder();
                convertView = View.inflate(context, R.layout.activity_order_detail_grid_item, null);
                holder.stateIcon = (ImageView) convertView.findViewById(R.id.item_img);
                holder.stateTitle = (TextView) convertView.findViewById(R.id.item_title);
                holder.stateTime = (TextView) convertView.findViewById(R.id.item_time);
                holder.leftDivider = convertView.findViewById(R.id.item_left_divider);
                holder.rightDivider = convertView.findViewById(R.id.item_right_divider);
                holder.bottomDivider = convertView.findViewById(R.id.item_bottom_divider);
                convertView.setTag(holder);
            } else {
                holder = (StateHolder) convertView.getTag();
            }

            // The left divider is drawn except in the first column, and the right one except in
            // the last column.
            boolean needReplaceRightDivider = false;
            boolean needReplaceLeftDivider = !isStartOfRow(position);
            boolean needReplaceTop = false;
            CouponLimit replaceTopState = null;
            // Position 0 never swaps or draws a turn connector.
            if (position != 0) {
                int replaceTopLeft = getLeftReplaceIndex(position);
                int replaceTopRight = getRightReplaceIndex(position);
                LogUtil.error("yi", "getView  >> leftReplace : " + replaceTopLeft + " ; rightReplace : " +
                        replaceTopRight + " ; position : " + position);
                // An incomplete odd row keeps its natural order. With five states, position 3's
                // swap target 5 is out of range, so position 3 shows state 3.
                if (replaceTopLeft != -1 && replaceTopLeft < getCount()) {
                    replaceTopState = getStateAt(replaceTopLeft);
                }
                if (replaceTopRight != -1) {
                    replaceTopState = getStateAt(replaceTopRight);
                }

                // The bottom connector marks where the path turns down. That is the start of an
                // odd row (3, 9, …) or the end of an even row (2, 8, …). For position 3 it is
                // drawn even when the swap target was out of range.
                if (replaceTopLeft != -1 || isClosingOddGroup(position)) {
                    needReplaceTop = true;
                } else {
                    needReplaceTop = false;
                }
            } else {
                needReplaceTop = false;
            }
            if (isEndOfRow(position)) {
                needReplaceRightDivider = false;
            } else {
                needReplaceRightDivider = true;
            }

            // a state swapped in for the reversed rows takes precedence over the one at this position
            CouponLimit state = replaceTopState;
            if (state == null) {
                state = getStateAt(position);
                if (state == null) {
                    // Only reached when no list is set or the list holds a null; the recycled view
                    // is returned unchanged.
                    return convertView;
                }
            }
            // An exclusive state renders as a blank cell with every part hidden.
            if (!state.exclusive) {
                holder.stateTitle.setText(state.limitValue);
                holder.stateTitle.setVisibility(View.VISIBLE);
                holder.stateIcon.setVisibility(View.VISIBLE);
                // limitCount 1 draws the finish icon with its time in dark text, 4 draws the skip
                // icon with its time, and anything else the unfinished icon with no time and light
                // text.
                if (state.limitCount==1) {
                    holder.stateIcon.setImageResource(R.drawable.order_state_finish);
                    holder.stateTime.setVisibility(View.VISIBLE);
                    holder.stateTime.setText(IdGenerator.formatDate(state.limitTime));
                    holder.stateTitle.setTextColor(Color.parseColor("#646464"));
                } else if (state.limitCount == 4) {
                    holder.stateIcon.setImageResource(R.drawable.order_state_skip);
                    holder.stateTime.setVisibility(View.VISIBLE);
                    holder.stateTime.setText(IdGenerator.formatDate(state.limitTime));
                } else {
                    holder.stateTime.setVisibility(View.INVISIBLE);
                    holder.stateTitle.setTextColor(Color.parseColor("#a0a0a0"));
                    holder.stateIcon.setImageResource(R.drawable.order_state_unfinish);
                }
                LogUtil.error("yi", "state >> title : " + state.limitValue + " ; getCount() : " +
                        getCount() + " ; position : " + position);
                // Set on every bind, so a recycled cell that bindLastMarginValue hid on an earlier
                // bind comes back.
                holder.bottomDivider.setVisibility(needReplaceTop ? View.VISIBLE : View.INVISIBLE);
                // For a shareable state, the divider facing the next cell along the path is
                // hidden: the left one in reversed rows, the right one in forward rows.
                holder.leftDivider.setVisibility(needReplaceLeftDivider ? (state.shareable && isOddRowGroup(position) ?
                        View.INVISIBLE : View.VISIBLE) : View.INVISIBLE);
                holder.rightDivider.setVisibility(needReplaceRightDivider ? (state.shareable && isEvenRowGroup(position) ?
                        View.INVISIBLE : View.VISIBLE) : View.INVISIBLE);
                // Must run after the bottom divider's visibility is set above, or the last row's
                // connector would stay visible.
                bindLastMarginValue(holder.bottomDivider, position);
            } else {
                holder.bottomDivider.setVisibility(View.INVISIBLE);
                holder.leftDivider.setVisibility(View.INVISIBLE);
                holder.rightDivider.setVisibility(View.INVISIBLE);
                holder.stateTitle.setVisibility(View.INVISIBLE);
                holder.stateTime.setVisibility(View.INVISIBLE);
                holder.stateIcon.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        // hides the bottom divider on the items of the last grid row
        private void bindLastMarginValue(View bottomDivider, int position) {
            // Example: with eight states, 8 % 3 is 2, so positions 6 and 7 lose their divider;
            // with nine states, positions 6 to 8 do.
            if (getCount() % 3 == 0) {
                if (position == getCount() - 1 || position == getCount() - 2 || position == getCount() - 3) {
                    bottomDivider.setVisibility(View.GONE);
                }
            } else if (getCount() % 3 == 1) {
                if (position == getCount() - 1) {
                    bottomDivider.setVisibility(View.GONE);
                }
            } else if (getCount() % 3 == 2) {
                if (position == getCount() - 1 || position == getCount() - 2) {
                    bottomDivider.setVisibility(View.GONE);
                }
            }
        }

        private class StateHolder {
            public ImageView stateIcon;
            public TextView stateTitle;
            public TextView stateTime;
            public View leftDivider;
            public View rightDivider;
            public View bottomDivider;
        }
    }

    /**
     * Supplies the remark rows of the main list, below all header sections. Each row shows
     * briefName as the user, briefId formatted with IdGenerator.formatDateTime as the time, and
     * briefCode as the text.
     */
    private class RemarkAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<CouponBrief> remarks;

        public RemarkAdapter(Context context) {
            this.context = context;
        }

        public void setRemarks(ArrayList<CouponBrief> remarks) {
            this.remarks = remarks;
        }

        @Override
        public int getCount() {
            return remarks != null ? remarks.size() : 0;
        }

        public CouponBrief getRemarkAt(int position) {
            return remarks != null ? remarks.get(position) : null;
        }

        @Override
        public Object getItem(int position) {
            return getRemarkAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RemarkHolder holder = null;
            if (convertView == null) {
                holder = new RemarkHolder();
                convertView = View.inflate(context, R.layout.activity_detail_remark, null);
                holder.remarkUser = (TextView) convertView.findViewById(R.id.item_user);
                holder.remarkTime = (TextView) convertView.findViewById(R.id.item_time);
                holder.remarkContent = (TextView) convertView.findViewById(R.id.item_des);
                convertView.setTag(holder);
            } else {
                holder = (RemarkHolder) convertView.getTag();
            }
            CouponBrief remark = getRemarkAt(position);
            if (remark != null) {
                holder.remarkUser.setText(remark.briefName);
                holder.remarkTime.setText(IdGenerator.formatDateTime(remark.briefId));
                holder.remarkContent.setText(remark.briefCode);
            }
            return convertView;
        }

        private class RemarkHolder {
            public TextView remarkUser;
            public TextView remarkTime;
            public TextView remarkContent;
        }
    }

    /**
     * Supplies the payment items inside the payment header's nested list. The displayed amount
     * comes from ToastUtil.formatMoney applied to each rule's priority field.
     */
    private static class PayAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<CouponRule> payItems;

        public PayAdapter(Context context) {
            this.context = context;
        }

        public void setPayItems(ArrayList<CouponRule> payItems) {
            this.payItems = payItems;
        }

        @Override
        public int getCount() {
            return payItems != null ? payItems.size() : 0;
        }

        public CouponRule getPayItemAt(int position) {
            return payItems != null ? payItems.get(position) : null;
        }

        @Override
        public Object getItem(int position) {
            return getPayItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PayItemHolder holder = null;
            if (convertView == null) {
                holder = new PayItemHolder();
                convertView = View.inflate(context, R.layout.order_pay_item, null);
                holder.payItemTitle = (TextView) convertView.findViewById(R.id.order_pay_item_title);
                holder.payItemValue = (TextView) convertView.findViewById(R.id.order_pay_item_value);
                holder.payItemTime= (TextView) convertView.findViewById(R.id.order_pay_item_time);
                convertView.setTag(holder);
            } else {
                holder = (PayItemHolder) convertView.getTag();
            }
            CouponRule remark = getPayItemAt(position);
            if (remark != null) {
                // Example: a name "Deposit" with description "card" becomes "Deposit (card )"; an
                // empty description leaves just the name.
                StringBuilder sb=new StringBuilder();
                sb.append(remark.ruleName);
                if(!TextUtils.isEmpty(remark.ruleDesc)){
                    sb.append(" (").append(remark.ruleDesc).append(" )");
                }
                holder.payItemTitle.setText(sb.toString());
                holder.payItemValue.setText(ToastUtil.formatMoney(context, remark.priority, 40.0f));
                holder.payItemTime.setText(IdGenerator.formatDateTime(remark.effectiveTime));
            }
            return convertView;
        }

        private class PayItemHolder {
            public TextView payItemTitle;
            public TextView payItemValue;
            public TextView payItemTime;
        }
    }

    /**
     * The row index is the position divided by three, rounded down. Position 4 is in row 1, which
     * is odd.
     */
    private static boolean isOddRowGroup(int position) {
        int a = (int) Math.floor(position / 3d);
        return isOdd(a);
    }

    private static boolean isEvenRowGroup(int position) {
        int a = (int) Math.floor(position / 3d);
        return !isOdd(a);
    }

    /**
     * Callers pass only non-negative row indexes here.
     */
    private static boolean isOdd(int a) {
        if (a % 2 == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Finds the cell whose state a row start should show. The check for a multiple of three uses
     * the text of the float quotient: 9 / 3f gives "3.0", trimTrailingZeros makes it "3", and
     * ToastUtil.isInteger receives that. Example: 9 is in row 3, which is odd, so it returns 11; 6
     * is in row 2 and gives -1; 7 is not a row start and gives -1.
     */
    private static int getLeftReplaceIndex(int position) {
        float a = position / 3f;
        String temp = trimTrailingZeros(String.valueOf(a));
        if (ToastUtil.isInteger(temp)) {
            int d = (int) a;
            if (isOdd(d)) {
                return position + 2;
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Finds the cell whose state a row end should show. Here the quotient (position + 1) / 3
     * counts rows from 1, so an even count means an odd 0-based row. Example: 5 gives 6 / 3 = 2,
     * which is even, so it returns 3; 2 gives 1, which is odd, so it returns -1.
     */
    private static int getRightReplaceIndex(int position) {
        float a = (position + 1) / 3f;
        String temp = trimTrailingZeros(String.valueOf(a));
        if (ToastUtil.isInteger(temp)) {

            if (!isOdd((int) a)) {
                return position - 2;
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * True at the end of rows 0, 2, 4 and so on. Example: 2 gives 3 / 3 = 1, which is odd, so it
     * is true; 5 gives 2, which is even, so it is false.
     */
    static private boolean isClosingOddGroup(int position) {
        float a = (position + 1) / 3f;
        String temp = trimTrailingZeros(String.valueOf(a));
        if (ToastUtil.isInteger(temp)) {
            if (isOdd((int) a)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Turns the float text into something ToastUtil.isInteger can judge. "1.0" becomes "1", while
     * "1.3333334" is left as it is.
     */
    private static String trimTrailingZeros(String number) {
        // The first pattern's leading dot matches any character, so "3.0" loses ".0" in one pass;
        // "10.0" scans past the zero before the point and ends as "10".
        if (!TextUtils.isEmpty(number) && number.indexOf(".") > 0) {
            number = number.replaceAll(".0+?$", "");//去掉后面无用的零
            number = number.replaceAll("[.]$", "");//如小数点后面全是零则去掉小数点
        }
        return number;
    }

    /**
     * Example: position 5 gives 6 % 3 == 0, so it is the last cell of row 1.
     */
    private static boolean isEndOfRow(int position) {
        return (position + 1) % 3 == 0 ? true : false;
    }

    private static boolean isStartOfRow(int position) {
        return position % 3 == 0 ? true : false;
    }
}
