/*
 * Drives a screen where the user reviews a discounted product, sets contact details, an arrival
 * time and a deposit, then submits a pre-order. The intent extra "from" picks the mode: "self"
 * lets the user type the deposit, "free" takes a prepaid price from the intent, "scan" loads
 * details by the qrCodeId extra, and any other value hides the product block. PaymentPresenter and
 * ProductPresenter call back into the ShopView and DisDetailView methods here, which fill views
 * and update the shared payPrice, skuId and qrCodeId fields that the pay button later passes to
 * PaymentPresenter.showDetail. A bound service sends messages through PreOrderHandler, and a
 * broadcast receiver forwards payment results to the presenter; onDestroy unregisters the receiver
 * and unbinds the service.
 */
package com.lanlatra.galaxy.discount.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.widget.ListPopupWindow;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.activity.BaseActivity;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.discount.model.DiscountDetail;
import com.lanlatra.galaxy.discount.presenter.PaymentPresenter;
import com.lanlatra.galaxy.discount.presenter.ProductPresenter;
import com.lanlatra.galaxy.common.Constants;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 折扣预约单页面
 */
public class ActionPreOrderActivity extends BaseActivity implements TextWatcher, View.OnClickListener, BaseActivity.DateSelectedListener, ShopView, DisDetailView {
    public static final String CLASS_NAME = ActionPreOrderActivity.class.getCanonicalName();

    /**
     * Message codes passed both when building the service connection and when unbinding in
     * onDestroy, so the same list is used on both sides.
     */
    private static final int[] HANDLER_MESSAGES = new int[]{105, 102, 434};

    /**
     * Handles messages arriving through mMessenger on the main thread; code 434 carries the
     * product JSON that parseGrouponInfo shows.
     */
    private static final class PreOrderHandler extends Handler {
        /**
         * Holds the activity weakly so queued messages or delayed runnables do not keep a
         * destroyed activity alive; once it is collected, messages are ignored.
         */
        private final WeakReference<ActionPreOrderActivity> activityRef;

