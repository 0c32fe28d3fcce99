/*
 * Shows a web page whose URL and header title arrive as intent extras, and adds two booking flows
 * on top of it. Base-class hooks fill the state: initIntentParam reads webUrl, onCreateWebView
 * sets the layout and all listeners, initViewStub looks up the stubs, and onStartLoadUrl loads the
 * page. The apply button checks login, fills name and phone from saved preferences, and either
 * sends applyFreeDesign at once or first opens a form. The red packet layout opens a deposit
 * dialog that fetches a SKU item and opens ActionPreOrderActivity. Every service call toggles one
 * shared loading view through showLoading and hideLoading.
 */
package com.lanlatra.galaxy.discovery;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.activity.BaseWebViewActivity;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.discount.core.PayServiceLocator;
import com.lanlatra.galaxy.discount.core.callback.Callbacks;
import com.lanlatra.galaxy.discount.pay.TradeServiceImpl;
import com.lanlatra.galaxy.discount.view.ActionPreOrderActivity;
import com.lanlatra.galaxy.login.activity.LoginActivity;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.lib.log.DialogUtil;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.PrefsHelper;
import com.lanlatra.lib.log.StringUtils;
import com.lanlatra.lib.log.ToastUtil;

import java.util.HashMap;

public class FreeActivity extends BaseWebViewActivity {

    private WebView webView;
    private TextView headLeftView;
    private TextView headMiddleView;
    private TextView headRightView;
    /**
     * Holds the "key_web_url" extra; when it is null or empty, onStartLoadUrl loads nothing.
     */
    private String webUrl;
    //页面 加载进度 条
    private ProgressBar progressBar;
    /**
     * Stays null until the first showLoading call. A ViewStub can be inflated only once, so the
     * inflated view is kept here and only its visibility changes afterwards.
     */
    private View loadingView;

    private Handler handler=new Handler();

    /**
     * Adds nothing to the base class; the screen is built in the hook overrides below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void focusAndShowKeyboard(final EditText editText) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }
        }, 300);
    }

    /**
     * Inflates mLoadingViewStub on first use, so initViewStub must have set that stub before any
     * service callback calls this method.
     */
    protected void showLoading() {
        if (null == loadingView) {
            loadingView = mLoadingViewStub.inflate();
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing when showLoading has never run or the view is already hidden.
     */
    protected void hideLoading() {
        if (null != loadingView && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * INVISIBLE keeps the bar's layout space, so the page does not shift. For example, progress 40
     * shows the bar at 40, then 100 hides it, then a new load at 10 shows it again.
     */
    @Override
    protected void onWebViewProgressChanged(WebView view, int progress) {
        if (progress == 100) {
            progressBar.setVisibility(View.INVISIBLE);
        } else {
            if (progressBar.getVisibility() == View.INVISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(progress);
        }
    }

    @Override
    protected void showToast(String msg) {
        ToastUtil.show(this, msg);
    }

    @Override
    protected boolean isNetworkAvabile() {
        return ConnectivityUtils.isNetworkAvailable(this);
    }

    @Override
    protected void onStartLoadUrl() {
        LogUtil.e("yi", "FreeActivity >> onStartLoadUrl >> webUrl : " + webUrl);
        if (!TextUtils.isEmpty(webUrl)) {
            loadWebUrl(webUrl);
        }
    }

    @Override
    protected void initViewStub() {
        // These lookups only succeed once setContentView has run in onCreateWebView, so this hook
        // must be called after it.
        mLoadingViewStub = (ViewStub) findViewById(R.id.loading_view_stub);
        mNoNetStub = (ViewStub) findViewById(R.id.no_net_stub);
        mNoDateStub = (ViewStub) findViewById(R.id.no_data_stub);
    }

    @Override
    protected void initIntentParam() {
        // Runs before onStartLoadUrl reads webUrl; the extra can be absent, which leaves webUrl
        // null.
        webUrl = getIntent().getStringExtra("key_web_url");
        LogUtil.e("yi", "FreeActivity >> onCreate >> webUrl : " + webUrl);
    }

    @Override
    protected WebView onCreateWebView() {
        // Sets the content view here instead of in onCreate, so every findViewById in this class
        // depends on this call.
        setContentView(R.layout.activity_free_layout);
        //页面 加载进度 条
        progressBar = (ProgressBar) findViewById(R.id.pb_act_web);

        webView = (WebView) findViewById(R.id.web_detail);
        headLeftView = (TextView) findViewById(R.id.head_left_view);
        headMiddleView = (TextView) findViewById(R.id.head_middel_view);
        headRightView = (TextView) findViewById(R.id.head_right_view);
        // A missing "key_title" extra leaves the header middle text empty.
        final String title = getIntent().getStringExtra(
                "key_title");
        // Captured by the form dialog below to choose its heading: "liangfang" or "designer" set a
        // heading, and any other value keeps the layout's own one.
        String actionUp = getIntent().getStringExtra("key_action_up");
        headLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headMiddleView.setText(title);
        // Only a left drawable is set, so the right header view shows just the call icon.
        headRightView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_free_call, 0, 0, 0);
        headRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hotline is read on each tap, so a changed preference takes effect without a
                // restart. ACTION_CALL dials directly and needs the CALL_PHONE permission at run
                // time.
                String hotLine = PreferenceHelper.getInstance().getString("key_hot_line", "4000000000");
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + hotLine));
                startActivity(intent);
            }
        });

