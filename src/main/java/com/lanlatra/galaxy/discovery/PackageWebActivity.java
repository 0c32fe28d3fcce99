/*
 * Shows a package's web page in a WebView with a bar of controls for history navigation, sharing,
 * calling, liking and signing up. onCreate wraps a weakly held handler in a Messenger and binds
 * the service before the base class runs its setup hooks. Sign-up requests go out as type-429
 * messages, and replies come back through WeakActivityHandler. A type-105 message calls
 * loadLikeStatus, which, like likePackage, uses DiscountCore callbacks to update liked,
 * interestCount and likeView. onResume and onPause report page start and end to analytics, keyed
 * by sourceTag.
 */
package com.lanlatra.galaxy.discovery;

import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlatra.decoration.lib.share.ShareBean;
import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.AppConstants;
import com.lanlatra.galaxy.common.base.activity.BaseActivity;
import com.lanlatra.galaxy.common.base.activity.BaseWebViewActivity;
import com.lanlatra.galaxy.common.bean.Params;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.common.util.ApiParams;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.galaxy.common.view.DrawableCenterTextView;
import com.lanlatra.galaxy.common.view.TopCenterTextView;
import com.lanlatra.galaxy.discount.core.DiscountCore;
import com.lanlatra.galaxy.discount.core.PayServiceLocator;
import com.lanlatra.galaxy.discount.core.callback.Callbacks;
import com.lanlatra.galaxy.discount.pay.PayRepository.PayStatus;
import com.lanlatra.galaxy.login.activity.LoginActivity;
import com.lanlatra.lib.log.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * used for package detail page.
 */
public class PackageWebActivity extends BaseWebViewActivity implements View.OnClickListener {

    /** tag passed to the service when binding and unbinding */
    public static final String bindTag = DecCompanyActivity.class.getCanonicalName();

    /** 
     * message types delivered to {@link WeakActivityHandler#handleMessage(Message)}.
     */
    private static final int[] bindMessageTypes = new int[] {
            105, // like status
            429, // sign up
    };

    private TextView webBackView;
    private TextView webForwardView;
    private TextView webRefreshView;
    private ProgressBar progressBar;
    private TextView signUpView;
    String webUrl;
    private String imageUrl;
    private String sourceTag;
    private DrawableCenterTextView shareButton;
    private Button backButton;
    private TextView finishButton;
    /**
     * The initial 677 only lasts until onCreateWebView overwrites it with the intent extra, which
     * falls back to 0 when the extra is absent; signUp later compares this value to 677 to choose
     * its analytics event.
     */
    private int packageId = 677;
    private TopCenterTextView likeView;
    private TopCenterTextView telView;
    /**
     * liked and interestCount are written only from the like callbacks; likePackage sends a
     * request only while liked is false.
     */
    private boolean liked;
    private int interestCount;
    /**
     * Assigned in onCreateWebView; likePackage and loadLikeStatus call it without a null check, so
     * they rely on that hook having run first.
     */
    DiscountCore discountService;
    private WeakActivityHandler handler;
    
    /** 
     * service connection registered with {@link #bindTag}
     */ 
    private ServiceConnection serviceConnection = new BaseActivity.MessengerServiceConnection(bindTag, bindMessageTypes);
    
    /**
     * setContentView must run before every findViewById here, or the lookups return null and the
     * listener calls throw. Every control is wired to this activity, so onClick is the single
     * dispatch point for the bar.
     */
    @Override
    protected WebView onCreateWebView() {
        setContentView(R.layout.act_package_web_activity);
        packageId = getIntent().getIntExtra(AppConstants.PrefKeys.KEY_PACKAGE_ID, 0);
        discountService = PayServiceLocator.getService(PackageWebActivity.this);
        likeView = (TopCenterTextView) findViewById(R.id.tv_act_package_like);
        likeView.setOnClickListener(this);
        telView = (TopCenterTextView) findViewById(R.id.tv_act_package_tel);
        telView.setOnClickListener(this);
        signUpView = (TextView) findViewById(R.id.tv_act_package_baoming);
        signUpView.setOnClickListener(this);
        backButton = (Button) findViewById(R.id.btn_act_web_back);
        backButton.setOnClickListener(this);
        finishButton = (TextView) findViewById(R.id.tv_act_web_finish);
        finishButton.setOnClickListener(this);
        shareButton = (DrawableCenterTextView) findViewById(R.id.detail_share);
        shareButton.setOnClickListener(this);
        webBackView = (TextView) findViewById(R.id.tv_act_web_back);
        webBackView.setOnClickListener(this);
        webForwardView = (TextView)findViewById(R.id.tv_act_web_forword);
        webForwardView.setOnClickListener(this);
        webRefreshView = (TextView) findViewById(R.id.tv_act_web_refresh);
        webRefreshView.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.pb_act_web);
        mWebView = (WebView) findViewById(R.id.web_detail);

