/*
 * Shows a web page from a URL passed in the intent, with toolbar and bottom controls chosen by a
 * page-type extra. initIntentParam copies the extras into fields, onCreateWebView inflates the
 * layout, wires the click handlers and hides controls by type, and onStartLoadUrl loads the url
 * field. A push-notification click seen in onResume can replace that URL and reload. onResume and
 * onPause bracket Umeng page analytics using the same type and tracking key. The booking button
 * either posts a request event at once or opens a form, and the EventBus subscriber turns the
 * matching reply into a toast.
 */
package com.lanlatra.galaxy.web;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlatra.decoration.lib.share.ShareBean;
import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.AppConstants;
import com.lanlatra.galaxy.common.base.activity.BaseWebViewActivity;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.galaxy.login.activity.LoginActivity;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.api.event.Response2;
import com.lanlatra.lib.core.config.LanlaTraConfig;
import com.lanlatra.lib.log.DialogUtil;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.PrefsHelper;
import com.lanlatra.lib.log.StringUtils;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.galaxy.common.view.DrawableCenterTextView;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页布局Activity
 */
public class WebActivity extends BaseWebViewActivity implements View.OnClickListener {
    private Button mActBack;
    private RelativeLayout mBottomLayout;
    private RelativeLayout mBottomLayout2;
    private DrawableCenterTextView mShareView;
    private TextView mActionFinihsh;
    private TextView mActionWebBack;
    private TextView mActionWebForword;
    private TextView mActionRefresh;
    private ProgressBar progressBar;
    /**
     * Page type extra; it picks which controls are hidden and which analytics page name is
     * reported.
     */
    private String webType;
    /**
     * Page address from the intent; a push click in onResume may overwrite it, and sharing appends
     * a query parameter to a copy of it.
     */
    String url;
    private TextView mTitleView;
    /**
     * Image address for the share card, from the intent or a push payload.
     */
    private String img_url;
    /**
     * Used as the share title, text and description, and as the header text for the title-only and
     * no-actions types.
     */
    private String title;
    private DrawableCenterTextView mYuYueView;
    private DrawableCenterTextView mZiXunView;
    /**
     * Only "package" or "personal" add a channelSecond value to the booking request.
     */
    private String type;
    /**
     * Sent only with "personal" bookings, and replaced there by the stored community name when one
     * exists.
     */
    private String channelKey;
    private LinearLayout mYuYueLayout;

    // 统计埋点标识
    private String maidian;
    /**
     * Defaults to -1 when the extra is absent; only 100 makes the back buttons rewind the web
     * history.
     */
    private int parameterType;


    /**
     * Copies the launch extras into fields; string extras missing from the intent come back as
     * null.
     */
    @Override
    protected void initIntentParam() {
        url = getIntent().getStringExtra("key_web_url");
        webType = getIntent().getStringExtra(AppConstants.PrefKeys.WEB_TYPE_KEY);
        parameterType = getIntent().getIntExtra(LanlaTraConfig.Keys.PARAM_TYPE_KEY, -1);
        img_url = getIntent().getStringExtra("key_web_img");
        title = getIntent().getStringExtra("key_web_title");
        type = getIntent().getStringExtra("type");
        maidian = getIntent().getStringExtra("maidian");
        channelKey = getIntent().getStringExtra("channelKey");
        LogUtil.e("yi", "initIntentParam >> url : " + url + " ;  webType : " + webType + " ; img_url : " + img_url);
    }