        public PreOrderHandler(ActionPreOrderActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ActionPreOrderActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 102:
                        LogUtil.error("dev", "Constants.Message.MSG_START >> activity.qrCodeId >> activity.qrCodeId : " + activity.qrCodeId);

                        break;

                    case 434:
                        LogUtil.error("dev", "production------> content");
                        // The bundle carries a success flag under "key_status" and the raw JSON
                        // under "key_data"; the JSON is parsed only when the flag is true.
                        Bundle bundle = msg.getData();
                        boolean state = bundle.getBoolean("key_status");
                        String content = bundle.getString("key_data");
                        LogUtil.error("dev", "production------> content" + content);
                        if (state) {
                            LogUtil.error("dev", "production------> content");
                            activity.parseGrouponInfo(content);
                        }

                        break;
                }
            }
        }
    }


    private ServiceConnection serviceConnection = new MessengerServiceConnection(CLASS_NAME, HANDLER_MESSAGES);
    private TextView goodsNameText; // 自选商品
    private EditText noteEdit; // 自选商品备注
    private ImageView eggButton; // 快乐蛋
    private RelativeLayout eggTabLayout; // 快乐蛋滚动栏
    private Button payButton; // 按钮
    private TextView serviceInfoText; // 选择联系人
    private TextView serviceAddressText; // 选择联系地址
    private TextView comeTimeText; // 到店时间
    private TextView productInfoText; // 商品
    private TextView productDetailText; // 商品详情信息
    private TextView eggTabText;
    private TextView groupTimeText;
    private TextView commuteTimeTab; // 到店时间标题
    private TextView productFlagText; // 标签
    private TextView goodsNameFlag; // 商品名称前的flag
    private TextView plusNumText;
    private View groupProductLayout;  //团购商品布局

    private TextView emptyText;

    private View payLayout;
    private TextView paySendButton;
    private EditText payEdit;
    private View emptyView;
    private ViewStub emptyStub;
    private ViewStub loadingStub;
    private View loadingView;
    private TextView loadingText;
    private ViewStub noNetStub;
    private View noNetView;

    /**
     * processId of the loaded product; the value 3 triggers the count request in onProductLoaded.
     */
    private int status;
    /**
     * Set only in "scan" mode; an empty string marks every other mode, and onOrderUpdate and
     * onProductLoaded use it to decide which price text to show.
     */
    private String qrCodeId;
    private String communityId = "";
    private String payHint = "";
    /**
     * Product id sent to every presenter call; it comes from the intent in "self" and "free" modes
     * and from the community_id extra in "scan" mode, and -1 means none was given.
     */
    private long skuId;
    private int discountBandId;
    private String from;
    /**
     * Deposit amount as a decimal string in hundredths of the shown price, for example "20000" for
     * a deposit of 200 or "25000.0" after the user types 250; an empty value makes the pay button
     * do nothing.
     */
    private String payPrice = "";
    private String goodsName;
    private String groupName;
    private String discountInfo;
    private String imageUrl = ""; //商品图片地址
    /**
     * Price from the "pre_pay_price" extra, or -1 when absent; used as payPrice in "free" mode.
     */
    private int prePayPrice;
    private long timestamp = 0;
    /**
     * True when the deposit row is shown; it also decides in showOrderInfo whether a payment
     * screen opens or the screen returns at once.
     */
    private boolean plusVisible;

    private ProductPresenter qrPresenter;


    private ListPopupWindow popupWindow = null;
    private PreOrderHandler handler;

    private PayResultReceiver payReceiver;
    private PaymentPresenter presenter;
    /**
     * Only settable by the user when payPrice is at least 100000, that is a shown amount of 1000
     * or more.
     */
    boolean eggSelected; // 是否选中钻石蛋;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_pre_order);
        // The handler and the messenger that wraps it are set up before doBindService runs, so
        // service messages have a receiver from the start.
        handler = new PreOrderHandler(this);
        mMessenger = new Messenger(handler);
        //绑定Messenger
        doBindService(serviceConnection);
        productFlagText = (TextView) findViewById(R.id.goods_product_flag);
        productInfoText = (TextView) findViewById(R.id.tv_product_info);
        groupTimeText = (TextView) findViewById(R.id.tv_product_group_time);
        productDetailText = (TextView) findViewById(R.id.tv_product_detail_info);
        initHeaderLayout("", getString(R.string.commit_pre_order), "");
        from = getIntent().getStringExtra("from");
        communityId = getIntent().getStringExtra("community_id");
        eggTabLayout = (RelativeLayout) findViewById(R.id.tv_act_pre_click_egg_tab_rl);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.PayActions.ACTION_PAY_RESULT);
        filter.addAction(Constants.PayActions.ACTION_WX_PAY_RESULT);
        payReceiver = new PayResultReceiver();
        // From API 33 on, the receiver is registered as not exported, so only broadcasts sent
        // within the app can reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(payReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payReceiver, filter);
        }
        prePayPrice = getIntent().getIntExtra("pre_pay_price", -1);
        presenter = new PaymentPresenter(this, this);
        qrPresenter = new ProductPresenter(this, this);
        goodsName = getIntent().getStringExtra("goods_name");
        goodsNameText = (TextView) findViewById(R.id.tv_act_pre_order_goods_name);
        if (!TextUtils.isEmpty(goodsName)) {
            goodsNameText.setText(goodsName);
        }
        groupProductLayout = findViewById(R.id.group_product_layout);
        goodsNameFlag = (TextView) findViewById(R.id.goods_name_flag);
        payButton = (Button) findViewById(R.id.btn_act_pre_order_sure_and_pay);
        payButton.setOnClickListener(this);
        serviceInfoText = (TextView) findViewById(R.id.tv_act_pre_order_service);
        serviceInfoText.setOnClickListener(this);
        String name = PreferenceHelper.getInstance().getString("key_user_name", "");
        String mobile = PreferenceHelper.getInstance().getString("key_user_mobile", "");
        LogUtil.error("dev", "ActionPreOrderActivity >> userName : " + name + " ; mobile : " + mobile);
        // Missing name or mobile become empty text, so with neither stored the field shows a
        // single space.
        serviceInfoText.setText((TextUtils.isEmpty(name) ? "" : name) + " " + (TextUtils.isEmpty(mobile) ? "" : mobile));
        serviceAddressText = (TextView) findViewById(R.id.tv_act_pre_order_service_adress);
        serviceAddressText.setOnClickListener(this);
        comeTimeText = (TextView) findViewById(R.id.tv_act_pre_come_time);
        comeTimeText.setOnClickListener(this);
        commuteTimeTab = (TextView) findViewById(R.id.tv_act_pre_order_comr_time_tab);
        noteEdit = (EditText) findViewById(R.id.edit_act_pre_come_note);
        noteEdit.addTextChangedListener(this);
        // A value of 1 hides the deposit row and its divider and clears plusVisible; any other
        // value, including the default 0, shows them.
        int isPlus = getIntent().getIntExtra("key_support", 0);
        View tv_act_pre_order_plus_tab = findViewById(R.id.tv_act_pre_order_plus_tab);
        View dividerView = findViewById(R.id.v_div_10);
        plusNumText = (TextView) findViewById(R.id.tv_act_pre_order_plus_num);
        // Only in "self" mode can the deposit text open the amount input panel.
        if (!TextUtils.isEmpty(from) && TextUtils.equals(from, "self")) {
            plusNumText.setOnClickListener(this);
        }
        if (isPlus == 1) {
            plusVisible = false;
            plusNumText.setVisibility(View.GONE);
            tv_act_pre_order_plus_tab.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        } else {
            plusNumText.setVisibility(View.VISIBLE);
            tv_act_pre_order_plus_tab.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            plusVisible = true;
        }
        emptyStub = (ViewStub) findViewById(R.id.empty_layout_stub);
        loadingStub = (ViewStub) findViewById(R.id.loading_stub);
        noNetStub = (ViewStub) findViewById(R.id.no_net_stub);
        payLayout = findViewById(R.id.pay_layout);
        paySendButton = (TextView) findViewById(R.id.pay_send);
        payEdit = (EditText) findViewById(R.id.pay_edit);
        // The panel's confirm label reads as a cancel action while the input is empty and turns
        // orange once any text is typed.
        payEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(String.valueOf(s))) {
                    paySendButton.setText("取消");
                    paySendButton.setTextColor(Color.parseColor("#A0A0A0"));
                } else {
                    paySendButton.setText("确定");
                    paySendButton.setTextColor(getResources().getColor(R.color.orange_text));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
        paySendButton.setOnClickListener(this);
        eggTabText = (TextView) findViewById(R.id.tv_act_pre_click_egg_tab);
        eggButton = (ImageView) findViewById(R.id.tv_act_pre_click_egg_button);
        eggButton.setOnClickListener(this);
        setSelectedDateListener(this);
        // The loading view stays up until a presenter callback hides it.
        presenter.showLoading();
        if (!TextUtils.isEmpty(from) && TextUtils.equals(from, "self")) {
            groupProductLayout.setVisibility(View.VISIBLE);
            goodsNameText.setOnClickListener(this);
            eggTabLayout.setVisibility(View.GONE);
            Intent intent = getIntent();
            String strcommunity = intent.getStringExtra("key_sku_id");
            // In this mode the sku id arrives as a string; an empty value becomes -1, while
            // non-numeric text would make Long.valueOf throw.
            skuId = TextUtils.isEmpty(strcommunity) ? -1 : Long.valueOf(strcommunity).longValue();
            LogUtil.error("dev", "onCreate >> mCommunityId : " + skuId + " ; from : " + from);
            discountBandId = intent.getIntExtra(Constants.ExtraSkuId.SKU_ID, -1);
            goodsName = intent.getStringExtra("key_discount_band_name");
            if (goodsNameText != null) {
                goodsNameText.setText(goodsName);
            }
            discountInfo = intent.getStringExtra("key_discount_info");
            LogUtil.error("dev", "");
            intent.getStringExtra("key_discount_logo");
            intent.getLongExtra("key_discount_group_time", 0);
            if (!TextUtils.isEmpty(discountInfo)) {
                productDetailText.setVisibility(View.VISIBLE);
                productFlagText.setVisibility(View.VISIBLE);
                productInfoText.setText(goodsName);
                productDetailText.setText(discountInfo);
            } else {
                productDetailText.setVisibility(View.GONE);
                productFlagText.setVisibility(View.GONE);
            }

            // The detail view already shows discountInfo without the group name; only the copy
            // sent with the order gets the group name prepended, for example "A" and "B" become
            // "A\nB".
            groupName = intent.getStringExtra("key_discount_group_name");
            if (!TextUtils.isEmpty(groupName)) {
                groupTimeText.setText("" + groupName);
                discountInfo = groupName + "\n" + discountInfo;
            }
            imageUrl = intent.getStringExtra("key_image");
            // The starting deposit shown is 200, and payPrice holds the same amount in hundredths.
            plusNumText.setText(buildPriceText("200"));
            // The egg option starts unselected and disabled because the 20000 starting amount is
            // below the 100000 threshold.
            eggButton.setBackgroundResource(R.drawable.checkbutton_normal);
            eggButton.setEnabled(false);
            eggSelected = false;
            payPrice = String.valueOf(200 * 100);
            presenter.showProduct(skuId);

        } else {
            if (!TextUtils.isEmpty(from) && TextUtils.equals(from, "free")) { //内购
                plusNumText.setText(buildPriceText("200"));
                payPrice = String.valueOf(prePayPrice);
                Intent intent = getIntent();
                // Unlike the "self" branch, this mode reads the same key as an int extra.
                skuId = intent.getIntExtra("key_sku_id", -1);
                presenter.showProduct(skuId);
                imageUrl = intent.getStringExtra("key_image");
                discountInfo = intent.getStringExtra("key_discount_info");
                productDetailText.setText(discountInfo);
                productInfoText.setVisibility(View.GONE);
                groupTimeText.setVisibility(View.GONE);
            } else {
                productDetailText.setVisibility(View.GONE);
                groupProductLayout.setVisibility(View.GONE);
            }
            productFlagText.setVisibility(View.GONE);
            goodsNameFlag.setVisibility(View.GONE);
            goodsNameText.setHint("");
            goodsNameText.setTextSize(16);
            goodsNameText.setGravity(Gravity.LEFT);
            goodsNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // "scan" mode asks the presenter for details by qrCodeId; every other mode clears qrCodeId
        // to empty so the qrCodeId checks elsewhere treat it as absent.
        if (!TextUtils.isEmpty(from) && TextUtils.equals(from, "scan")) {
            qrCodeId = getIntent().getStringExtra("qrCodeId");
            LogUtil.error("dev", "qrCodeId : " + qrCodeId);
            presenter.loadSkuDetail(qrCodeId);
        } else {
            qrCodeId = "";
        }
        // In "scan" mode skuId comes from community_id unless that is -1; onCreate has not yet
        // requested the product in this mode, so the first showProduct in onResume already uses
        // this id.
        if (TextUtils.equals(from, "scan") && !TextUtils.isEmpty(communityId) && Long.parseLong(communityId) != -1 && !TextUtils.isEmpty(communityId)) {
            skuId = Long.parseLong(communityId);
        }

    }

    /**
     * Reloads the product on every return to the screen, for example after the contact input
     * screen closes.
     */
    @Override
    protected void onResume() {
        MobclickAgent.onPageStart("TiJiaoYuYueDan");
        if (presenter != null) {
            presenter.showProduct(skuId);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("TiJiaoYuYueDan");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (payReceiver != null) {
            unregisterReceiver(payReceiver);
        }
        //解除绑定
        doUnbindService(serviceConnection,CLASS_NAME,HANDLER_MESSAGES);
        super.onDestroy();
    }

    /**
     * Request 16 is the contact input screen, and a result of 21 reloads the product; request 20
     * is the payment counter, and its RESULT_OK is passed back to this screen's caller before it
     * closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 16 && resultCode == 21) {
            presenter.showProduct(skuId);
        } else if (requestCode == 20 && resultCode == RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onHeadLeftClick() {
        super.onHeadLeftClick();
        hideKeyboard();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) noteEdit.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(noteEdit.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.tv_act_pre_order_plus_num:
                    LogUtil.error("dev", " ActionPreOrderActivity >> tv_act_pre_order_plus_num");
                    togglePayPanel();
                    break;

                // 支付按钮;
                case R.id.btn_act_pre_order_sure_and_pay:
                    // No order is sent until a price is known.
                    if (TextUtils.isEmpty(payPrice)) {
                        break;
                    }
                    String note = noteEdit.getText().toString();
                    MobclickAgent.onEvent(this, "QueRenxiaDan");
                    LogUtil.error("dev", "btn_act_pre_order_sure_and_pay >> " + "mGoodsName : " + goodsName + " ; qrCodeId : " + qrCodeId);
                    // payPrice is parsed as a float and cut to a whole number, so "25000.0" is
                    // sent as 25000.
                    presenter.showDetail(skuId, note, (long) Float.parseFloat(payPrice), groupName, qrCodeId, discountInfo, plusVisible);

                    break;
                // The contact and address rows both open the same input screen with request 16.
                case R.id.tv_act_pre_order_service:

                    Intent inPutIntent = new Intent();
                    inPutIntent.setClass(ActionPreOrderActivity.this, InPutUserInforActivity.class);
                    startActivityForResult(inPutIntent, 16);
                    break;
                case R.id.tv_act_pre_order_service_adress:
                    Intent inPutIntent1 = new Intent();
                    inPutIntent1.setClass(ActionPreOrderActivity.this, InPutUserInforActivity.class);
                    startActivityForResult(inPutIntent1, 16);
                    break;

                case R.id.tv_act_pre_click_egg_button:
                    // Toggling works only at 100000 or above; below that the tap changes nothing,
                    // matching the disabled state set in onProductLoaded.
                    if (!TextUtils.isEmpty(payPrice) && Float.parseFloat(payPrice) >= 1000.0 * 100) {
                        if (eggSelected) {
                            eggButton.setBackgroundResource(R.drawable.checkbutton_normal);
                            eggSelected = false;
                        } else {
                            eggButton.setBackgroundResource(R.drawable.checkbutton_selected);
                            eggSelected = true;
                        }
                    }


                    break;
                case R.id.tv_act_pre_come_time:
                    showDateTimePicker(R.id.tv_act_pre_come_time);
                    break;
                // An empty amount just closes the panel and keeps the old price; an amount under
                // 200 shows a toast and leaves the panel open; otherwise the amount is shown and
                // stored times 100, so "250" becomes "25000.0".
                case R.id.pay_send:
                    if (payEdit != null) {
                        String money = payEdit.getText().toString();
                        LogUtil.error("dev", "inputMondy : " + money);
                        if (!TextUtils.isEmpty(money)) {
                            if (Float.valueOf(money) < 200) {
                                ToastUtil.show(this, "请输入大于200的金额");
                                // 金额不足时保持输入面板打开
                                break;
                            } else {
                                plusNumText.setText(buildPriceText(money));
                                payPrice = String.valueOf(Float.valueOf(money) * 100);
                            }
                        }
                        LogUtil.error("dev", " ActionPreOrderActivity >> tv_act_pre_order_plus_num");
                        togglePayPanel();
                    }

                    break;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Empty date strings are ignored; any other selection goes to the presenter together with its
     * timestamp.
     */
    @Override
    public void onDateSelected(int dateId, String dateString, long timestamp) {
        if (!TextUtils.isEmpty(dateString)) {
            presenter.showCount(dateString, timestamp);
        }
    }

    @Override
    public void showAddress(String serviceName, String servicePhone, String serviceAddress) {
        serviceInfoText.setText((TextUtils.isEmpty(serviceName) ? "" : serviceName) + " " + (TextUtils.isEmpty(servicePhone) ? "" : servicePhone));
        if (!TextUtils.isEmpty(serviceAddress)) {
            serviceAddressText.setText(serviceAddress);
        }
    }

    @Override
    public void showComeTime(String comeTime) {
        comeTimeText.setText(comeTime);
    }

    /**
     * Only the enabled state is applied; the hint argument is not shown anywhere.
     */
    @Override
    public void resetPayButton(boolean enable, String hint) {
        payButton.setEnabled(enable);
    }

    @Override
    public void showUnconfirmedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("抱歉,支付结果未确认成功");
        builder.show();
    }

    @Override
    public void onCancelPay() {

    }

    /**
     * Returns result code 200 when payment is confirmed and 201 otherwise.
     */
    @Override
    public void finishWithResult(boolean confirmed) {
        setResult(confirmed ? 200 : 201);
        finish();
    }

    /**
     * With the deposit row shown, the order id opens CounterActivity for payment under request 20;
     * without it, the screen returns RESULT_OK at once with the goods name and the plusVisible
     * flag.
     */
    @Override
    public void showOrderInfo(String payUrl) {
        if (plusVisible) {
            hideLoading();
            Intent intent = new Intent(this, CounterActivity.class);
            intent.putExtra("order_title", goodsName);
            intent.putExtra("checkout_id", payUrl);
            intent.putExtra("order_icon", imageUrl);
            intent.putExtra("commodity_name", goodsName);
            intent.putExtra("groupName", groupName);
            intent.putExtra("back_title", "提交预约订单");
            intent.putExtra("flag", 0);
            // The payment screen gets the same whole-number hundredths amount that was sent with
            // the order.
            intent.putExtra("real_pay", (long) Float.parseFloat(payPrice));
            startActivityForResult(intent, 20);
        } else {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("self_support_order", plusVisible);
            resultIntent.putExtra("self_support_goods_name", goodsName);
            setResult(RESULT_OK, resultIntent);
            finish();
        }

    }

    /**
     * Applies only in "scan" mode: the price in hundredths is divided by 100 for display, then the
     * full-width yen sign, the price and an optional unit get color, size and bold spans, the
     * middle part being largest and bold.
     */
    @Override
    public void onOrderUpdate(String qrProductId, String qrPriceUnit, long qrPrice) {
        LogUtil.error("dev", "updateViewByQrCode >> payAmount : " + qrPrice);
        if (!TextUtils.isEmpty(qrCodeId)) {
            StringBuilder priceBuilder = new StringBuilder();
            String showPrice = ToastUtil.formatPrice(qrPrice / 100d);
            LogUtil.error("dev", "updateViewByQrCode >> payPriceString : " + showPrice);
            priceBuilder.append("\uffe5").append(showPrice);
            if (!TextUtils.isEmpty(qrPriceUnit)) {
                priceBuilder.append(" ").append(qrPriceUnit);
            }
            String text = priceBuilder.toString();
            LogUtil.error("dev", "updateViewByQrCode >> text : " + text);
            ArrayList<String> spanTexts = new ArrayList<>();
            ArrayList<Integer> spanColors = new ArrayList<>();
            ArrayList<Integer> spanSizes = new ArrayList<>();
            ArrayList<Boolean> spanBolds = new ArrayList<>();
            spanTexts.add("\uffe5");
            spanTexts.add(showPrice);
            spanTexts.add(qrPriceUnit);
            spanColors.add(Color.parseColor("#00a051"));
            spanColors.add(Color.parseColor("#00a051"));
            spanColors.add(Color.parseColor("#00a051"));
            spanSizes.add(13);
            spanSizes.add(19);
            spanSizes.add(13);
            spanBolds.add(false);
            spanBolds.add(true);
            spanBolds.add(false);
            SpannableStringBuilder spannableStringBuilder = ToastUtil.buildSpannable(text, spanTexts, spanColors, spanSizes, spanBolds);
            LogUtil.error("dev","updateViewByQrCode >> spannableStringBuilder : " + spannableStringBuilder + " ; Long.parseLong(skuId) : " + Long.parseLong(qrProductId) + " ; skuId : " + qrProductId);
            plusNumText.setText(spannableStringBuilder);

            // After the price is shown, the product is loaded by its id and qrCodeId through the
            // second presenter.
            qrPresenter.loadProduct(qrProductId, qrCodeId);
        }

    }

    /**
     * Any error shown through this callback also closes the screen.
     */
    @Override
    public void showErrorMessage(String message) {
        ToastUtil.showError(this, message);
        finish();
    }

    /**
     * A ViewStub can be inflated only once, so the inflated view is kept and later calls just make
     * it visible.
     */
    @Override
    public void showLoading() {
        if (loadingView == null) {
            loadingView = loadingStub.inflate();
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showWxNotSupported() {

    }

    @Override
    public void onRequestStart() {

    }

    @Override
    public void onRequestFinish() {

    }

    @Override
    public void onRetry() {

    }

    /**
     * Inflated on first use like the loading view; the empty text icon is set again on every call.
     */
    @Override
    public void showEmptyView() {
        if (emptyView == null) {
            emptyView = emptyStub.inflate();
        }
        emptyView.setVisibility(View.VISIBLE);
        emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
        emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_no_collection, 0, 0);
    }

    @Override
    public void hideEmptyView() {
        if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefreshComplete() {
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideNoNetView() {
        if (noNetView != null && noNetView.getVisibility() == View.VISIBLE) {
            noNetView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showNoNetView() {

    }

    /**
     * A null result is ignored. In "self" mode only the first banner image is taken, so the
     * user-entered deposit and product text stay untouched.
     */
    @Override
    public void onProductLoaded(DiscountDetail disDetailBean) {
        if (disDetailBean != null) {
            LogUtil.error("dev", "upDateView title " + disDetailBean.title + ", processId " + disDetailBean.processId + " ; disDetailBean.prePayPrice : " + disDetailBean.prePayPrice);
            ArrayList<String> images = disDetailBean.bannerImages;
            if (images != null && images.size() > 0) {
                imageUrl = images.get(0);
            }
        } else {
            return;
        }
        if (TextUtils.isEmpty(from) || !TextUtils.equals(from, "self")) {
            // In the other modes the title, status and price come from the loaded detail; status 3
            // also stores the status and skuId in the presenter and requests a count for the
            // current time, formatted as "yyyy-MM-dd HH:mm:ss".
            this.presenter.showProduct(skuId);
            goodsName = disDetailBean.title;
            goodsNameText.setText(goodsName);
            status = disDetailBean.processId;
            if (status == 3) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Calendar calendar = Calendar.getInstance();
                this.presenter.setField(0, status);
                this.presenter.setField(1, skuId);
                this.presenter.showCount(format.format(calendar.getTime()), calendar.getTimeInMillis());
            }
            payPrice = String.valueOf(disDetailBean.prePayPrice);
            // In "scan" mode the price text comes from onOrderUpdate, so it is not overwritten
            // here.
            if (TextUtils.isEmpty(qrCodeId)) {
                plusNumText.setText("\uffe5" + ToastUtil.formatPrice(disDetailBean.prePayPrice / 100d));
            }
            // At 100000 or more the egg option starts selected and enabled; below that it is
            // cleared and disabled, for example 99900 disables it.
            if (!TextUtils.isEmpty(payPrice)) {
                if (Float.parseFloat(payPrice) < 1000.0 * 100) {
                    eggButton.setBackgroundResource(R.drawable.checkbutton_normal);
                    eggSelected = false;
                    eggButton.setEnabled(false);
                } else {
                    eggButton.setBackgroundResource(R.drawable.checkbutton_selected);
                    eggSelected = true;
                    eggButton.setEnabled(true);
                }
            }
        }
    }

    @Override
    public void onProductRefreshed(DiscountDetail disDetailBean) {

    }

    /**
     * Expects an object with a "data" object holding "groupon_name" and "groupon_discount_info";
     * optString gives an empty string for missing keys, and malformed JSON only prints a stack
     * trace and leaves the views unchanged.
     */
    private void parseGrouponInfo(String data) {
        JSONObject result = null;
        try {
            result = new JSONObject(data);
            if (result != null) {
                result.optInt("error");
                result.optString("message");
                JSONObject obj = result.optJSONObject("data");
                if (obj != null) {

                    String productInfo = obj.optString("groupon_discount_info");
                    obj.optString("groupon_address");
                    String productName = obj.optString("groupon_name");
                    productInfoText.setText(productName);
                    productDetailText.setText(productInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing for a null token; HIDE_NOT_ALWAYS keeps a keyboard the user opened explicitly.
     */
    private void hideSoftKeyboard(IBinder windowToken) {
        if (windowToken != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Showing the amount panel hides the pay button, and closing it brings the button back, so the
     * two are never visible together.
     */
    private void togglePayPanel() {
        if (payLayout.getVisibility() != View.VISIBLE) {
            payLayout.setVisibility(View.VISIBLE);
            payEdit.requestFocus();

            payButton.setVisibility(View.GONE);

            showKeyboardDelayed();
        } else {
            payButton.setVisibility(View.VISIBLE);
            payEdit.clearFocus();
            payLayout.setVisibility(View.GONE);

            hideKeyboard();
        }
    }

    /**
     * Waits 300 ms so the newly shown input can take focus before the keyboard is asked to appear;
     * it runs on the activity's handler.
     */
    private void showKeyboardDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                payEdit.setFocusable(true);
                payEdit.setFocusableInTouchMode(true);
                payEdit.requestFocus();

                InputMethodManager imm = (InputMethodManager) payEdit.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.showSoftInput(payEdit, 0);
            }
        }, 300);
    }

    /**
     * Builds the deposit text, for example "200" becomes the yen sign, "200" and the unit label,
     * with the amount larger and bold.
     */
    private SpannableStringBuilder buildPriceText(String money) {
        StringBuilder builder = new StringBuilder();
        builder.append("\uffe5").append(money);
        String unit = "预约款";
        builder.append(" ").append(unit);
        String text = builder.toString();
        ArrayList<String> spanTexts = new ArrayList<>();
        ArrayList<Integer> spanColors = new ArrayList<>();
        ArrayList<Integer> spanSizes = new ArrayList<>();
        ArrayList<Boolean> spanBolds = new ArrayList<>();
        spanTexts.add("\uffe5");
        spanTexts.add(money);
        spanTexts.add(unit);
        spanColors.add(Color.parseColor("#00a051"));
        spanColors.add(Color.parseColor("#00a051"));
        spanColors.add(Color.parseColor("#00a051"));
        spanSizes.add(13);
        spanSizes.add(19);
        spanSizes.add(13);
        spanBolds.add(false);
        spanBolds.add(true);
        spanBolds.add(false);
        SpannableStringBuilder spannableStringBuilder = ToastUtil.buildSpannable(text, spanTexts, spanColors, spanSizes, spanBolds);
        return spannableStringBuilder;
    }

	/**
	 * Both actions read their result from the "pay_result" bundle; Bundle.getInt returns 0 when
	 * "error_code" is absent, so a missing code takes the success path.
	 */
	private final class PayResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                LogUtil.error("dev", "PayReceiver >> onReceive >>  intent >> action : " + action);
                if (!TextUtils.isEmpty(action)) {
                    Bundle extras = intent.getBundleExtra("pay_result");
                    if (action.equals(Constants.PayActions.ACTION_PAY_RESULT)) {
                        if (extras != null) {
                            int errorCode = extras.getInt("error_code");
                            LogUtil.error("dev", "PayReceiver >> onReceive >>  intent >> errorCode : " + errorCode);
                            // For the first action, the presenter is told whether the payment
                            // succeeded, an error code of 0 meaning success.
                            presenter.setRefreshing(errorCode == 0);
                        }
                    } else if (action.equals(Constants.PayActions.ACTION_WX_PAY_RESULT)) {
                        if (extras != null) {
                            int errorCode = extras.getInt("error_code");
                            // For the second action, code 0 records an analytics event before
                            // calling the presenter, and any other code only hides the loading
                            // view.
                            if (errorCode == 0) {
                                MobclickAgent.onEvent(ActionPreOrderActivity.this, "WeiXinZhiFuChengGou");
                                presenter.showError();
                            } else {
                                presenter.hideLoading();
                            }
                        }
                    }
                }
            }
        }
    }
}
