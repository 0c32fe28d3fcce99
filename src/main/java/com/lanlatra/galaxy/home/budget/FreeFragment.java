/*
 * Shows a web page for a free service signup and wires three native controls around it: a join
 * button that posts a signup request, a deposit panel that creates a pay order, and a chat button.
 * The "type" and "webUrl" arguments stored by newInstance are read in initWebView, which also
 * derives category from the type. category then picks the analytics page names in onResume and
 * onPause and the event name logged after a successful signup. Signup requests go out on the
 * default EventBus as a ParamsResult with code 2065. The matching Response2 comes back through
 * onEvent while the fragment is registered, between onCreateView and onDestroyView.
 */
package com.lanlatra.galaxy.home.budget;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.discount.core.PayServiceLocator;
import com.lanlatra.galaxy.discount.core.callback.Callbacks;
import com.lanlatra.galaxy.discount.pay.TradeServiceImpl.TradeOrder;
import com.lanlatra.galaxy.discount.view.ActionPreOrderActivity;
import com.lanlatra.galaxy.login.activity.LoginActivity;
import com.lanlatra.lib.api.base.BaseWebFragment;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.api.event.Response2;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.lib.log.DialogUtil;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.PrefsHelper;
import com.lanlatra.lib.log.StringUtils;
import com.lanlatra.lib.log.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 免费类型
 */

public class FreeFragment extends BaseWebFragment {

    /**
     * Set from the arguments in initWebView and loaded by onStartLoadUrl only when non-empty.
     */
    private String webUrl;
    private ProgressBar progressBar;
    /**
     * Becomes "MianFeiLiangFang" for type "liangfang" and "MianFeiSheJi" for "designer". For any
     * other type it stays null, and no analytics branch keyed on it fires.
     */
    private String category;