    /**
     * 创建需要显示的WebView界面
     *
     * @return WebView实例
     */
    @Override
    protected WebView onCreateWebView() {
        // The layout has to be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.act_web_layout);
        // Pairs with the unregister in onDestroy; while registered, onEvent receives booking
        // replies.
        EventBus.getDefault().register(this);
        mActBack = (Button) findViewById(R.id.btn_act_web_back);
        mActBack.setOnClickListener(this);
        mActionFinihsh = (TextView) findViewById(R.id.tv_act_web_finish);
        mActionFinihsh.setOnClickListener(this);
        mShareView = (DrawableCenterTextView) findViewById(R.id.detail_share);
        mShareView.setOnClickListener(this);

        mActionWebBack = (TextView) findViewById(R.id.tv_act_web_back);
        mActionWebBack.setOnClickListener(this);
        mActionWebForword = (TextView) findViewById(R.id.tv_act_web_forword);
        mActionWebForword.setOnClickListener(this);
        mActionRefresh = (TextView) findViewById(R.id.tv_act_web_refresh);
        mActionRefresh.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.pb_act_web);
        mBottomLayout = (RelativeLayout) findViewById(R.id.ll_act_des_company_bottom);
        mBottomLayout2 = (RelativeLayout) findViewById(R.id.bottom_layout);

        // Assigns the inherited WebView field that the base class and the back, forward and
        // refresh buttons use.
        mWebView = (WebView) findViewById(R.id.web_detail);
        mTitleView = (TextView) findViewById(R.id.tv_act_fengshui_title);

        mYuYueView = (DrawableCenterTextView) findViewById(R.id.yuyue_lib);
        mYuYueView.setOnClickListener(this);
        mZiXunView = (DrawableCenterTextView) findViewById(R.id.zixun_web);
        mZiXunView.setOnClickListener(this);
        mYuYueLayout = (LinearLayout) findViewById(R.id.yuyue_layout);

        webType = getIntent().getStringExtra(AppConstants.PrefKeys.WEB_TYPE_KEY);


        // Title-only pages hide finish, share and the bottom bar and show the title, but keep the
        // booking controls visible.
        if (!TextUtils.isEmpty(webType) && webType.equals(LanlaTraConfig.Keys.WEB_TYPE_TITLE_ONLY)) {

            mActionFinihsh.setVisibility(View.GONE);
            mShareView.setVisibility(View.GONE);
            mBottomLayout2.setVisibility(View.GONE);

            title = getIntent().getStringExtra("key_web_title");
            mTitleView.setText(title);
        } else if (TextUtils.equals(webType, LanlaTraConfig.Keys.WEB_TYPE_NO_ACTIONS)) {
            mActionFinihsh.setVisibility(View.GONE);
            mShareView.setVisibility(View.GONE);
            mBottomLayout2.setVisibility(View.GONE);

            mYuYueView.setVisibility(View.GONE);
            mYuYueLayout.setVisibility(View.GONE);
            title = getIntent().getStringExtra("key_web_title");
            mTitleView.setText(title);
        } else {

            // Every other type, null included, keeps finish, share and the bottom bar and hides
            // only the booking controls.
            mYuYueView.setVisibility(View.GONE);
            mYuYueLayout.setVisibility(View.GONE);
        }

