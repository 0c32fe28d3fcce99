/*
 * Shows a web page inside BaseWebViewActivity. It reads the URL, web type, title and tracking
 * extras from the launching intent, then shows or hides the toolbar and bottom bars according to
 * the web type. It handles back, forward, refresh, share, customer-service chat and sign-up
 * clicks. A confirmed sign-up posts a ParamsResult with code 2065 on the default EventBus, and the
 * matching Response2 returns through onEvent, which shows a toast. onResume may swap in a URL from
 * a push-notification click, and onPause/onResume pick analytics page names from webType or
 * maidian. The activity registers with EventBus in onCreateWebView and unregisters in onDestroy.
 */
package com.lanlatra.galaxy.web;

import android.app.Dialog;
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
import com.lanlatra.galaxy.common.base.activity.BaseWebViewActivity;
import com.lanlatra.galaxy.common.AppConstants;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.api.event.Response2;
import com.lanlatra.lib.common.constant.ExtraKeys;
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

public class WebActivity1 extends BaseWebViewActivity implements View.OnClickListener {

    @Override
    protected void initIntentParam() {
        // A missing extra leaves url null, and onStartLoadUrl then loads nothing.
        url = getIntent().getStringExtra("key_web_url");
        webType=getIntent().getStringExtra(AppConstants.WEB_TYPE_KEY);
        // Defaults to -1 when the extra is absent. Only the value 100 changes how the back and
        // finish buttons behave in onClick.
        parameterType=getIntent().getIntExtra(ExtraKeys.EXTRA_PARAMETER_TYPE,-1);
        img_url = getIntent().getStringExtra("key_web_img");
        title=getIntent().getStringExtra("key_web_title");
        type=getIntent().getStringExtra("type");
        maidian=getIntent().getStringExtra("maidian");
        channelKey=getIntent().getStringExtra("channelKey");
        LogUtil.error("yi", "initIntentParam >> url : " + url + " ;  webType : " + webType +" ; img_url : "+img_url);
    }

    private int parameterType;

    private String webType;
    private String  img_url;
    /**
     * Also replaced in onResume from a push payload, so share and reload use whichever URL was set
     * last.
     */
    String url;


    private RelativeLayout mBottomLayout;
    private RelativeLayout mBottomLayout2;

    private TextView mActionFinihsh;
    private TextView mActionWebBack;
    private TextView mActionWebForword;
    private TextView mActionRefresh;
    private ProgressBar progressBar;
    private DrawableCenterTextView mShareView;

    private TextView mTitleView;
    private DrawableCenterTextView mYuYueView;
    private DrawableCenterTextView mYuYueView1;
    private Button mActBack;

    private LinearLayout mYuYueLayout;
    private DrawableCenterTextView mZiXunView;