        return mWebView;
    }
    
    /**
     * mMessenger is created before doBindService, and both happen before super.onCreate, so the
     * handler and messenger exist before any base-class setup runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init messenger
        handler = new WeakActivityHandler(this);
        mMessenger = new Messenger(handler);
        doBindService(serviceConnection);
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void initIntentParam() {
        // A missing extra leaves its field null: a null webUrl makes the share button do nothing,
        // and a null sourceTag turns off the analytics calls in onPause and onResume.
        Intent intent = getIntent();
        webUrl = intent.getStringExtra("key_web_url");
        sourceTag = intent.getStringExtra(AppConstants.PrefKeys.KEY_SOURCE_TAG);
        imageUrl = intent.getStringExtra("key_web_img");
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
        // Loads the URL read in initIntentParam.
        loadWebUrl(webUrl);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics page begun in onResume; any sourceTag other than the two known
        // constants is not reported.
        if(!TextUtils.isEmpty(sourceTag)){
            if(sourceTag.equals(AppConstants.PrefKeys.SOURCE_FIND_677)){
                MobclickAgent.onPageEnd("Find_677");
            }else if(sourceTag.equals(AppConstants.PrefKeys.SOURCE_FIND_377)){
                MobclickAgent.onPageEnd("Find_377");
            }                
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Mirrors onPause, so each reported page start has a matching end.
        if(!TextUtils.isEmpty(sourceTag)){
            if(sourceTag.equals(AppConstants.PrefKeys.SOURCE_FIND_677)){
                MobclickAgent.onPageStart("Find_677");
            }else if(sourceTag.equals(AppConstants.PrefKeys.SOURCE_FIND_377)){
                MobclickAgent.onPageStart("Find_377");
            }                
        }
    }
    
    @Override
    protected void initViewStub() {
        mLoadingViewStub = (ViewStub) findViewById(R.id.loading_view_stub);
        mNoNetStub = (ViewStub) findViewById(R.id.no_net_stub);
        mNoDateStub = (ViewStub) findViewById(R.id.no_data_stub);
    }
    
    @Override
    protected void onWebViewProgressChanged(WebView view, int newProgress) {
        // At 100 the bar is hidden with INVISIBLE, which keeps its layout space; any other value
        // makes it visible again and sets the progress. For example, 40 shows the bar at 40, and a
        // later 100 hides it.
        if(newProgress == 100) {
            progressBar.setVisibility(View.INVISIBLE);
        } else {
            if (progressBar.getVisibility() == View.INVISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(newProgress);
        }
    }
    
    @Override
    protected void onDestroy() {
        // Unbinds with the same tag and message types used to build serviceConnection, so the
        // registration made at bind time is matched.
        super.onDestroy();
        // unbind service
        doUnbindService(serviceConnection,  bindTag, bindMessageTypes);
    }

    // posts the sign-up request for this package
    private void signUp() {
        // Builds a Bundle holding the auth query string and a parcelable Params body with the
        // package id and session code, then sends it as type 429. The reply reaches
        // WeakActivityHandler case 429, which hides the loading view that onClick showed.
        Bundle data = new Bundle();
        Params postData = new Params();
        postData.paramMap.putAll(ApiParams.buildTypeSession(packageId, GalaxyAppliaction.getInstance().getSessionCode()));
        data.putString("key_params", ApiParams.toQueryString(ApiParams.buildSignupAuth()));
        data.putParcelable("key_post_data", postData);
        sendMessage(429, data);
        // Only id 677 logs the first event; any other id, including the 0 fallback for a missing
        // extra, logs the 377 event.
        if(packageId == 677) {
            MobclickAgent.onEvent(PackageWebActivity.this, "discovery_web_677");
        } else {
            MobclickAgent.onEvent(PackageWebActivity.this, "discovery_web_377");
        }
    }
    
    @Override
    public void onClick(View view) {
        // A null view would throw on getId, so the method returns early.
        if(view == null) {
            return;
        }
        switch (view.getId()) {
        // Both the header back button and the finish label close the activity; the WebView history
        // buttons are handled separately below.
        case R.id.btn_act_web_back:
        case R.id.tv_act_web_finish:
            finish();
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
        case R.id.tv_act_package_baoming: // 应用跳转登录页面
            // The loading view is shown only for a logged-in user, not when the user is sent to
            // the login page.
            if (GalaxyAppliaction.getInstance().isLogin()) {
                showLoadingView();
                signUp();
            } else {
                // Nothing here resumes the sign-up after login, so the user has to tap again once
                // logged in.
                Intent intent = new Intent();
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
            }
            break;
        case R.id.tv_act_package_like:
            // Liking is gated on login in the same way as sign-up.
            if (GalaxyAppliaction.getInstance().isLogin()) {
                likePackage();
            } else {
                Intent intentLike = new Intent();
                intentLike.setClass(this, LoginActivity.class);
                startActivity(intentLike);
            }
            break;
        case R.id.detail_share:
            if(!TextUtils.isEmpty(webUrl)){
                // The model marker is joined with & when the URL already has a query and with ?
                // when it has none. For example, "a/p?id=5" becomes "a/p?id=5&model=android", and
                // "a/p" becomes "a/p?model=android".
                StringBuilder sb = new StringBuilder(webUrl);
                if(webUrl.contains("?")){
                    sb.append("&model=android");
                } else {
                    sb.append("?model=android");
                }
                // Title, text and description all hold the same string; the image comes from the
                // key_web_img extra and may be null.
                ShareBean shareBean = new ShareBean();
                shareBean.title = "分享一个连接" + getString(R.string.lib_share_from_common);
                shareBean.text = shareBean.title;
                shareBean.description = shareBean.title;
                shareBean.imageUrl = imageUrl;
                shareBean.targetUrl = sb.toString();
                shareLink(shareBean);
            }
            break;
        case R.id.tv_act_package_tel: // 拨打客服热线
            // Reads the hot line from preferences and falls back to the default given here.
            // ACTION_CALL dials straight away and needs the CALL_PHONE permission, otherwise
            // startActivity throws.
            String tel = PreferenceHelper.getInstance().getString2("key_hot_line", "4001234567");
            Intent intentCall = new Intent(Intent.ACTION_CALL,
                    Uri.parse("tel:" + tel));
            startActivity(intentCall);
            break;
        default:
            break;
        }
    }
    
    /** 
     * request like a package
     */
    private void likePackage() {
        // A request is sent only when the device is online and the package is not yet liked, so a
        // tap after a successful like sends nothing. onFinish shows the loading view, and
        // onSuccess and onError hide it.
        if (ConnectivityUtils.isNetworkAvailable(this)) {
            if (!liked) {
                discountService.like(String.valueOf(packageId), 1, new Callbacks.Callback<PayStatus>() {
                            @Override
                            public void onFinish() {
                                showLoadingView();
                            }
                            @Override
                            public void onSuccess(PayStatus data) {
                                hideLoadingView();
                                // data.success becomes liked and data.code is read as the interest
                                // count. The count is shown followed by the num_interest string,
                                // and the icon is chosen from liked. For example, success true
                                // with code 12 shows 12 plus the suffix and the liked icon.
                                if (data != null) {
                                    liked = data.success;
                                    liked = data.success;
                                    interestCount = data.code;
                                    StringBuilder likeTiemsBuilder = new StringBuilder(
                                            String.valueOf(interestCount))
                                            .append(getString(R.string.num_interest));
                                    likeView.setText(likeTiemsBuilder.toString());
                                    if (liked) {
                                        likeView.setCompoundDrawablesWithIntrinsicBounds(null, 
                                                getResources().getDrawable(R.drawable.ic_taochan_liked), null, null);
                                    } else {
                                        likeView.setCompoundDrawablesWithIntrinsicBounds(null, 
                                                getResources().getDrawable(R.drawable.ic_taochan_like), null, null);
                                    }
                                }
                            }
                            @Override
                            public void onError(int errorCode, String errorDesc) {
                                // liked is left unchanged on error, so the user can tap again to
                                // retry.
                                hideLoadingView();
                                ToastUtil.show(PackageWebActivity.this, "操作失败");
                            }
                });
            }
        } else {
            ToastUtil.show(this, getString(R.string.no_network_connection));
        }
    }
    
    /** 
     * request like status
     */
    private void loadLikeStatus() {
        // Called from the handler on a type-105 message. It uses the same display logic as
        // likePackage, but it reads data without a null check and shows no toast on error.
        if (ConnectivityUtils.isNetworkAvailable(this)) {
            discountService.fetchLikeStatus(
                            String.valueOf(packageId), new Callbacks.Callback<PayStatus>() {
                            @Override
                            public void onFinish() {
                                showLoadingView();
                            }

                            @Override
                            public void onSuccess(PayStatus data) {
                                hideLoadingView();
                                // The result sets liked whether true or false, so a false status
                                // turns likePackage back on for later taps.
                                liked = data.success;
                                interestCount = data.code;
                                StringBuilder likeTiemsBuilder = new StringBuilder(
                                        String.valueOf(interestCount)).append(getString(R.string.num_interest));
                                likeView.setText(likeTiemsBuilder.toString());
                                if (liked) {
                                    likeView.setCompoundDrawablesWithIntrinsicBounds(
                                            null, 
                                            getResources().getDrawable(R.drawable.ic_taochan_liked),
                                            null,
                                            null);
                                } else {
                                    likeView.setCompoundDrawablesWithIntrinsicBounds(
                                            null,
                                            getResources().getDrawable(R.drawable.ic_taochan_like),
                                            null,
                                            null);
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorDesc) {
                                // Only the loading view is hidden; the like label keeps its
                                // previous text and icon.
                                hideLoadingView();
                            }
                });
        } else {
            ToastUtil.show(this, getString(R.string.no_network_connection));
        }
    }
    
    /** 
     * handle api message 
     */
    private static final class WeakActivityHandler extends Handler {
        /**
         * Holding the activity weakly keeps queued messages from keeping a destroyed activity
         * alive; once it has been collected, handleMessage drops every message.
         */
        private final WeakReference<PackageWebActivity> activityRef;
        public WeakActivityHandler(PackageWebActivity activity) {
            activityRef = new WeakReference<PackageWebActivity>(activity);
        }
        
        @Override
        public void handleMessage(Message msg) {
            PackageWebActivity activity = activityRef.get();
            if (activity != null) {
                Bundle data = msg.getData();
                switch (msg.what) {
                // The loading view is hidden first, whatever the status. When status is true and
                // content parses, error 0 shows the success string and any other value shows the
                // server's message. A missing "error" key makes getInt throw, which only prints a
                // stack trace, and a false status shows nothing at all.
                case 429:
                    boolean status = data.getBoolean("key_status");
                    String content = data.getString("key_data");
                    activity.hideLoadingView();
                    if (status) {
                        LogUtil.error("yi", "content for ["+msg.what+"] " + content);
                        if (content != null) {
                            try {
                                JSONObject dataObject = new JSONObject(content);
                                int error = dataObject.getInt("error");
                                String message = dataObject.optString("message");
                                if (error == 0) {
                                    ToastUtil.show(activity, activity.getString(R.string.sqsji_success));
                                } else {
                                    ToastUtil.show(activity, message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                // Refreshes the like label and icon from the server.
                case 105:
                    activity.loadLikeStatus();
                    break;
            }
            }
        }
    }
    
}
