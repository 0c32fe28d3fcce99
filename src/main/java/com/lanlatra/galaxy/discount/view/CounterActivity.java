/*
 * Checkout screen that reads an order's id, code, names, amount in fen and optional checkout id
 * from intent extras and lets the user pay by WeChat, Alipay, POS QR code or points. The chosen
 * method is held only as which of four selection icons is visible: onClick switches them, and the
 * confirm button acts on the first visible one. A PayPresenter drives the screen through the
 * DiscountStateView callbacks, creating a checkout when none was passed in and reporting state,
 * channel and success. Results come back either as broadcasts, which PayResultReceiver forwards to
 * the presenter, or as activity results from the QR screen (request 100) and the points screen
 * (request 20).
 */
package com.lanlatra.galaxy.discount.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.AppConstants;
import com.lanlatra.galaxy.common.base.activity.BaseActivity;
import com.lanlatra.galaxy.discount.model.Counter;
import com.lanlatra.galaxy.discount.presenter.PayActions;
import com.lanlatra.galaxy.discount.presenter.PayPresenter;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.PrefsHelper;
import com.lanlatra.lib.log.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class CounterActivity extends BaseActivity implements View.OnClickListener, DiscountStateView {

    /**
     * Created in onCreate and used both by the click handlers and by the broadcast receiver.
     */
    private PayActions payPresenter;

    private TextView wxView;
    private TextView posView;
    private TextView aliyunView;

    private ImageView wxIcon;
    private ImageView posIcon;
    private ImageView aliyunIcon;

    private TextView realPayText;
    private ImageView infoImage;
    private TextView titleText;

    private String orderId;
    private String checkoutId;
    private String orderCode;
    private String commodityName;
    private String groupName;

    /**
     * Amount in fen; -1 marks that the "real_pay" extra was absent, which leaves the amount text
     * unset.
     */
    private long realPayFen;
    /**
     * From the "flag" extra. With 0, every reset of the confirm button uses the action_sure_pay
     * text instead of a channel-specific one.
     */
    private int payFlag = -1;

    private TextView confirmButton;

    private ViewStub loadingStub;
    private View loadingView;

    private PayResultReceiver payResultReceiver;

    /**
     * Points row, shown only for the user type checked further down in onCreate.
     */
    private View integralLayout;
    private TextView integralView;
    private ImageView integralIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chekout_counter);

        payPresenter = new PayPresenter(this, this);

        orderId = getIntent().getStringExtra("order_id");
        orderCode=getIntent().getStringExtra("order_code");
        commodityName = getIntent().getStringExtra("commodity_name");
        groupName = getIntent().getStringExtra("groupName");
        checkoutId = getIntent().getStringExtra("checkout_id");
        payFlag = getIntent().getIntExtra("flag", -1);

        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.IntentActions.ACTION_WEIXIN_PAY_RESULT);
        filter.addAction(AppConstants.IntentActions.ACTION_ALIPAY_PAY_RESULT);
        filter.addAction(AppConstants.IntentActions.ACTION_PAY_RESULT);

        payResultReceiver = new PayResultReceiver();

        // RECEIVER_NOT_EXPORTED, available from API 33, keeps broadcasts from other apps out;
        // older releases use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(payResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payResultReceiver, filter);
        }

        String orderIcon = getIntent().getStringExtra("order_icon");
        String orderTitle = getIntent().getStringExtra("order_title");

        getIntent().getStringExtra("back_title");
        realPayFen = getIntent().getLongExtra("real_pay", -1L);

        initHeaderLayout("", "收银台", "");

        loadingStub = (ViewStub) findViewById(R.id.loading_stub);

        infoImage = (SimpleDraweeView) findViewById(R.id.info_img);
        titleText = (TextView) findViewById(R.id.info_title);
        realPayText = (TextView) findViewById(R.id.money_real_pay);
        if (realPayFen != -1L) {
            realPayText.setText(ToastUtil.formatMoney(this, realPayFen, 40.0F));
        }

        if (!TextUtils.isEmpty(orderIcon)) {
            infoImage.setImageURI(Uri.parse(orderIcon));
        }

        if (!TextUtils.isEmpty(orderTitle)) {
            titleText.setText(orderTitle);
        }

        confirmButton = (TextView) findViewById(R.id.pay_confirm_view);
        confirmButton.setOnClickListener(this);

        integralLayout = findViewById(R.id.integral_layout);
        integralView = (TextView) findViewById(R.id.integral_view);

        integralIcon = (ImageView) findViewById(R.id.show_integral_pay);

        posIcon = (ImageView) findViewById(R.id.show_pos_pay);
        wxIcon = (ImageView) findViewById(R.id.show_wx_pay);

        aliyunIcon = (ImageView) findViewById(R.id.show_aliyun_pay);

        aliyunView = (TextView) findViewById(R.id.aliyun_view);
        aliyunView.setOnClickListener(this);
        wxView = (TextView) findViewById(R.id.wx_view);
        wxView.setOnClickListener(this);
        posView = (TextView) findViewById(R.id.pos_view);
        posView.setOnClickListener(this);
        integralView.setOnClickListener(this);

        // Points payment is offered only when the stored login user type ends in "1"; the points
        // icon then becomes the preselected method in place of WeChat.
        String userType = PrefsHelper.getInstance(this).getString("key_login_user_type", "");

        if(!TextUtils.isEmpty(userType) && userType.endsWith("1")) {
            integralLayout.setVisibility(View.VISIBLE);
            integralIcon.setVisibility(View.VISIBLE);
            wxIcon.setVisibility(View.GONE);
        }

        // With no checkout id passed in, the presenter is asked to create one for orderId.
        // setCheckoutId is the only place it is set later, and until then the confirm and QR
        // actions that check checkoutId do nothing.
        if(TextUtils.isEmpty(checkoutId)) {
            payPresenter.submitPayment(orderId, "");
        }
    }

    @Override
    protected void onResume() {
        // Page timing is started in onResume and ended in onPause so each visit is recorded as one
        // pair.
        MobclickAgent.onPageStart("ShouYinTai");
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("ShouYinTai");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; a receiver left registered would keep this
        // activity alive.
        if(payResultReceiver != null) {
            unregisterReceiver(payResultReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if(v != null) {
            switch (v.getId()) {
                // Each method case shows its own icon and hides the other three, so one method is
                // selected at a time, and then sets the confirm text.
                case R.id.wx_view:
                    posIcon.setVisibility(View.GONE);
                    wxIcon.setVisibility(View.VISIBLE);
                    aliyunIcon.setVisibility(View.GONE);
                    integralIcon.setVisibility(View.GONE);
                    confirmButton.setText(getResources().getString(R.string.confirm_pay_wx));
                    break;

                case R.id.aliyun_view:
                    aliyunIcon.setVisibility(View.VISIBLE);
                    posIcon.setVisibility(View.GONE);
                    wxIcon.setVisibility(View.GONE);
                    integralIcon.setVisibility(View.GONE);
                    confirmButton.setText(getResources().getString(R.string.confirm_pay_aliyun));

                    break;
                // POS has no branch under confirm. Choosing it opens the QR screen at once, and
                // the result comes back with request code 100.
                case R.id.pos_view:
                    MobclickAgent.onEvent(this, "QueRenZhiFu_POSJi");
                    posIcon.setVisibility(View.VISIBLE);
                    wxIcon.setVisibility(View.GONE);
                    aliyunIcon.setVisibility(View.GONE);
                    integralIcon.setVisibility(View.GONE);
                    confirmButton.setText(getResources().getString(R.string.confirm_pay_pos));
                    showZxingCode();
                    break;
                case R.id.integral_view:
                    // 积分支付
                    aliyunIcon.setVisibility(View.GONE);
                    posIcon.setVisibility(View.GONE);
                    wxIcon.setVisibility(View.GONE);
                    integralIcon.setVisibility(View.VISIBLE);
                    // Points payment reuses the POS confirm text.
                    confirmButton.setText(getResources().getString(R.string.confirm_pay_pos));
                    break;
                // The checks run in the order WeChat, Alipay, points, so the first visible icon
                // wins. With POS or nothing selected, or with no checkout id for WeChat or Alipay,
                // the tap does nothing.
                case R.id.pay_confirm_view:
                    // 已经选择为微信支付
                    if (wxIcon != null && wxIcon.getVisibility() == View.VISIBLE) {
                        if(payPresenter.isPayAvailable(this)) {
                            if (!TextUtils.isEmpty(checkoutId)) {
                                MobclickAgent.onEvent(this, "QueRenZhiFu_WeiXin");
                                payPresenter.payOrder(checkoutId);
                            }
                        } else {
                            ToastUtil.show(this, "请确认微信版本是否支持支付功能");
                        }

                    } else if(aliyunIcon != null && aliyunIcon.getVisibility() == View.VISIBLE) {
                        // 支付宝
                        if (!TextUtils.isEmpty(checkoutId)) {
                            MobclickAgent.onEvent(this, "QueRenZhiFu_ZhiFuBao");
                            payPresenter.payByAlipay(checkoutId);
                        }

                    } else if(integralIcon != null && integralIcon.getVisibility() == View.VISIBLE) {
                        // Points are paid on PocketGiftActivity with the checkout id and amount;
                        // its RESULT_OK returns here as request 20.
                        Intent intent = new Intent();
                        intent.setClass(this, PocketGiftActivity.class );
                        intent.putExtra("checkout_id", checkoutId);
                        intent.putExtra("from", "counter");
                        intent.putExtra("real_pay", realPayFen);
                        startActivityForResult(intent, 20);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.e("yi", "onActivityResult >> requestCode : " + requestCode + " ; resultCode : " + resultCode);
        // Request 100 with result 200 is a paid QR order, and request 20 with RESULT_OK is a
        // completed points payment passed on to the caller. Any other combination, such as a
        // cancelled screen, hides the loading view and re-enables the confirm button.
        if(requestCode == 100 && resultCode == 200) {
            confirmButton.setText(getResources().getString(R.string.complete_pay));
            confirmButton.setEnabled(false);
            ToastUtil.show(this, "已成功支付，感谢您使用示例家园！");
            finish();
        }else if(requestCode == 20 && resultCode == Activity.RESULT_OK){
            setResult(Activity.RESULT_OK);
            finish();
        } else {

            hideLoading();
            confirmButton.setEnabled(true);
            if (payFlag == 0) {
                confirmButton.setText(getResources().getString(R.string.action_sure_pay));
            } else {
                confirmButton.setText(getResources().getString(R.string.confirm_pay_wx));
            }
        }
    }

    /**
     * Enabling also selects WeChat and enables confirm; disabling clears the WeChat icon and
     * disables confirm.
     */
    @Override
    public void setWxPayEnabled(boolean isEnable) {
        wxView.setEnabled(isEnable);
        wxIcon.setVisibility(isEnable? View.VISIBLE : View.GONE);
        confirmButton.setEnabled(isEnable);
    }

    @Override
    public void setPosPayEnabled(boolean isEnable) {
        posView.setEnabled(isEnable);
        posIcon.setVisibility(isEnable? View.VISIBLE : View.GONE);

    }

    @Override
    public void showPayState(Counter counter) {
        if(counter != null) {
            // count 2 shows the loading view and 3 locks the button as paid. Any other value
            // resets the button and reselects WeChat while hiding only the POS icon.
            int curState = counter.count;
            if(curState == 2) {
                showLoading();
            } else if(curState == 3) {
                confirmButton.setText(getResources().getString(R.string.complete_pay));
                confirmButton.setEnabled(false);
            } else {
                confirmButton.setEnabled(true);
                hideLoading();
                if (payFlag == 0) {
                    confirmButton.setText(getResources().getString(R.string.action_sure_pay));
                } else {
                    confirmButton.setText(getResources().getString(R.string.confirm_pay_wx));
                }
                posIcon.setVisibility(View.GONE);
                wxIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void showLoading() {
        if (loadingView == null) {
            loadingView = loadingStub.inflate();
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        if(loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * The button text depends on payFlag first and then on the channel, and unknown channels fall
     * back to the WeChat text. Icons change only for "alipay" and "weixin", so "pos" or other
     * channels keep the current selection.
     */
    @Override
    public void showPayChannel(String channel) {
        confirmButton.setEnabled(true);
        hideLoading();
        if (payFlag == 0) {
            confirmButton.setText(getResources().getString(R.string.action_sure_pay));
        } else {
            if(TextUtils.equals(channel, "alipay")) {
                confirmButton.setText(getResources().getString(R.string.confirm_pay_aliyun));
            } else if(TextUtils.equals(channel, "pos")) {
                confirmButton.setText(getResources().getString(R.string.confirm_pay_pos));
            } else if(TextUtils.equals(channel, "weixin")) {
                confirmButton.setText(getResources().getString(R.string.confirm_pay_wx));
            } else {
                confirmButton.setText(getResources().getString(R.string.confirm_pay_wx));
            }
        }

        if(TextUtils.equals(channel, "alipay")) {
            aliyunIcon.setVisibility(View.VISIBLE);
            wxIcon.setVisibility(View.GONE);
            integralIcon.setVisibility(View.GONE);
            posIcon.setVisibility(View.GONE);
        } else if(TextUtils.equals(channel, "weixin")) {
            wxIcon.setVisibility(View.VISIBLE);
            aliyunIcon.setVisibility(View.GONE);
            integralIcon.setVisibility(View.GONE);
            posIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Result code 200 is returned to the caller before finishPayment closes the screen, and the
     * confirm button is locked so it cannot be pressed again meanwhile.
     */
    @Override
    public void onPaySuccess(String chaneel) {

        MobclickAgent.onEvent(this, "ShouYinTai_YiFuKuan");

        confirmButton.setText(getResources().getString(R.string.complete_pay));
        confirmButton.setEnabled(false);

        ToastUtil.show(this, "已成功支付，感谢您使用示例家园！");
        setResult(200);
        finishPayment();
    }

    @Override
    public void disableConfirm() {
        confirmButton.setEnabled(false);
    }

    /**
     * <p>创建二维码,并显示.</p>
     */
    @Override
    public void showZxingCode() {
        // No QR code is shown without a checkout id. The payload carries money in yuan as
        // realPayFen / 100.0, so 12345 fen becomes 123.45, and "code" is left out when orderCode
        // is empty.
        if(!TextUtils.isEmpty(checkoutId)) {
            JSONObject object = new JSONObject();
            try {
                object.put("checkOutId", checkoutId);
                object.put("name", commodityName);
                if(!TextUtils.isEmpty(orderCode))
                    object.put("code", orderCode);
                object.put("money", realPayFen / 100.0);
                object.put("src", "android");
            } catch (JSONException e) {
                // A JSON error is only logged; the QR screen still opens with whatever fields were
                // put before the error.
                LogUtil.e("yi", "create zxing code error.", e);
            }
            MobclickAgent.onEvent(this,"ErWeiMa");
            Intent intent = new Intent();
            intent.setClass(this, ZxingActivity.class);
            intent.putExtra("pay_pos_zxing", object.toString());
            intent.putExtra("checkout_id", checkoutId);
            startActivityForResult(intent, 100);
        }

    }

    /**
     * Replaces any id from the intent. The confirm handler, the QR payload and the broadcast
     * receiver all read this field, so they use the latest value.
     */
    @Override
    public void setCheckoutId(String checkoutId) {
        this.checkoutId = checkoutId;
    }

    @Override
    public void disableConfirmButton() {
        confirmButton.setEnabled(false);
    }

    @Override
    public void finishPayment() {
        finish();
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.show(this, msg);
    }

    @Override
    public void showPayError() {
        ToastUtil.show(this, "支付异常，请退出该页面重新支付");
    }


    private final class PayResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast carries a "pay_result" bundle, and broadcasts without one are
            // ignored. error_code 0 means success, and Bundle.getInt gives 0 when the key is
            // absent. WeChat and Alipay results go to the presenter with the checkout and order
            // ids, while the generic result passes only success and its channel.
            if(intent != null) {
                String action = intent.getAction();
                Bundle bundle = intent.getBundleExtra("pay_result");
                if(!TextUtils.isEmpty(action) && action.equals(AppConstants.IntentActions.ACTION_WEIXIN_PAY_RESULT)) {
                    if(bundle != null) {
                        int errorCode = bundle.getInt("error_code");
                        payPresenter.payWeixin(checkoutId, orderId, errorCode == 0);
                    }

                } else if(!TextUtils.isEmpty(action) && action.equals(AppConstants.IntentActions.ACTION_ALIPAY_PAY_RESULT)) {
                    if(bundle != null) {
                        int errorCode = bundle.getInt("error_code");
                        payPresenter.payAlipay(checkoutId, orderId, errorCode == 0);
                    }
                } else if(action.equals(AppConstants.IntentActions.ACTION_PAY_RESULT)) {
                    if(bundle != null) {
                        int errorCode = bundle.getInt("error_code");
                        String channel = bundle.getString("key_channel");
                        payPresenter.showPayResult(errorCode == 0, channel);
                    }
                }
            }
        }
    }
}