    @Override
    protected WebView onCreateWebView() {
        // The layout must be set before any findViewById below. The EventBus registration here is
        // undone in onDestroy, and it lets onEvent receive sign-up responses.
        setContentView(R.layout.act_web_layout);

        EventBus.getDefault().register(this);
        mActBack = (Button) findViewById(R.id.btn_act_web_back);
        mActBack.setOnClickListener(this);
        mActionFinihsh = (TextView) findViewById(R.id.tv_act_web_finish);
        mActionFinihsh.setOnClickListener(this);

        mShareView=(DrawableCenterTextView) findViewById(R.id.detail_share);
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
        mWebView = (WebView) findViewById(R.id.web_detail);
        mTitleView = (TextView) findViewById(R.id.tv_act_fengshui_title);
        mYuYueView = (DrawableCenterTextView) findViewById(R.id.yuyue_lib);

        mYuYueView1 = (DrawableCenterTextView) findViewById(R.id.tv_bao_ming);
        // Both sign-up buttons start disabled. onTitle enables them only once the header holds a
        // non-empty title.
        mYuYueView.setEnabled(false);
        mYuYueView1.setEnabled(false);

        mYuYueView1.setText("立即报名");

        mYuYueView.setOnClickListener(this);
        mYuYueView1.setOnClickListener(this);
        mZiXunView = (DrawableCenterTextView) findViewById(R.id.zixun_web);
        mZiXunView.setOnClickListener(this);
        mZiXunView.setVisibility(View.GONE);
        mYuYueLayout = (LinearLayout) findViewById(R.id.yuyue_layout);

        // Reads the same extra as initIntentParam, so the branch below works even if that method
        // has not run yet.
        webType=getIntent().getStringExtra(AppConstants.WEB_TYPE_KEY);

        // Sign-up type hides finish, share, the bottom bar and the booking row, and shows the
        // sign-up layout. Title-only hides the same controls but shows no sign-up layout. Any
        // other type hides only the booking view and row, so share, finish and the bottom bar stay
        // visible. The intent title is shown at once and may later be replaced by onTitle.
        if(!TextUtils.isEmpty(webType)&&webType.equals(ExtraKeys.EXTRA_WEB_TYPE_SIGN_UP)){
            mActionFinihsh.setVisibility(View.GONE);
            mShareView.setVisibility(View.GONE);
            mBottomLayout2.setVisibility(View.GONE);
            mYuYueLayout.setVisibility(View.GONE);
            findViewById(R.id.bao_ming_layout).setVisibility(View.VISIBLE);
            title=getIntent().getStringExtra("key_web_title");
            mTitleView.setText(title);
        }else if (TextUtils.equals(webType,ExtraKeys.EXTRA_WEB_TYPE_TITLE_ONLY)){
            mActionFinihsh.setVisibility(View.GONE);
            mShareView.setVisibility(View.GONE);
            mBottomLayout2.setVisibility(View.GONE);
            mYuYueView.setVisibility(View.GONE);
            mYuYueLayout.setVisibility(View.GONE);

            title=getIntent().getStringExtra("key_web_title");
            mTitleView.setText(title);
        }else {
            mYuYueView.setVisibility(View.GONE);
            mYuYueLayout.setVisibility(View.GONE);
        }
        return mWebView;
    }

    private String title;
    private String type;
    private String maidian;

    private String channelKey;
    @Override
    protected void onTitle(String title) {
        super.onTitle(title);
        // The page title overwrites any intent title. The enable check reads the resulting header
        // text, so a page that reports an empty title disables the sign-up buttons again.
        mTitleView.setText(title);

        mYuYueView.setEnabled(!TextUtils.isEmpty(mTitleView.getText().toString()));
        mYuYueView1.setEnabled(!TextUtils.isEmpty(mTitleView.getText().toString()));

    }

