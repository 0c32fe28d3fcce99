/*
 * Shows a city's group-purchase event page in a WebView and lets the user sign up, call a hotline,
 * share the page link or switch cities. Network work goes through a bound messenger service.
 * loadInfo sends message 233 with the city's parameters, MessageHandler receives the reply, and
 * handleDetailResponse stores the event id and URL and hands the URL to loadWebUrl. Sign-up first
 * sends 250 to fetch the user's info; handleSignUpResponse then sends 208 with a phone number, or
 * opens SetPhoneActivity, whose result in onActivityResult sends 208. Loading, no-network and
 * no-data views come from stubs that are inflated on first use and then only toggled.
 */
package com.lanlatra.galaxy.home.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlatra.decoration.lib.share.ShareBean;
import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.activity.BaseActivity;
import com.lanlatra.galaxy.common.bean.Params;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.common.util.AgentUtils;
import com.lanlatra.galaxy.common.util.ApiParams;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.galaxy.common.view.DrawableCenterTextView;
import com.lanlatra.galaxy.home.adapter.NearbyCityAdapter;
import com.lanlatra.galaxy.login.activity.BindMobileActivity;
import com.lanlatra.galaxy.login.activity.LoginActivity;
import com.lanlatra.galaxy.picture.activity.SetPhoneActivity;
import com.lanlatra.galaxy.web.WebJS;
import com.lanlatra.lib.log.LogUtil;
import com.amap.api.location.AMapLocationClient;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeGroupPurchaseActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    public static final String CLASS_NAME = HomeGroupPurchaseActivity.class.getCanonicalName();
    /**
     * The same array is passed to the connection on bind and to doUnbindService on destroy, so
     * registration and unregistration cover the same message types.
     */
    private static final int[] bindMessageTypes = new int[] { 105, 233, 208, 250 };
    private ServiceConnection serviceConnection = new MessengerServiceConnection(CLASS_NAME, bindMessageTypes);
    /**
     * Created in onCreate before the messenger, so service replies always have a target.
     */
    private MessageHandler handler;

    private String shareContent;

    /**
     * Set only by handleDetailResponse. It is read by loadWebUrl, by the share button, and by the
     * WebView client to decide which links stay inside the page.
     */
    public String detailUrl;

    private boolean hasLoadedOnce;
    private float posX;
    private float posY;

    /**
     * Records which request the no-network refresh button should retry: true retries loadWebUrl,
     * false retries loadInfo.
     */
    private boolean loadingWebPage;

    private View loadingView;
    private ViewStub loadingViewStub;
    private ViewStub noNetStub;
    private View noNetView;
    private View noDataView;
    private ViewStub noDataStub;
    private TextView emptyText;
    private DrawableCenterTextView baomingButton;
    private DrawableCenterTextView linkManButton;
    private DrawableCenterTextView shareButton;
    private TextView headerTitleView;

    private ProgressBar loadingProgressBar;
    private DrawableCenterTextView refreshButton;
    private ProgressBar webProgressBar;

    private String currentCity;
    private PopupWindow cityPopup;
    private View cityPopupView;
    private ListView cityListView;
    NearbyCityAdapter cityAdapter;

    private WebView detailWebView;

    private String userName;
    private String mobile;
    private String community;
    /**
     * Event id taken from the detail response and sent back with every sign-up save.
     */
    private String activityId;
    private String defaultCity;
    /**
     * Numeric city sent with the detail request and, as a string, with sign-up saves.
     */
    private int cityId;
    private int pageIndex;

    private static final int REQUEST_SET_PHONE = 1;

    private AMapLocationClient locationClient = null;
    private boolean locationStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_purchase);
        defaultCity = getString(R.string.city_beijing);
        // Both city fields must be set before initViews, because initViews writes currentCity into
        // the header.
        cityId = GalaxyAppliaction.getInstance().getSelectedCityId();
        currentCity = GalaxyAppliaction.getInstance().getSelectedCityName();
        initViews();

        // The messenger wraps the handler, so replies for the bound message types arrive in
        // MessageHandler on the main thread.
        this.handler = new MessageHandler(this);
        this.mMessenger = new Messenger(handler);
        doBindService(serviceConnection);

    }

    @Override
    public void onResume() {
        // Page tracking start; onPause ends the same page name so the pair brackets the visible
        // time.
        MobclickAgent.onPageStart("TuanGouHui"); // 统计页面
        super.onResume();

    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("TuanGouHui");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unbinds with the same name and types used for binding, before the superclass tears the
        // activity down.
        doUnbindService(serviceConnection, CLASS_NAME, bindMessageTypes);
        super.onDestroy();
        // Location is stopped only when it was marked started and a client exists.
        if (locationStarted && locationClient != null) {
            locationClient.stopLocation();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the SetPhoneActivity launch from handleSignUpResponse. Result 18 carries
        // the entered phone, which is saved with the userName, community and activityId kept from
        // the user-info reply. The loading view stays up until the 208 reply hides it.
        if (requestCode == REQUEST_SET_PHONE && resultCode == 18) {
            String phone = data.getStringExtra("key_weixin_phoneNum");
            Bundle b = new Bundle();
            b.putString("key_params",
                    ApiParams.toQueryString(ApiParams.buildSignupSave(userName, phone, cityId + "", activityId, community)));
            sendMessage(208, b);
            showLoading();
        } else if (requestCode == 2 && resultCode == 19) {
            signUp();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btn_act_group_purchase_baoming:
            onSignUpClick();
            break;
        case R.id.btn_act_group_purchase_link_man:
            // 打电话
            String hotline = PreferenceHelper.getInstance().getString2("key_hot_line", "4000000000");
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + hotline)));
            break;

        case R.id.btn_act_group_purchase_share:
            // 分享到
            if (!TextUtils.isEmpty(detailUrl)) {

                StringBuilder sb = new StringBuilder(detailUrl);
                // Keeps the query string valid. For example, "a/b" becomes "a/b?model=android",
                // and "a/b?x=1" becomes "a/b?x=1&model=android".
                if (detailUrl.contains("?")) {
                    sb.append("&model=android");
                } else {
                    sb.append("?model=android");
                }
                ShareBean shareBean = new ShareBean();
                shareBean.text = shareContent;
                shareBean.title = "分享一个连接" + getString(R.string.lib_share_from_common);
                shareBean.description = shareBean.title;
                shareBean.circleTitle = shareBean.title;
                shareBean.targetUrl = sb.toString();
                shareLink(shareBean);
            }
            break;

        case R.id.header_right_textview:
            // 切换城市
            if (!cityPopup.isShowing()) {

                cityPopup.showAsDropDown(mHeader, 0, 0);
                // 箭头图标和文字变绿
                mHeadRightView.setTextColor(Color.parseColor("#00a051"));
                Drawable drawable = getResources().getDrawable(R.drawable.btn_errow_press);
                /// 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mHeadRightView.setCompoundDrawables(null, null, drawable, null);
            }
            break;

        case R.id.refresh:
            // Retries whichever request last failed for lack of network, based on loadingWebPage.
            if (loadingWebPage) {
                loadWebUrl();
            } else {
                loadInfo();
            }
            break;

        case R.id.tv_act_nearby_city_gps:
            // 城市定位
            cityId = GalaxyAppliaction.getInstance().getSelectedCityId();
            currentCity = GalaxyAppliaction.getInstance().getSelectedCityName();
            loadInfo();
            
            if (cityPopup.isShowing()) {
                cityPopup.dismiss();
            }
            mHeadRightView.setText(currentCity);
            
            break;

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
        case R.id.lv_pop_city:
            // 选择城市
            String cityName = cityAdapter.getCity(position).cityName;
            cityId = cityAdapter.getCity(position).cityId;
            loadInfo();
            mHeadRightView.setText(cityName);
            if (cityPopup.isShowing()) {
                cityPopup.dismiss();
            }
            break;
        }
    }

    private void initViews() {

        initHeaderLayout("", getString(R.string.group_purchase), "");

        loadingViewStub = (ViewStub) findViewById(R.id.loading_view_stub);

        noNetStub = (ViewStub) findViewById(R.id.no_net_stub);
        noDataStub = (ViewStub) findViewById(R.id.no_data_stub);

        detailWebView = (WebView) findViewById(R.id.web_group_purchase_detail);
        // Links whose host matches detailUrl's host, compared case-insensitively, load in this
        // WebView. All other links, including ones with no host such as "tel:" URIs, go to an
        // external app, and a missing handler is only logged. Returning true stops the WebView
        // from loading any URL by itself.
        detailWebView.setWebViewClient(new WebViewClient() {

            // 网页内的链接在当前 WebView 中打开
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.error("yi", "initView >> shouldOverrideUrlLoading >>  url : " + url);
                Uri target = Uri.parse(url);
                String host = target.getHost();
                if (host != null && detailUrl != null && host.equalsIgnoreCase(Uri.parse(detailUrl).getHost())) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, target));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });
        WebSettings webSettings = detailWebView.getSettings();
        // JavaScript must be on for the page to reach the AppJs bridge added below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        // Pages are always fetched fresh rather than from the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(true);// 应用可以有缓存
        
        // 缩放比例适应手机屏幕
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        
        
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setUserAgentString(AgentUtils.getUserAgent());
        // Exposes a WebJS bound to this activity to page scripts under the name "AppJs".
        detailWebView.addJavascriptInterface(new WebJS(this), "AppJs");
        // 下面两句是设置：滚动条不占空间。
        detailWebView.setHorizontalScrollbarOverlay(true);
        detailWebView.setVerticalScrollbarOverlay(true);

        detailWebView.setHorizontalScrollBarEnabled(false);
        detailWebView.setVerticalScrollBarEnabled(false);

        baomingButton = (DrawableCenterTextView) findViewById(R.id.btn_act_group_purchase_baoming);
        baomingButton.setOnClickListener(this);
        linkManButton = (DrawableCenterTextView) findViewById(R.id.btn_act_group_purchase_link_man);
        linkManButton.setOnClickListener(this);
        shareButton = (DrawableCenterTextView) findViewById(R.id.btn_act_group_purchase_share);
        shareButton.setOnClickListener(this);

        // 切换城市
        mHeadRightView.setOnClickListener(this);
        // Header right view doubles as the city switcher; its clicks go to onClick.
        mHeadRightView.setText(currentCity);

    }

    /**
     * When online, hides the no-network view and asks the service for the city's event (233). When
     * offline, clears loadingWebPage so the refresh button retries this method.
     */
    public void loadInfo() {
        if (ConnectivityUtils.isNetworkAvailable(this)) {
            hideNoNet();
            Bundle b = new Bundle();
            b.putString("key_params", ApiParams.toQueryString(ApiParams.buildGrouponByCity(cityId)));
            sendMessage(233, b);
        } else {
            loadingWebPage = false;
            showNoNet();
        }
    }

    /**
     * Needs detailUrl from handleDetailResponse; an empty URL only shows a toast. When offline, it
     * sets loadingWebPage so refresh retries the page load instead of the detail request.
     */
    private void loadWebUrl() {
        if (ConnectivityUtils.isNetworkAvailable(this)) {
            hideNoNet();
            LogUtil.error("yi", "loadWebUrl >>  url : " + detailUrl);
            if (!TextUtils.isEmpty(detailUrl)) {
                // The chrome client is attached on each load and drives the page progress bar.
                webProgressBar = (ProgressBar) findViewById(R.id.pb_act_fengshui_detail);
                detailWebView.setWebChromeClient(new WebChromeClient() {

                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {

                        // At 100 the bar is hidden. Below 100 it is made visible again if hidden
                        // and shows the percentage.
                        if (newProgress == 100) {
                            webProgressBar.setVisibility(View.INVISIBLE);
                        } else {
                            if (webProgressBar.getVisibility() == View.INVISIBLE) {
                                webProgressBar.setVisibility(View.VISIBLE);
                            }
                            webProgressBar.setProgress(newProgress);
                        }
                        super.onProgressChanged(view, newProgress);
                    }
                });
                detailWebView.loadUrl(detailUrl);
            } else {
                ToastUtil.show(this, getString(R.string.fail_web_loading));
            }
        } else {
            loadingWebPage = true;
            showNoNet();
        }
    }

    private void showNoData() {
        // A ViewStub can be inflated only once, so the inflated view is kept and reused on later
        // calls.
        if (noDataView == null) {
            noDataView = noDataStub.inflate();
            if (emptyText == null) {
                emptyText = (TextView) noDataView.findViewById(R.id.empty_text);
                emptyText.setText(R.string.no_acq_data);
                // Tapping the empty message retries the detail request.
                emptyText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loadInfo();
                    }
                });
            }
        }
        noDataView.setVisibility(View.VISIBLE);

    }

    private void hideNoData() {
        if (noDataView != null && noDataView.getVisibility() == View.VISIBLE) {
            noDataView.setVisibility(View.GONE);
        }
    }

    private void showNoNet() {

        if (noNetView == null) {
            noNetView = noNetStub.inflate();
        }
        // The refresh button is looked up and wired once; its clicks reach onClick under
        // R.id.refresh.
        if (refreshButton == null) {
            refreshButton = (DrawableCenterTextView) noNetView.findViewById(R.id.refresh);
            refreshButton.setOnClickListener(this);
        }
        noNetView.setVisibility(View.VISIBLE);
    }

    private void hideNoNet() {
        if (noNetView != null && noNetView.getVisibility() == View.VISIBLE) {
            noNetView.setVisibility(View.GONE);
        }
    }

    private void showLoading() {
        // Inflated on first use, like the other stub views.
        if (loadingView == null) {
            loadingView = loadingViewStub.inflate();
        }
        if (loadingProgressBar == null) {
            loadingProgressBar = (ProgressBar) loadingView.findViewById(R.id.rotate_loading);
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        // Checking the progress bar first makes this a no-op before showLoading has ever run.
        if (loadingProgressBar != null && loadingProgressBar.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Error 0 stores the event id and URL, clears both placeholders and loads the page. Any other
     * error code, and any parse failure or missing key, shows the no-data view instead.
     */
    public void handleDetailResponse(String result) {
        // {"error":0,
        // "message":"\u6570\u636e\u53d6\u5f97\u6210\u529f",
        // "data":{"id":"2",
        // "url":"..."}}

        try {
            JSONObject root = new JSONObject(result);
            if (root.getInt("error") == 0) {
                JSONObject activitySummary = root.getJSONObject("data");
                activityId = activitySummary.getString("id");
                detailUrl = activitySummary.getString("url");

                hideNoData();
                hideNoNet();
                loadWebUrl();
            } else {
                showNoData();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showNoData();
        }

    }

    private void onSignUpClick() {
        // A user who is not logged in is sent to login with request 2; onActivityResult calls
        // signUp when login returns result 19.
        boolean logined = GalaxyAppliaction.getInstance().isLogin();
        if (logined) {
            signUp();
        } else {

            Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivityForResult(loginIntent, 2);
        }
    }

    /**
     * Shows loading, then sends 250 with the user-info query and the session code as post data.
     * The reply goes to handleSignUpResponse through MessageHandler.
     */
    public void signUp() {
        showLoading();
        Bundle b = new Bundle();
        Params params = new Params();
        String sessionCode = GalaxyAppliaction.getInstance().getSessionCode();
        params.values.putAll(ApiParams.buildSessionOnly(sessionCode));
        b.putString("key_params", ApiParams.toQueryString(ApiParams.buildUserInfo()));
        b.putParcelable("key_post_data", params);
        sendMessage(250, b);

        MobclickAgent.onEvent(this, "TuanGouhui_BaoMing"); // 统计团购会报名
    }

    /**
     * JSON errors propagate to MessageHandler, which hides loading and shows the failure toast.
     */
    public void handleSignUpResponse(String response) throws JSONException {
        // {
        // "error": 0,
        // "message": "...",
        // "data": {
        // "userName": ...,
        // "mobile": ...,
        // "idCard": "",
        // "community": ...,
        // "email": ""
        // }
        // }
        JSONObject root = new JSONObject(response);
        int error = root.getInt("error");
        // The value is unused, but a reply without a "message" key still throws here.
        root.getString("message");

        if (error == 0) {
            // 成功
            JSONObject dataObj = root.getJSONObject("data");
            userName = dataObj.getString("userName");
            mobile = dataObj.getString("mobile");
            community = dataObj.getString("community");
            // "error" is the fallback that marks no stored phone, so the equals check below is
            // true only when the preference is absent or holds that exact text.
            String weixinPhoneNum = PreferenceHelper.getInstance().getString2("key_weixin_phoneNum", "error");
            boolean isPhoneNull = weixinPhoneNum.equals("error");
            // For a Weixin login, a stored phone is used directly for the save (208). Without one,
            // loading is hidden and SetPhoneActivity is opened, and its result continues in
            // onActivityResult. Other logins save with the mobile from this reply.
            if (GalaxyAppliaction.getInstance().isWeixinLogin()) {
                if (isPhoneNull) {
                    hideLoading();
                    Intent setPhoneIntent = new Intent(HomeGroupPurchaseActivity.this, SetPhoneActivity.class);
                    startActivityForResult(setPhoneIntent, REQUEST_SET_PHONE);
                } else {

                    // 不为空,表示微信本地有存储号码,直接用该号码报名,不用提示绑定手机
                    Bundle b1 = new Bundle();
                    b1.putString("key_params", ApiParams.toQueryString(ApiParams.buildSignupSave(userName, weixinPhoneNum,
                            String.valueOf(cityId), activityId, community)));
                    sendMessage(208, b1);
                }

            } else {

                Bundle b1 = new Bundle();
                b1.putString("key_params", ApiParams.toQueryString(ApiParams.buildSignupSave(userName, mobile,
                        String.valueOf(cityId), activityId, community)));
                sendMessage(208, b1);
            }

        } else if (error == 402) {
            // 绑定手机号
            sendMessage(183, null);
            // Error 402 sends 183 to the service instead of saving, and ends the loading state.
            hideLoading();

        } else {
            hideLoading();
            ToastUtil.show(this, getString(R.string.fail_sign_up));
        }

    }

    /**
     * Static with a weak reference, so queued messages do not keep a finished activity alive;
     * messages arriving after it is collected are dropped.
     */
    private static final class MessageHandler extends Handler {

        private final WeakReference<HomeGroupPurchaseActivity> activityRef;

        public MessageHandler(HomeGroupPurchaseActivity activity) {
            activityRef = new WeakReference<HomeGroupPurchaseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HomeGroupPurchaseActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            Bundle bundle = msg.getData();
            switch (msg.what) {
            // This message starts the first detail request, since onCreate does not call loadInfo
            // itself.
            case 105:
                activity.loadInfo();
                activity.hideNoData();
                break;

            case 233:
                // 根据城市获取url
                boolean isSuc1 = bundle.getBoolean("key_status");
                String data1 = bundle.getString("key_data");
                if (isSuc1) {
                    activity.handleDetailResponse(data1);
                    LogUtil.error("yi", "content for [" + msg.what + "] " + data1);
                } else {
                    activity.showNoData();
                }
                break;

            // Only logs the response; it changes no state.
            case 234:
                boolean isSuc2 = bundle.getBoolean("key_status");
                String data2 = bundle.getString("key_data");
                if (isSuc2) {

                    LogUtil.error("yi", "content for [" + msg.what + "] " + data2);
                }
                break;
            case 250:
                // 报名前获取用户信息
                boolean isSuc3 = bundle.getBoolean("key_status");
                String data3 = bundle.getString("key_data");
                if (isSuc3) {
                    // 统计团购会报名成功
                    MobclickAgent.onEvent(activity, "TuGouHuiBaoMingSuccess");
                    try {
                        // 本地没有保存手机号:跳转输入号码
                        // 本地有保存的手机号:直接获取号码,跟userName,cityId,activityId,community一起报名
                        activity.handleSignUpResponse(data3);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        activity.hideLoading();
                        ToastUtil.show(activity.getApplicationContext(), activity.getString(R.string.fail_sign_up));
                    }
                    LogUtil.error("yi", "content for [" + msg.what + "] " + data3);

                } else {
                    activity.hideLoading();
                    ToastUtil.show(activity.getApplicationContext(), activity.getString(R.string.fail_sign_up));
                }
                break;

            case 208:
                // 根据报名保存
                boolean isSuc4 = bundle.getBoolean("key_status");
                String data4 = bundle.getString("key_data");
                // Loading is hidden before the reply is examined, so every outcome below ends the
                // spinner.
                activity.hideLoading();
                if (isSuc4) {
                    LogUtil.error("yi", "content for [" + msg.what + "] " + data4);

                    // {"error":0,
                    // "message":"\u6570\u636e\u53d6\u5f97\u6210\u529f",
                    // "data":"\u62a5\u540d\u6210\u529f"}
                    JSONObject root;
                    try {
                        root = new JSONObject(data4);
                        int error = root.getInt("error");
                        String msg1 = root.getString("message");
                        String msg2 = root.getString("data");
                        // On success the server's data text is shown; otherwise its message text
                        // is shown.
                        if (error == 0) {
                            // 成功
                            ToastUtil.show(activity.getApplicationContext(), msg2);
                        } else {
                            ToastUtil.show(GalaxyAppliaction.getInstance(), msg1);

                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                        ToastUtil.show(GalaxyAppliaction.getInstance(), activity.getString(R.string.fail_sign_up));
                    }

                } else {
                    ToastUtil.show(GalaxyAppliaction.getInstance(), activity.getString(R.string.fail_sign_up));
                }
                break;
            }
        }
    }

    // {"error":402,"message":"\u60a8\u6ca1\u6709\u7ed1\u5b9a\u624b\u673a\uff0c\u8bf7\u5148\u7ed1\u5b9a\u624b\u673a","data":""}
    public void bindMobile() {
        // 需要跳到绑定手机页面
        String openid = PreferenceHelper.getInstance().getString2("key_weixin_openid", "0");
        // Opens the bind screen with the stored Weixin openid, or "0" when none is stored.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setClass(this, BindMobileActivity.class);
        intent.putExtra("key_id", openid);
        startActivity(intent);

    }
}