        return mWebView;
    }

    /**
     * Hides the bar at 100 and shows it again for any lower value. For example, 40 after a
     * finished load makes it visible again at 40.
     */
    @Override
    protected void onWebViewProgressChanged(WebView view, int newProgress) {
        if (newProgress == 100) {
            // INVISIBLE rather than GONE, so the bar keeps its layout space.
            progressBar.setVisibility(View.INVISIBLE);
        } else {
            if (progressBar.getVisibility() == View.INVISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(newProgress);
        }
    }

    /**
     * Ends the analytics page begun in onResume; the branches mirror onResume so that each start
     * gets a matching end.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!TextUtils.isEmpty(webType)) {
            if (webType.equals(AppConstants.PrefKeys.FREE_QUOTE_WEB_TYPE)) {
                MobclickAgent.onPageEnd("MianFeiBaoJia");
            } else if (webType.equals(AppConstants.PrefKeys.SHEJI_WEB_TYPE)) {
                MobclickAgent.onPageEnd("ZhaoSheJishi");
            } else if (webType.equals(AppConstants.PrefKeys.FIND_677_WEB_TYPE)) {
                MobclickAgent.onPageEnd("Find_677");
            } else if (webType.equals(AppConstants.PrefKeys.FIND_377_WEB_TYPE)) {
                MobclickAgent.onPageEnd("Find_377");
            } else if (webType.equals("JiaoDianTu2_677")) {
                MobclickAgent.onPageEnd("JiaoDianTu2_677");
            } else if ("697".equals(maidian)) {
                MobclickAgent.onPageEnd("697");
            } else if ("797".equals(maidian)) {
                MobclickAgent.onPageEnd("797");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returns a result only when the activity was opened from a notification click; otherwise
        // it returns null and the push handling is skipped.
        XGPushClickedResult click = XGPushManager.onActivityStarted(this);
        if (null != click) {
            String customContent = click.getCustomContent();
            if (!TextUtils.isEmpty(customContent)) {
                try {
                    JSONObject object = new JSONObject(customContent);
                    // optString gives an empty string for a missing key, so a payload without an
                    // address leaves url empty. That skips the reload and also disables sharing.
                    url = object.optString("key_web_url");
                    img_url = object.optString("key_web_img");
                    if (!TextUtils.isEmpty(url)) {
                        onStartLoadUrl();
                    }
                } catch (JSONException e) {
                    LogUtil.e("yi", "", e);
                }
            }
            LogUtil.e("yi", "onResume >> XGPushClickedResult : " + click);
        }

        // Starts the analytics page that onPause ends, using the same order of checks.
        if (!TextUtils.isEmpty(webType)) {
            if (webType.equals(AppConstants.PrefKeys.FREE_QUOTE_WEB_TYPE)) {
                MobclickAgent.onPageStart("MianFeiBaoJia");
            } else if (webType.equals(AppConstants.PrefKeys.SHEJI_WEB_TYPE)) {
                MobclickAgent.onPageStart("ZhaoSheJishi");
            } else if (webType.equals(AppConstants.PrefKeys.FIND_677_WEB_TYPE)) {
                MobclickAgent.onPageStart("Find_677");
            } else if (webType.equals(AppConstants.PrefKeys.FIND_377_WEB_TYPE)) {
                MobclickAgent.onPageStart("Find_377");
            } else if (webType.equals("JiaoDianTu2_677")) {
                MobclickAgent.onPageStart("JiaoDianTu2_677");
            } else if ("697".equals(maidian)) {
                MobclickAgent.onPageStart("697");
                MobclickAgent.onEvent(this, "697");
            } else if ("797".equals(maidian)) {
                MobclickAgent.onEvent(this, "797");
                MobclickAgent.onPageStart("797");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the stored community name, which a personal booking prefers over the channelKey
        // extra.
        PreferenceHelper.getInstance().removeValue("key_community_name");
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_act_web_finish:
            case R.id.btn_act_web_back:
                // Both the finish and back buttons share this path.
                if (parameterType == 100) {
                    // 回退到历史记录的最早一页，已在最早一页时关闭界面
                    int step = -1;
                    while (mWebView.canGoBackOrForward(step))
                        step--;
                    if (++step >= 0) {
                        finish();
                    } else
                        mWebView.goBackOrForward(step);
                } else finish();
                break;
            case R.id.detail_share:
                // With no URL there is nothing to share, and the tap does nothing.
                if (!TextUtils.isEmpty(url)) {
                    StringBuilder builder = new StringBuilder(url);
                    // Picks the separator from whether a query already exists; for example
                    // "page?id=3" becomes "page?id=3&model=android", and "page" becomes
                    // "page?model=android".
                    if (url.contains("?")) {
                        builder.append("&model=android");
                    } else builder.append("?model=android");
                    ShareBean content = new ShareBean();
                    content.title = title;
                    content.text = content.title;
                    content.description = title;
                    content.imageUrl = img_url;
                    content.targetUrl = builder.toString();
                    // The share adds the parameter to the copy in builder; url itself stays
                    // unchanged.
                    shareLink(content);
                }
                break;
            case R.id.tv_act_web_back:
                mWebView.goBack();
                break;
            case R.id.tv_act_web_forword:
                mWebView.goForward();
                break;
            case R.id.tv_act_web_refresh:
                mWebView.reload();
                break;
            case R.id.yuyue_lib:
                baoming();
                break;
            case R.id.zixun_web:
                // 初始化客服用户
                com.cyvelix.init.MobileUser kfUser = new com.cyvelix.init.MobileUser();
                kfUser.mobile = PrefsHelper.getInstance(this).getString("key_user_mobile", "");
                if (TextUtils.isEmpty(kfUser.mobile)) {
                    kfUser.name = PrefsHelper.getInstance(this).getString("key_user_name", "");
                }
                // The chat opens only from the success callback; a failure is just logged, so the
                // user sees nothing.
                com.valvavia.cyvelix.KfUserSetup.setUp(this, kfUser, new com.cyvelix.callback.KfCallback() {
                    @Override
                    public void onSuccess(String message) {
                        LogUtil.e("yi", "initKFUser onSuccess " + message);
                        com.cyvelix.init.Navigator.INSTANCE.openChat(WebActivity.this);
                    }

                    @Override
                    public void onFailure(String message) {
                        LogUtil.e("yi", "initKFUser onFailure " + message);
                    }
                });

                break;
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
        if (!TextUtils.isEmpty(url)) {
            loadWebUrl(url);
        }
    }

    @Override
    protected void initViewStub() {
        mLoadingViewStub = (ViewStub) findViewById(R.id.loading_view_stub);
        mNoNetStub = (ViewStub) findViewById(R.id.no_net_stub);
        mNoDateStub = (ViewStub) findViewById(R.id.no_data_stub);
    }

    private void baoming() {
        // The event is counted before the login check, so taps by logged-out users are counted
        // too.
        MobclickAgent.onEvent(getApplicationContext(), "WoYaoYuYue");
        // Logged-out users are sent to the login screen and no booking is made; they must tap
        // again after logging in.
        if (!GalaxyAppliaction.getInstance().isLogin()) {
            Intent intent = new Intent();
            intent.setClass(WebActivity.this, LoginActivity.class);
            startActivity(intent);
        } else {
            final Dialog confirmDialog = DialogUtil.showDialogWithStyle(WebActivity.this, R.layout
                    .dialog_feed_detail_activiyt_sign_confirm, R.style.selectorDialog);

            TextView dialogTitle = (TextView) confirmDialog.findViewById(R.id.dialog_title);
            // Clears the dialog title so only the message text shows.
            dialogTitle.setText("");
            TextView dialogMsg = (TextView) confirmDialog.findViewById(R.id.dialog_msg);
            dialogMsg.setText(R.string.join_yiqi_aciton);
            View dialogCancel = confirmDialog.findViewById(R.id.dialog_cancel);
            dialogCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            View dialogConfirm = confirmDialog.findViewById(R.id.dialog_confirm);
            dialogConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();

                    // Values from an earlier booking form take priority; the account name and
                    // mobile fill only the gaps.
                    String name = PreferenceHelper.getInstance().getString("pre_order_user_name", null);
                    String mobile = PreferenceHelper.getInstance().getString("pre_order_phone_num", null);
                    String oldName = PreferenceHelper.getInstance().getString("key_user_name", null);
                    String oldMobile = PreferenceHelper.getInstance().getString("key_user_mobile", null);

                    // 没有预约记录时使用账号信息
                    if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(oldName))
                        name = oldName;
                    // The account mobile is taken only when it passes the mobile-number check, so
                    // an invalid one never gets prefilled.
                    if (TextUtils.isEmpty(mobile) &&
                            (!TextUtils.isEmpty(oldMobile) && StringUtils.isMobileNumber(oldMobile)))
                        mobile = oldMobile;

                    // With both values known and a valid mobile the request is posted without
                    // asking; otherwise the form opens prefilled with whatever was found.
                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(mobile) && StringUtils.isMobileNumber(mobile)) {
                        // Code 2065 marks a booking request; onEvent ignores replies with any
                        // other code.
                        ParamsResult param = new ParamsResult();
                        param.code = 2065;
                        HashMap<String, String> params = new HashMap<>();
                        params.put("name", name);
                        params.put("mobile", mobile);
                        params.put("channelFirst", "App");
                        // Any other type sends neither channelSecond nor channelKey.
                        if (TextUtils.equals(type, "package")) {
                            params.put("channelSecond", "整装套餐首页");
                        } else if (TextUtils.equals(type, "personal")) {
                            params.put("channelSecond", "个人主页");
                            // The stored community name, if any, overrides the extra and is
                            // written back into the field, so later bookings on this screen reuse
                            // it.
                            channelKey = PreferenceHelper.getInstance().getString("key_community_name", channelKey);
                            params.put("channelKey", channelKey);
                        }
                        params.put("cityName", GalaxyAppliaction.getInstance().getSelectedCityName());

                        param.params = params;
                        EventBus.getDefault().post(param);
                    } else {

                        // Reached when the name or a valid mobile is missing; the form opens
                        // prefilled with whatever was found.
                        final Dialog dialog = DialogUtil.showDialogWithStyle(WebActivity.this, R.layout.dialog_free_apply, R.style.selectorDialog);


                        final EditText nameView = (EditText) dialog.findViewById(R.id.free_dialog_name);
                        final EditText phoneView = (EditText) dialog.findViewById(R.id.free_dialog_phone);
                        if (!TextUtils.isEmpty(name))
                            nameView.setText(name);
                        if (!TextUtils.isEmpty(mobile))
                            phoneView.setText(mobile);

                        TextView free_apply = (TextView) dialog.findViewById(R.id.free_apply);
                        free_apply.setText("我要预约");

                        free_apply.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String nameValue = nameView.getText().toString();
                                String phoneValue = phoneView.getText().toString();
                                // Both entries are saved before they are checked, so even rejected
                                // input prefills the next attempt.
                                PreferenceHelper.getInstance().putValue(
                                    "pre_order_user_name",
                                    nameValue);
                                PreferenceHelper.getInstance().putValue(
                                    "pre_order_phone_num",
                                    phoneValue);
                                LogUtil.e("yi", "phoneValue : " + phoneValue + " ; nameValue : " + nameValue);
                                // The form stays open on a validation error; only the toast
                                // explains it.
                                if (TextUtils.isEmpty(nameValue)) {
                                    ToastUtil.show(WebActivity.this, "姓名不能为空");
                                    return;
                                }
                                if (!StringUtils.isMobileNumber(phoneValue)) {
                                    ToastUtil.show(WebActivity.this, "手机号码不正确");
                                    return;
                                }

                                ParamsResult param = new ParamsResult();
                                param.code = 2065;

                                HashMap<String, String> params = new HashMap<>();
                                params.put("name", nameValue);
                                params.put("mobile", phoneValue);
                                params.put("channelFirst", "App");
                                if (TextUtils.equals(type, "package")) {
                                    params.put("channelSecond", "整装套餐首页");
                                } else if (TextUtils.equals(type, "personal")) {
                                    params.put("channelSecond", "个人主页");
                                    channelKey = PreferenceHelper.getInstance().getString("key_community_name", channelKey);
                                    params.put("channelKey", channelKey);
                                }
                                params.put("cityName", GalaxyAppliaction.getInstance().getSelectedCityName());

                                param.params = params;
                                // The dialog closes only after both checks pass, just before the
                                // request goes out.
                                dialog.dismiss();
                                EventBus.getDefault().post(param);
                            }
                        });

                        TextView tilte = (TextView) dialog.findViewById(R.id.free_dialog_title);
                        tilte.setText("请填写报名信息");
                    }
                }
            });
        }


    }

    /**
     * Handles only booking replies (code 2065). Status 0 means success and 5 means already booked;
     * any other status shows the message sent by the server.
     */
    @Subscribe
    public void onEvent(Response2 event) {
        if (null != event && event.code == 2065) {
            // Hides the inherited loading view for booking replies.
            hideLoadingView();
            if (event.status == 0) {
                ToastUtil.show(this, "报名成功!");
            } else if (event.status == 5) {
                ToastUtil.show(this, "您已经报过名了，稍后会有工作人员与您联系！");
            } else {
                ToastUtil.show(this, event.message);
            }
        }
    }
}