    @Override
    protected void onWebViewProgressChanged(WebView view, int newProgress) {
        // At 100 the bar becomes INVISIBLE, which keeps its layout space. Any lower value makes it
        // visible again and updates the bar, so a new page load restarts the indicator.
        if (newProgress == 100) {
            progressBar.setVisibility(View.INVISIBLE);
        } else {
            if (progressBar.getVisibility() == View.INVISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(newProgress);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The first matching webType picks the analytics page name. The maidian checks run only
        // when webType is non-empty and matches none of the named types. For example, webType
        // "other" with maidian "697" ends page "697", while a null webType ends no page even if
        // maidian is set.
        if (!TextUtils.isEmpty(webType)) {
            if (webType.equals(AppConstants.WEB_TYPE_FREE_QUOTE)) {
                MobclickAgent.onPageEnd("MianFeiBaoJia");
            } else if (webType.equals(AppConstants.WEB_TYPE_DESIGNER_SEARCH)) {
                MobclickAgent.onPageEnd("ZhaoSheJishi");
            }else if (webType.equals(AppConstants.WEB_TYPE_FIND_677)) {
                MobclickAgent.onPageEnd("Find_677");
            }
            else if (webType.equals(AppConstants.WEB_TYPE_FIND_377)) {
                MobclickAgent.onPageEnd("Find_377");
            }
            else if (webType.equals("JiaoDianTu2_677")) {
                MobclickAgent.onPageEnd("JiaoDianTu2_677");
            }
            else if ("697".equals(maidian)) {
                MobclickAgent.onPageEnd("697");
            }else if ("797".equals(maidian)) {
                MobclickAgent.onPageEnd("797");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returns a result when the activity was opened from a notification. Its custom content is
        // parsed as JSON, and its key_web_url and key_web_img replace url and img_url. optString
        // gives an empty string for a missing key, so an absent URL clears url and skips the
        // reload.
        XGPushClickedResult click = XGPushManager.onActivityStarted(this);
        if (click != null) {
            String result = click.getCustomContent();
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject  obj=new JSONObject(result);
                    url = obj.optString("key_web_url");
                    img_url = obj.optString("key_web_img");

                    if (!TextUtils.isEmpty(url)) {
                        onStartLoadUrl();
                    }

                } catch (JSONException e) {
                    LogUtil.error("yi", "", e);
                }
            }
            // Runs even when the custom content is empty or fails to parse.
            LogUtil.error("yi", "onResume >> XGPushClickedResult : " + click);
        }

        // Mirrors the selection in onPause so that page start and end names match. The 697 and 797
        // branches also count an event on every resume.
        if (!TextUtils.isEmpty(webType)) {
            if (webType.equals(AppConstants.WEB_TYPE_FREE_QUOTE)) {
                MobclickAgent.onPageStart("MianFeiBaoJia");
            } else if (webType.equals(AppConstants.WEB_TYPE_DESIGNER_SEARCH)) {
                MobclickAgent.onPageStart("ZhaoSheJishi");
            }
            else if (webType.equals(AppConstants.WEB_TYPE_FIND_677)) {
                MobclickAgent.onPageStart("Find_677");
            }
            else if (webType.equals(AppConstants.WEB_TYPE_FIND_377)) {
                MobclickAgent.onPageStart("Find_377");
            }

            else if (webType.equals("JiaoDianTu2_677")) {
                MobclickAgent.onPageStart("JiaoDianTu2_677");
            }
            else if ("697".equals(maidian)) {
                MobclickAgent.onPageStart("697");
                MobclickAgent.onEvent(this,"697");
            }else if ("797".equals(maidian)) {
                MobclickAgent.onEvent(this,"797");
                MobclickAgent.onPageStart("797");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the stored community name that baoming reads as channelKey for the "personal"
        // type, so it does not leak into a later screen.
        PreferenceHelper.getInstance().removeValue("key_community_name");
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_act_web_back:
                mWebView.goBack();
                break;
            case R.id.tv_act_web_forword:
                mWebView.goForward();
                break;
            case R.id.tv_act_web_refresh:
                mWebView.reload();
                break;
            case R.id.btn_act_web_back:
            case R.id.tv_act_web_finish:
                // The history walk applies only to parameterType 100. Every other value closes the
                // activity directly.
                if(parameterType==100) {
                    // Jump back to the first history entry, or finish when there is none
                    int loc = -1;
                    // Trace: with two earlier entries, offsets -1 and -2 succeed and -3 fails, so
                    // loc ends at -3. The increment makes it -2, and goBackOrForward(-2) reaches
                    // the first entry. With no earlier entry, -1 fails and loc becomes 0, so the
                    // activity finishes.
                    while (mWebView.canGoBackOrForward(loc))
                        loc--;
                    ++loc;

                    if (loc >= 0) {
                        finish();
                        break;
                    }
                    mWebView.goBackOrForward(loc);
                }else
                    finish();
                break;

            case R.id.yuyue_lib:
            case R.id.tv_bao_ming:
                baoming();
                break;

            case R.id.detail_share:
                // Adds model=android with the separator that fits the URL: "a?b=1" becomes
                // "a?b=1&model=android", and "a" becomes "a?model=android". Nothing is shared
                // while url is empty.
                if (!TextUtils.isEmpty(url)) {
                    StringBuilder builder = new StringBuilder(url);
                    if (url.contains("?")) {
                        builder.append("&model=android");
                    } else {
                        builder.append("?model=android");
                    }

                    ShareBean shareBean = new ShareBean();
                    shareBean.title = title;
                    // The page title is used as the title, the description and the circle title.
                    shareBean.description = shareBean.title;
                    shareBean.circleTitle = title;
                    shareBean.imageUrl = img_url ;

                    shareBean.targetUrl = builder.toString();
                    shareLink(shareBean);
                }
                break;
            case R.id.zixun_web:


                // Builds the chat user from the stored mobile number. The stored name is set only
                // when no mobile is saved. A successful setup opens the chat screen, and a failure
                // is only logged.
                com.cyvelix.init.MobileUser kfuser = new com.cyvelix.init.MobileUser();

                kfuser.mobile = PrefsHelper.getInstance(this).getString("key_user_mobile", "");

                if (TextUtils.isEmpty(kfuser.mobile)) {
                    kfuser.name = PrefsHelper.getInstance(this).getString("key_user_name", "");
                }

                com.valvavia.cyvelix.KfUserSetup.setUp(this, kfuser, new com.cyvelix.callback.KfCallback() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtil.error("yi", "initKFUser onSuccess " + result);
                        com.cyvelix.init.Navigator.INSTANCE.openChat(WebActivity1.this);
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        LogUtil.error("yi", "initKFUser onFailure " + errorMsg);
                    }
                });
                break;
        }
    }

    @Override
    protected void showToast(String msg) {
        ToastUtil.showToast(this, msg);
    }

    @Override
    protected boolean isNetworkAvabile() {
        return ConnectivityUtils.isConnected(this);
    }

    @Override
    protected void onStartLoadUrl() {
        // Does nothing for an empty url, which covers both a missing intent extra and an empty
        // push URL.
        if (!TextUtils.isEmpty(url))
            loadWebUrl(url);
    }

    @Override
    protected void initViewStub() {
        // Supplies the base class with the stubs for its loading, no-network and no-data views,
        // which it inflates when needed.
        mLoadingViewStub = (ViewStub) findViewById(R.id.loading_view_stub);
        mNoNetStub = (ViewStub) findViewById(R.id.no_net_stub);
        mNoDateStub = (ViewStub) findViewById(R.id.no_data_stub);
    }

    /**
     * Asks for confirmation first. On confirm, it posts the sign-up request directly if a name and
     * a valid phone are known, or else shows a phone form.
     */
    private void baoming(){
        final Dialog dialog = DialogUtil.showDialogWithStyle(this, R.layout.dialog_feed_detail_activiyt_sign_confirm, R.style.selectorDialog);

        ((TextView) dialog.findViewById(R.id.dialog_title)).setText("");
        ((TextView) dialog.findViewById(R.id.dialog_msg)).setText(R.string.join_yiqi_aciton);
        dialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Values saved from an earlier pre-order take priority. Null defaults let the
                // fallback checks below treat them as missing.
                String phone = PreferenceHelper.getInstance().getString2("pre_order_phone_num", null);
                String name = PreferenceHelper.getInstance().getString2("pre_order_user_name", null);


                String phone_login = PreferenceHelper.getInstance().getString2("key_user_mobile", null);
                String name_login = PreferenceHelper.getInstance().getString2("key_user_name", null);

                // Fall back to the logged-in user's data when no pre-order data was saved
                if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(name_login)) {
                    name = name_login;
                }
                // The login phone replaces a missing pre-order phone only when it passes isMobile.
                // An invalid login number leaves phone empty and leads to the form.
                if (TextUtils.isEmpty(phone) && !TextUtils.isEmpty(phone_login)) {
                    if (StringUtils.isMobile(phone_login)) {
                        phone = phone_login;
                    }
                }

                // With both name and a valid phone known, the request is posted without asking the
                // user. Otherwise a form asks for the phone number.
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(phone) && StringUtils.isMobile(phone)) {
                    ParamsResult params = new ParamsResult();
                    // Code 2065 is the value onEvent filters on, so the toast matches this
                    // request.
                    params.code = 2065;
                    HashMap<String, String> args = new HashMap<>();
                    args.put("name", name);
                    args.put("mobile", phone);
                    args.put("channelFirst","App");
                    // Channel fields depend on type. "package" and "personal" keep channelFirst
                    // "App". "test" overrides channelFirst with "android" and uses the current
                    // header text as channelKey. Any other type sends only channelFirst "App",
                    // plus cityName, which is always added.
                    if(TextUtils.equals(type,"package")) {
                        args.put("channelSecond","整装套餐首页");
                    }else if (TextUtils.equals(type,"personal")){
                        args.put("channelSecond","个人主页");
                        // A stored community name replaces the intent channelKey when one exists.
                        // The result is written back to the field, so later posts reuse it.
                        channelKey=  PreferenceHelper.getInstance().getString2("key_community_name", channelKey);
                        args.put("channelKey",channelKey);
                    } else if (TextUtils.equals(type,"test")){
                        args.put("channelFirst","android");
                        args.put("channelSecond","活动");
                        args.put("channelKey",mTitleView.getText().toString());
                    }
                    args.put("cityName", GalaxyAppliaction.getInstance().getSelectedCityName());

                    params.params = args;
                    EventBus.getDefault().post(params);
                } else {
                    // The name field is hidden, so the user enters only a phone number. A known
                    // phone is prefilled, and a known name is set on the hidden field but never
                    // sent.
                    final Dialog dialog1 = DialogUtil.showDialogWithStyle(WebActivity1.this, R.layout.dialog_free_apply, R.style.selectorDialog);
                    EditText nameView = (EditText) dialog1.findViewById(R.id.free_dialog_name);
                    nameView.setVisibility(View.GONE);
                    final EditText mobileView = (EditText) dialog1.findViewById(R.id.free_dialog_phone);
                    if (!TextUtils.isEmpty(name)) {
                        nameView.setText(name);
                    }
                    if (!TextUtils.isEmpty(phone)) {
                        mobileView.setText(phone);
                    }
                    TextView freeApply = (TextView) dialog1.findViewById(R.id.free_apply);
                    freeApply.setText("立即报名");
                    freeApply.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The form closes before validation, so an invalid number shows a
                            // toast and the user must start the sign-up again.
                            dialog1.dismiss();
                            String mobile = mobileView.getText().toString();

                            if (!StringUtils.isMobile(mobile)) {
                                ToastUtil.showToast(WebActivity1.this, "手机号码不正确");
                            } else {
                                ParamsResult params = new ParamsResult();
                                params.code = 2065;
                                HashMap<String, String> args = new HashMap<>();
                                // The form posts a fixed anonymous name instead of any name found
                                // in preferences. Channel fields follow the same rules as the
                                // direct post above.
                                args.put("name","匿名");
                                args.put("mobile", mobile);
                                args.put("channelFirst","App");
                                if(TextUtils.equals(type,"package")) {
                                    args.put("channelSecond","整装套餐首页");
                                }else if (TextUtils.equals(type,"personal")){
                                    args.put("channelSecond","个人主页");
                                    channelKey=  PreferenceHelper.getInstance().getString2("key_community_name", channelKey);
                                    args.put("channelKey",channelKey);
                                }else if (TextUtils.equals(type,"test")){
                                    args.put("channelFirst","android");
                                    args.put("channelSecond","活动");
                                    args.put("channelKey",mTitleView.getText().toString());
                                }
                                args.put("cityName", GalaxyAppliaction.getInstance().getSelectedCityName());
                                params.params = args;
                                EventBus.getDefault().post(params);
                            }
                        }
                    });

                    ((TextView) dialog1.findViewById(R.id.free_dialog_title)).setText("请填写报名信息");
                }
            }
        });
    }

    @Subscribe
    public void onEvent(Response2 response) {
        // Responses with any other code are ignored. For 2065, the loading view is hidden and the
        // status picks the toast: 0 means success, 5 means already signed up, and any other status
        // shows the server's message.
        if (response != null) {
            if (response.code == 2065) {
                hideLoadingView();
                if (response.status == 0) {
                    ToastUtil.showToast(this, "报名成功!");
                } else if(response.status==5) {
                    ToastUtil.showToast(this, "您已经报过名了，稍后会有工作人员与您联系！");
                }else {
                    ToastUtil.showToast(this,response.message);
                }
            }
        }
    }
}