    /**
     * key is stored as "type" and selects the channel, and webUrl is the page to load. Both go
     * into the arguments Bundle, which the platform keeps when it recreates the fragment.
     */
    public static FreeFragment newInstance(String key, String webUrl) {
        final FreeFragment f = new FreeFragment();
        final Bundle args = new Bundle();
        args.putString("type", key);
        args.putString("webUrl", webUrl);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registering here and unregistering in onDestroyView limits Response2 handling to the
        // time the view exists.
        EventBus.getDefault().register(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    @Override
    public void onEvent(Response2 response) {
        // Only code 2065 is handled, which is the code this fragment sets on its outgoing
        // ParamsResult. Other responses on the bus are ignored.
        if (response == null) return;
        if (response.code == 2065) {
            hideLoading();
            // Loading is hidden for every 2065 reply. Status 0 shows a success toast plus an
            // analytics event chosen by category, status 5 shows an already-registered toast, and
            // any other status shows the server's message.
            if (response.status == 0) {
                ToastUtil.showToast(getActivity(), "报名成功!");
                if ("MianFeiSheJi".equals(category)) {
                    MobclickAgent.onEvent(getActivity(), "WoYaoYuYue_MianFeiSheJi");
                } else if ("MianFeiLiangFang".equals(category)) {
                    MobclickAgent.onEvent(getActivity(), "WoYaoYuYue_MianFeiLiangFang");
                }
            } else if (response.status == 5) {
                ToastUtil.showToast(getActivity(), "您已经报过名了，稍后会有工作人员与您联系！");
            } else {
                ToastUtil.showToast(getActivity(), response.message);
            }
        }
    }

    @Override
    protected void showMessage(String msg) {
        ToastUtil.showToast(getActivity(), msg);
    }

    @Override
    protected boolean isNetworkAvailable() {
        return ConnectivityUtils.isNetworkConnected(getActivity());
    }

    @Override
    protected void onStartLoadUrl() {
        LogUtil.error("yi", "FreeActivity >> onStartLoadUrl >> webUrl : " + webUrl);
        // A null or empty webUrl, for example from missing arguments, skips loadUrl entirely.
        if (!TextUtils.isEmpty(webUrl)) {
            loadUrl(webUrl);
        }
    }

    @Override
    protected void initViews(View rootLayout) {
        // Assigns the inherited loading, no-network and no-data stubs from this layout, so these
        // ids must exist in activity_free_layout.
        loadingStub = (ViewStub) rootLayout.findViewById(R.id.loading_view_stub);
        noNetStub = (ViewStub) rootLayout.findViewById(R.id.no_net_stub);
        noDataStub = (ViewStub) rootLayout.findViewById(R.id.no_data_stub);
    }

    @Override
    protected View createLayout(LayoutInflater inflater) {
        // Inflated with no parent, so layout parameters on the XML root are not applied at this
        // point.
        return inflater.inflate(R.layout.activity_free_layout, null, false);
    }

    @Override
    protected WebView initWebView(View rootLayout) {
        Bundle argumentsBundle = getArguments();
        // Missing arguments yield "", which matches neither channel. category then stays null and
        // no channelSecond is sent with the request.
        final String channel = argumentsBundle != null ? argumentsBundle.getString("type") : "";
        if (TextUtils.equals(channel, "liangfang")) {
            category = "MianFeiLiangFang";
        } else if (TextUtils.equals(channel, "designer")) {
            category = "MianFeiSheJi";
        }
        progressBar = (ProgressBar) rootLayout.findViewById(R.id.pb_act_web);
        webUrl = argumentsBundle != null ? argumentsBundle.getString("webUrl") : "";
        // Assigned to the inherited webView field and also returned at the end of this method.
        webView = (WebView) rootLayout.findViewById(R.id.web_detail);

        TextView joinFree = (TextView) rootLayout.findViewById(R.id.join_yiqi_action);
        // A logged-out user is sent to LoginActivity and must tap again after logging in. A
        // logged-in user gets a confirm dialog.
        joinFree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!GalaxyAppliaction.getInstance().isLogin()) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    final Dialog joinFreeDialog = DialogUtil.showDialogWithStyle(getActivity(),
                            R.layout.dialog_feed_detail_activiyt_sign_confirm, R.style.selectorDialog);
                    TextView title = (TextView) joinFreeDialog.findViewById(R.id.dialog_title);
                    // The title is cleared, so the dialog shows only the join_yiqi_aciton message.
                    title.setText("");
                    TextView msg = (TextView) joinFreeDialog.findViewById(R.id.dialog_msg);
                    msg.setText(R.string.join_yiqi_aciton);
                    joinFreeDialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            joinFreeDialog.dismiss();
                        }
                    });
                    joinFreeDialog.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            joinFreeDialog.dismiss();

                            // Values saved by an earlier form submission take priority. The
                            // account's stored name and mobile only fill in whichever of them is
                            // empty.
                            String orderName = PreferenceHelper.getInstance().getString2("pre_order_user_name", null);
                            String orderPhone = PreferenceHelper.getInstance().getString2("pre_order_phone_num", null);

                            String userName = PreferenceHelper.getInstance().getString2("key_user_name", null);
                            String userPone = PreferenceHelper.getInstance().getString2("key_user_mobile", null);

                            if (TextUtils.isEmpty(orderName) && !TextUtils.isEmpty(userName)) {
                                orderName = userName;
                            }
                            if (TextUtils.isEmpty(orderPhone) && !TextUtils.isEmpty(userPone)) {
                                // The account mobile is used only if it passes isMobileNumber. For
                                // example, with no saved entries, an account name and a valid
                                // account mobile, both get filled and the request is posted
                                // directly. With an invalid account mobile, orderPhone stays empty
                                // and the form opens.
                                if (StringUtils.isMobileNumber(userPone)) {
                                    orderPhone = userPone;
                                }
                            }


                            // A missing name or phone, or a phone that fails isMobileNumber, opens
                            // the form, prefilled with what is known. Otherwise the request is
                            // posted with no further input.
                            if (TextUtils.isEmpty(orderName) || TextUtils.isEmpty(orderPhone) || !StringUtils.isMobileNumber(orderPhone)) {
                                final Dialog dialog = DialogUtil.showDialogWithStyle(getActivity(),
                                        R.layout.dialog_free_apply, R.style.selectorDialog);
                                final EditText nameEt = (EditText) dialog.findViewById(R.id.free_dialog_name);
                                final EditText phoneEt = (EditText) dialog.findViewById(R.id.free_dialog_phone);
                                // Prefills whatever is already known, so the user only types the
                                // missing parts.
                                if (!TextUtils.isEmpty(orderName)) {
                                    nameEt.setText(orderName);
                                }
                                if (!TextUtils.isEmpty(orderPhone)) {
                                    phoneEt.setText(orderPhone);
                                }

                                TextView applyFree = (TextView) dialog.findViewById(R.id.free_apply);
                                applyFree.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String nameS = nameEt.getText().toString();
                                        String phoneS = phoneEt.getText().toString();
                                        // Input is saved before it is validated, so even rejected
                                        // values come back prefilled next time.
                                        PreferenceHelper.getInstance().putValue("pre_order_user_name", nameS);
                                        PreferenceHelper.getInstance().putValue("pre_order_phone_num", phoneS);

                                        LogUtil.error("yi", "phoneValue : " + phoneS + " ; nameValue : " + nameS);
                                        // Each failed check returns with the dialog still open,
                                        // letting the user correct the entry.
                                        if (TextUtils.isEmpty(nameS)) {
                                            ToastUtil.showToast(getActivity(), "姓名不能为空");
                                            return;
                                        }
                                        if (!StringUtils.isMobileNumber(phoneS)) {
                                            ToastUtil.showToast(getActivity(), "手机号码不正确");
                                            return;
                                        }

                                        // Builds the same payload as the direct path. It holds
                                        // name, mobile, channelFirst "App", a channelSecond chosen
                                        // by channel (left out for other channels) and the
                                        // selected city name.
                                        ParamsResult paramsResult = new ParamsResult();
                                        paramsResult.code = 2065;
                                        HashMap<String, String> params = new HashMap<String, String>();
                                        params.put("name", nameS);
                                        params.put("mobile", phoneS);
                                        params.put("channelFirst", "App");
                                        if (TextUtils.equals(channel, "liangfang")) {
                                            params.put("channelSecond", "免费量房");
                                        } else if (TextUtils.equals(channel, "designer")) {
                                            params.put("channelSecond", "免费设计");
                                        }
                                        params.put("cityName", GalaxyAppliaction.getInstance().getSelectedCityName());
                                        paramsResult.params = params;
                                        // The dialog closes only after both checks pass. The reply
                                        // later arrives through onEvent.
                                        dialog.dismiss();
                                        EventBus.getDefault().post(paramsResult);
                                    }
                                });

                                // Only the two known channels set a title, so any other channel
                                // keeps the layout's default text.
                                TextView titleTv = (TextView) dialog.findViewById(R.id.free_dialog_title);
                                if (TextUtils.equals(channel, "liangfang")) {
                                    titleTv.setText("免费预约量房服务");
                                } else if (TextUtils.equals(channel, "designer")) {
                                    titleTv.setText("免费预约VR家装设计");
                                }
                            } else {
                                // This direct path posts the already-valid name and phone without
                                // showing a form and without saving them again.
                                ParamsResult paramsResult = new ParamsResult();
                                paramsResult.code = 2065;
                                HashMap<String, String> params = new HashMap<String, String>();
                                params.put("name", orderName);
                                params.put("mobile", orderPhone);
                                params.put("channelFirst", "App");
                                if (TextUtils.equals(channel, "liangfang")) {
                                    params.put("channelSecond", "免费量房");
                                } else if (TextUtils.equals(channel, "designer")) {
                                    params.put("channelSecond", "免费设计");
                                }
                                params.put("cityName", GalaxyAppliaction.getInstance().getSelectedCityName());
                                paramsResult.params = params;
                                EventBus.getDefault().post(paramsResult);
                            }
                        }
                    });
                }
            }
        });

        // The deposit panel opens a dialog explaining the offer, and its pay button creates an
        // order.
        View free = rootLayout.findViewById(R.id.free_red_bao_layout);
        free.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpannableString ss = new SpannableString("只要支付¥200定金，即可在转单时抵¥500使用");
                // In this text "¥" sits at index 4 with the digits at 5–7, so span 4–8 covers
                // "¥200" and span 18–22 covers "¥500". Both get green, 18dp and bold. Changing the
                // text means changing these offsets.
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#00a051")), 4, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new AbsoluteSizeSpan(18, true), 4, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new StyleSpan(Typeface.BOLD), 4, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#00a051")), 18, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new AbsoluteSizeSpan(18, true), 18, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new StyleSpan(Typeface.BOLD), 18, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The free_msg view is looked up on the object returned by showDialogWithClick,
                // and the styled text is set after the dialog is shown.
                TextView msgTv = (TextView) DialogUtil.showDialogWithClick(getActivity(),
                        R.layout.dialog_free, R.id.free_pay, new DialogUtil.ClickCallback() {
                            @Override
                            public void onClick() {
                                if (!GalaxyAppliaction.getInstance().isLogin()) {
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(), LoginActivity.class);
                                    startActivity(intent);
                                } else {
                                    HashMap<String, String> params = new HashMap<String, String>();
                                    // The SKU id is the fixed "677". The user type comes from
                                    // prefs and defaults to "0" when absent.
                                    params.put("skuId", "677");
                                    params.put("userType", PrefsHelper.getInstance(getActivity()).getString("key_login_user_type", "0"));
                                    PayServiceLocator.getService(getActivity()).createOrder(params, new Callbacks.Callback<TradeOrder>() {
                                        @Override
                                        public void onFinish() {
                                            // Loading is shown in onFinish and hidden in onSuccess
                                            // and onError. The order in which these run is decided
                                            // by the pay service.
                                            showLoading();
                                        }

                                        @Override
                                        public void onSuccess(TradeOrder data) {
                                            hideLoading();
                                            // Maps order fields onto differently named extras:
                                            // orderNo as goods_name, orderType as key_sku_id,
                                            // payee as key_image and payer as key_discount_info.
                                            // pre_pay_price is a fixed 20000, and from is "free".
                                            Intent intent = new Intent();
                                            intent.setClass(getActivity(), ActionPreOrderActivity.class);
                                            intent.putExtra("goods_name", data.orderNo);//套餐名
                                            intent.putExtra("pre_pay_price", 20000);
                                            intent.putExtra("key_sku_id", data.orderType);
                                            intent.putExtra("key_image", data.payee);
                                            intent.putExtra("key_discount_info", data.payer);
                                            intent.putExtra("from", "free");
                                            startActivity(intent);
                                        }

                                        @Override
                                        public void onError(int errNo, String errMsg) {
                                            hideLoading();
                                            // The service's errMsg is shown as is.
                                            ToastUtil.showToast(getActivity(), errMsg);
                                        }
                                    });
                                }
                            }
                        }).findViewById(R.id.free_msg);
                msgTv.setText(ss);
            }
        });

        View zixunBtn = rootLayout.findViewById(R.id.zixun_web);
        zixunBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                com.cyvelix.init.MobileUser kfUser = new com.cyvelix.init.MobileUser();
                //手机号
                kfUser.mobile = PrefsHelper.getInstance(getActivity()).getString("key_user_mobile", "");
                //没有手机号时传昵称
                if (TextUtils.isEmpty(kfUser.mobile)) {
                    kfUser.name = PrefsHelper.getInstance(getActivity()).getString("key_user_name", "");
                }

                // On success this opens the chat screen. A failure is only logged, and the user
                // sees nothing.
                com.valvavia.cyvelix.KfUserSetup.setUp(getActivity(), kfUser, new com.cyvelix.callback.KfCallback() {

                    @Override
                    public void onSuccess(String s) {
                        com.cyvelix.init.Navigator.INSTANCE.openChat(getActivity());
                    }

                    @Override
                    public void onFailure(String s) {
                        LogUtil.error("yi", "initKFUser onFailure " + s);
                    }
                });
            }
        });
        return webView;
    }

    @Override
    protected void onProgressChanged(WebView view, int progress) {
        // Progress 100 hides the bar. Any lower value shows the bar again if it was hidden, so a
        // later page load brings it back.
        if (progress == 100) {
            progressBar.setVisibility(View.INVISIBLE);
            return;
        }
        if (progressBar.getVisibility() == View.INVISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
        progressBar.setProgress(progress);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPageEnd in onPause. A null category records nothing in either method.
        if ("MianFeiSheJi".equals(category)) {
            MobclickAgent.onPageStart("MianFeiSheJi");
        } else if ("MianFeiLiangFang".equals(category)) {
            MobclickAgent.onPageStart("MianFeiLiangFang");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if ("MianFeiSheJi".equals(category)) {
            MobclickAgent.onPageEnd("MianFeiSheJi");
        } else if ("MianFeiLiangFang".equals(category)) {
            MobclickAgent.onPageEnd("MianFeiLiangFang");
        }
    }
}