        TextView applyTextView = (TextView) findViewById(R.id.free_apply);
        applyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first dialog only shows a regional notice; the booking logic runs only on
                // its confirm button.
                Dialog signConfirmDialog = DialogUtil.showDialogWithStyle(FreeActivity.this, R.layout.dialog_feed_detail_activiyt_sign_confirm, R.style.selectorDialog);
                TextView titleTxtView = (TextView) signConfirmDialog.findViewById(R.id.dialog_title);
                titleTxtView.setText("目前只支持北京/石家庄地区的业主参加");
                ((TextView) signConfirmDialog.findViewById(R.id.dialog_msg)).setText(R.string.join_yiqi_aciton);
                signConfirmDialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        signConfirmDialog.dismiss();
                    }
                });
                signConfirmDialog.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        signConfirmDialog.dismiss();
                        // A user who is not logged in is sent to LoginActivity, and the booking
                        // does not resume afterwards; they must tap apply again.
                        if (GalaxyAppliaction.getInstance().isLogin()) {
                            String preOrderUserName = PreferenceHelper.getInstance().getString("pre_order_user_name", null);
                            String preOrderPhoneNum = PreferenceHelper.getInstance().getString("pre_order_phone_num", null);
                            String userName = PreferenceHelper.getInstance().getString("key_user_name", null);
                            String userPhone = PreferenceHelper.getInstance().getString("key_user_mobile", null);
                            // Starts from the name and phone saved by an earlier form; account
                            // values only fill in when the saved ones are empty. For example, an
                            // empty saved name and an account name "A" give nameValue "A".
                            String nameValue = preOrderUserName;
                            String phoneValue = preOrderPhoneNum;
                            if (TextUtils.isEmpty(preOrderUserName) && !TextUtils.isEmpty(userName)) {
                                nameValue = userName;
                            }
                            // The account mobile is used as a fallback only if it passes
                            // isMobileNumber. The saved pre-order phone is kept here and checked
                            // below.
                            if (TextUtils.isEmpty(preOrderPhoneNum) && !TextUtils.isEmpty(userPhone) && StringUtils.isMobileNumber(userPhone)) {
                                phoneValue = userPhone;
                            }

                            // If either value is still empty after the fallbacks, or the phone does
                            // not pass isMobileNumber, the user fills in the form. Otherwise the
                            // request is sent at once with no dialog.
                            if (TextUtils.isEmpty(nameValue) || TextUtils.isEmpty(phoneValue) || !StringUtils.isMobileNumber(phoneValue)) {
                                // Opens the form, prefilled with whatever values the fallbacks
                                // produced, so the user only fixes what is missing or invalid.
                                Dialog submitMobile = DialogUtil.showDialogWithStyle(FreeActivity.this, R.layout.dialog_free_apply, R.style.selectorDialog);

                                final EditText name = (EditText) submitMobile.findViewById(R.id.free_dialog_name);
                                final EditText phone = (EditText) submitMobile.findViewById(R.id.free_dialog_phone);
                                if (!TextUtils.isEmpty(nameValue)) {
                                    name.setText(nameValue);
                                }
                                if (!TextUtils.isEmpty(phoneValue)) {
                                    phone.setText(phoneValue);
                                }
                                TextView applyTextView = (TextView) submitMobile.findViewById(R.id.free_apply);
                                applyTextView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Reads the fields at tap time; these locals hide the
                                        // outer nameValue and phoneValue.
                                        String nameValue = name.getText().toString();
                                        String phoneValue = phone.getText().toString();

                                        //将用户输入的数据缓存到本地
                                        PreferenceHelper.getInstance().putValue("pre_order_user_name", nameValue);
                                        PreferenceHelper.getInstance().putValue("pre_order_phone_num", phoneValue);
                                        LogUtil.e("yi", "phoneValue : " + phoneValue + " ; nameValue : " + nameValue);
                                        // On a validation failure a toast appears and the dialog
                                        // stays open for correction; a request is sent only with a
                                        // non-empty name and a phone that passes isMobileNumber.
                                        if (TextUtils.isEmpty(nameValue)) {
                                            ToastUtil.show(FreeActivity.this, "姓名不能为空");
                                        } else {
                                            if (!StringUtils.isMobileNumber(phoneValue)) {
                                                ToastUtil.show(FreeActivity.this, "手机号码不正确");
                                            } else {
                                                HashMap<String, String> params = new HashMap<>();
                                                params.put("userName" , nameValue);
                                                params.put("userTel" , phoneValue);
                                                // The service's onFinish shows the loading view, and
                                                // onSuccess and onError hide it again.
                                                PayServiceLocator.getService(FreeActivity.this).applyFreeDesign(params, new Callbacks.Callback<Boolean>() {
                                                    @Override
                                                    public void onFinish() {
                                                        showLoading();
                                                    }

                                                    @Override
                                                    public void onSuccess(Boolean result) {
                                                        hideLoading();
                                                        // A false result shows no message, so only a true
                                                        // result tells the user anything.
                                                        if (result) {
                                                            ToastUtil.show(FreeActivity.this, "恭喜您申请设计成功！");
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(int errorCode, String message) {
                                                        hideLoading();
                                                        ToastUtil.show(FreeActivity.this, message);
                                                    }
                                                });
                                                // Closes the form right after the request is sent,
                                                // without waiting for the result.
                                                submitMobile.dismiss();
                                            }
                                        }
                                    }
                                });
                                // Sets the heading after the click listener, using the actionUp
                                // value captured from the intent.
                                TextView title = (TextView) submitMobile.findViewById(R.id.free_dialog_title);
                                if (TextUtils.equals(actionUp, "liangfang")) {
                                    title.setText("免费预约量房服务");
                                } else if (TextUtils.equals(actionUp, "designer")) {
                                    title.setText("免费预约VR家装设计");
                                }
                            } else {
                                //已登录并填写过后 直接同步预约信息
                                HashMap<String, String> params = new HashMap<>();
                                params.put("userName", nameValue);
                                params.put("userTel", phoneValue);
                                PayServiceLocator.getService(FreeActivity.this).applyFreeDesign(params, new Callbacks.Callback<Boolean>() {
                                    @Override
                                    public void onFinish() {
                                        showLoading();
                                    }

                                    @Override
                                    public void onSuccess(Boolean result) {
                                        hideLoading();
                                        if (result) {
                                            ToastUtil.show(FreeActivity.this, "恭喜您申请设计成功！");
                                        }
                                    }

                                    @Override
                                    public void onError(int errorCode, String message) {
                                        hideLoading();
                                        ToastUtil.show(FreeActivity.this, message);
                                    }
                                });
                            }
                        } else {
                            // No extras are passed, so the login screen does not know which
                            // booking started it.
                            Intent intent = new Intent();
                            intent.setClass(FreeActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }

                    }
                });
            }
        });

        // The red packet layout opens the deposit dialog, which builds a styled message first.
        findViewById(R.id.free_red_bao_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highlights the two amounts in green, bold and 18dp text. Indices 4 to 8 cover
                // "¥200" (¥ is character 4) and 18 to 22 cover "¥500". Editing the text means
                // recounting these offsets.
                String info = "只要支付\u00a5200定金，即可在转单时抵\u00a5500使用";
                SpannableString ss = new SpannableString(info);
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#00a051")), 4, 8, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new AbsoluteSizeSpan(18, true), 4, 8, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new StyleSpan(Typeface.BOLD), 4, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#00a051")), 18, 22, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new AbsoluteSizeSpan(18, true), 18, 22, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new StyleSpan(Typeface.BOLD), 18, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The callback is tied to the free_pay view inside the dialog_free layout; the
                // returned dialog is used only to set its message.
                Dialog signConfirmDialog = DialogUtil.showDialogWithClick(FreeActivity.this, R.layout.dialog_free, R.id.free_pay, new DialogUtil.ClickCallback() {
                    @Override
                    public void onClick() {
                        HashMap<String, String> params = new HashMap<>();
                        // The SKU id is fixed; the user type falls back to "0" when no login type
                        // is stored.
                        params.put("skuId", "677");
                        params.put("userType", PrefsHelper.getInstance(FreeActivity.this).getString("key_login_user_type", "0"));
                        // Opens the pre-order screen only on success; onError shows the service
                        // message and no screen opens.
                        PayServiceLocator.getService(FreeActivity.this).getSkuItem(params, new Callbacks.Callback<TradeServiceImpl.TradeOrder>() {
                            @Override
                            public void onFinish() {
                                showLoading();
                            }

                            @Override
                            public void onSuccess(TradeServiceImpl.TradeOrder result) {
                                hideLoading();
                                LogUtil.e("yi", "FreeActivity >> getItem1717 >> result.imgUrl : " + result.payee);
                                Intent intent = new Intent();
                                intent.setClass(FreeActivity.this, ActionPreOrderActivity.class);
                                // Fills the extras ActionPreOrderActivity reads from fields of the
                                // returned TradeOrder, as mapped on each line.
                                intent.putExtra("goods_name", result.orderNo);
                                // pre_pay_price is a fixed value, not taken from the result.
                                intent.putExtra("pre_pay_price", 20000);
                                intent.putExtra("key_sku_id", result.orderType);
                                intent.putExtra("key_image", result.payee);
                                intent.putExtra("from", "free");
                                startActivity(intent);
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                hideLoading();
                                ToastUtil.show(FreeActivity.this, message);
                            }
                        });

                    }
                });
                ((TextView)signConfirmDialog.findViewById(R.id.free_msg)).setText(ss);
            }
        });
        // Returns the WebView from the layout set above, not a new instance.
        return webView;
    }
}
