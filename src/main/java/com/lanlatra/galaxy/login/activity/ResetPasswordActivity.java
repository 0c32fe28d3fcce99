/*
 * Lets a user choose a new password after SMS verification and then signs them in without a
 * separate login step. The phone number and SMS code arrive as intent extras. The two password
 * fields are validated on click, and the reset request is posted over EventBus. A successful reset
 * sends a login-by-password request to a bound service through a Messenger. The service reply is
 * handled in ResetHandler, which stores the session and user details in preferences and then calls
 * loginAfterReset to log in to the api server. The trimmed text of msgText is the single source of
 * the new password at every step, so it must not change while a request is running.
 */
package com.lanlatra.galaxy.login.activity;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.activity.BaseWhiteActivity;
import com.lanlatra.galaxy.common.bean.Params;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.common.util.ApiParams;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.galaxy.discount.core.PayServiceLocator;
import com.lanlatra.galaxy.discount.core.callback.Callbacks;
import com.lanlatra.galaxy.discount.pay.PayRepository;
import com.lanlatra.galaxy.discount.util.ImageUtils;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.StringUtils;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.api.event.Response2;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the reset button can register the activity itself as its click
 * handler in onCreate.
 */
public class ResetPasswordActivity extends BaseWhiteActivity implements View.OnClickListener {

    /** The class name. */
    public static final String className = ResetPasswordActivity.class
            .getCanonicalName();

    /** The handler. */
    private ResetHandler handler;

    /** The phone number. */
    private String phoneNumber, smsCode, loginName;

    /** The msg_text. */
    private EditText msgText;

    /** The msg_text_check. */
    private EditText msgTextCheck;

    /** The errortv. */
    private TextView errortv;

    /** The error margin. */
    private View errorMargin;

    /** The shake animation. */
    private Animation shakeAnimation;

    /** The loading stub. */
    private ViewStub loadingStub;

    /** The loading view. */
    private View loadingView;

    /** The reset button. */
    private Button resetsubmit;

    /**
     * Message codes this activity receives from the service.
     */
    private static final int[] messageCodes = new int[]{
            105, 214,
            238, 216};

    /** The service connection. */
    private ServiceConnection serviceConnection = new BaseWhiteActivity.MessengerServiceConnection(
            className, messageCodes);

    /** The count down. */
    private int countDown = 60;

    /** The user ready. */
    private boolean userReady = false;

    /** The enabled. */
    private boolean enabled = true;

    /** The pwd verify.
     */
    private boolean pwdVerify = false;

    /**
     * Sets the shared state that later steps read: views, the handler, the reply Messenger and the
     * intent extras.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers for onEvent, which receives the reset result; onDestroy unregisters it, so the
        // two calls must stay paired.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_reset_password);

        errortv = (TextView) findViewById(R.id.tv_error_show);
        errorMargin = findViewById(R.id.tv_margin);

        // The handler must exist before replyMessenger and before binding, so that service replies
        // can be delivered to ResetHandler as soon as the connection is up.
        handler = new ResetHandler(this);
        replyMessenger = new Messenger(handler);

        // The connection was built with className and messageCodes, and the same pair is passed
        // again on unbind in onDestroy.
        doBindService(serviceConnection);

        Intent intent = getIntent();
        // A missing extra leaves the field null, and that null is put into the request params
        // unchanged.
        phoneNumber = intent.getStringExtra("key_phone_number");
        smsCode = intent.getStringExtra("key_sms_code");

        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);

        initHeaderLayout("", getString(R.string.forgot_password), "");

        loadingStub = (ViewStub) findViewById(R.id.loading_stub);

        msgText = (EditText) findViewById(R.id.et_img_verification_first);
        msgTextCheck = (EditText) findViewById(R.id.et_img_verification_second);

        resetsubmit = (Button) findViewById(R.id.action_reset);
        // The button stays disabled until ValueWatcher sees at least six characters in the
        // confirmation field.
        resetsubmit.setEnabled(false);

        resetsubmit.setOnClickListener(this);
        // Only the confirmation field is watched, so editing the first field alone never
        // re-evaluates pwdVerify.
        msgTextCheck.addTextChangedListener(new ValueWatcher());
    }

    /**
     * Posts the password reset request.
     */
    private void submitPasswordReset() {
        // onClick has already shown the loader; calling it again only sets visibility, because the
        // stub is inflated once.
        showLoading();

        ParamsResult event = new ParamsResult();
        // The same code is checked in onEvent to pick out this request's result from other
        // Response2 events.
        event.code = 2077;

        HashMap<String, String> params= new HashMap<String, String>();
        params.put("phoneNumber",phoneNumber);
        params.put("phoneCode",smsCode);
        // Trimmed here; loginAfterReset and the post data in onEvent trim the same field, so all
        // three see the same password.
        params.put("password",msgText.getText().toString().trim());
        event.params = params;
        EventBus.getDefault().post(event);

    }

    //重置密码结果返回的通知
    @Subscribe
    public void onEvent(Response2 event){
        // Results with any other code, and null events, are ignored.
        if(event!=null&&event.code==2077){
            //重置密码成功后直接进行登录操作，不需要再用户自行登录
            if(event.status==0){
                // The loader stays visible on this path. It is hidden only when the reply to
                // message 216 is handled in ResetHandler, or when loginAfterReset finishes.
                Bundle restParams = new Bundle();
                Params login_loginByPwd = new Params();

                ToastUtil.show(this,event.data.toString());
                // The post data carries the phone number and the trimmed new password, and
                // key_params carries the query string of the login request.
                login_loginByPwd.values.putAll(ApiParams.buildPwdLogin(phoneNumber,msgText.getText().toString().trim()));
                restParams.putString("key_params", ApiParams.toQueryString(ApiParams.buildLoginByPwd()));
                restParams.putParcelable("key_post_data", login_loginByPwd);
                sendMessage(216, restParams);
            }else{
                // A non-zero status ends the flow here, showing the server's message.
                hideLoading();
                showError(event.message);
            }
        }
    }

    /**
     * Enables the submit button only when the password check passed.
     */
    private void updateSubmitButton() {
        // pwdVerify is set only by ValueWatcher, so the button tracks the confirmation field's
        // length, not whether the two fields match.
        if (pwdVerify) {
            resetsubmit.setEnabled(true);
        } else {
            resetsubmit.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering after super.onDestroy is still needed, because EventBus keeps a reference
        // to every registered subscriber.
        EventBus.getDefault().unregister(this);

        // unbind services
        doUnbindService(serviceConnection, className, messageCodes);
    }


    /**
     * Show error.
     *
     * @param message the message
     */
    private void showError(String message) {
        // The error text and the margin view swap visibility, so showing an error takes the space
        // the margin held.
        errortv.setText(message);
        if (errortv.getVisibility() == View.GONE) {
            errortv.setVisibility(View.VISIBLE);
        }
        errorMargin.setVisibility(View.GONE);
    }

    /**
     * Hide error.
     */
    private void hideError() {
        // Reverses showError, restoring the margin so the layout height stays the same.
        if (errortv.getVisibility() == View.VISIBLE) {
            errortv.setVisibility(View.GONE);
        }
        errorMargin.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Checks run in a fixed order and the first failure wins: network, first field empty,
        // confirmation empty, first field validity, confirmation validity, then equality. For
        // example, an empty first field reports wrong_password and shakes the first field,
        // whatever the confirmation holds.
        switch (v.getId()) {
            case R.id.action_reset:
                // reset
                hideError();

                if (!ConnectivityUtils.isNetworkAvailable(this)) {
                    showError(getString(R.string.network_anomalies));
                } else {
                    String psd = msgText.getText().toString().trim();
                    String psTciw = msgTextCheck.getText().toString().trim();
                    if (TextUtils.isEmpty(psd)) {
                        showError(getString(R.string.wrong_password));
                        msgText.startAnimation(shakeAnimation);
                    } else if (TextUtils.isEmpty(psTciw)) {
                        showError(getString(R.string.wrong_password));
                        msgTextCheck.startAnimation(shakeAnimation);
                    } else if (!StringUtils.isValidPassword(psd)) {
                        showError(getString(R.string.pwdErroeInfo));
                        msgText.startAnimation(shakeAnimation);
                    } else if (!StringUtils.isValidPassword(psTciw)) {
                        showError(getString(R.string.pwdErroeInfo));
                        msgTextCheck.startAnimation(shakeAnimation);
                    } else if (!TextUtils.equals(psd, psTciw)) {
                        // Reached only when both entries pass isValidPassword on their own; the
                        // shake marks the confirmation field as the one to retype.
                        showError(getString(R.string.pwdErroe));
                        msgTextCheck.startAnimation(shakeAnimation);
                    } else {
                        showLoading();
                        //加载重置密码的服务
                        submitPasswordReset();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Show loading.
     */
    private void showLoading() {
        // ViewStub.inflate can be called only once, so the inflated view is cached and reused on
        // later calls.
        if (loadingView == null) {
            loadingView = loadingStub.inflate();

        }
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Hide loading.
     */
    private void hideLoading() {
        // loadingView stays null until showLoading has run once, so this is a no-op before the
        // first request.
        if (loadingView != null) {
            if (loadingView.getVisibility() == View.VISIBLE) {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Notify that password reset has been made.
     */
    private final void notifyResetDone() {
        // Sends message 181 with no bundle; it is called only after a successful login, just
        // before setResult.
        sendMessage(181, null);
    }

    /**
     * Hides the soft keyboard.
     */
    private void hideKeyboard() {
        // Both fields share the activity window, so either token would do; both are passed.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager.isActive()) {
            inputManager.hideSoftInputFromWindow(msgTextCheck.getWindowToken(),
                    0);
            inputManager.hideSoftInputFromWindow(msgText.getWindowToken(), 0);
        }
    }

    /**
     * Logs in to the api server with the new password.
     *
     * @param loginName the login name
     */
    private void loginAfterReset(String loginName) {
        //登陆密码需要进行加密
        String pwd = ImageUtils.sha512Hex(msgText.getText().toString().trim());
        // The service receives a SHA-512 hex digest of the trimmed password, never the plain text,
        // and the same name is passed as both the first and third arguments. The callback decides
        // whether the activity finishes or stays open with an error.
        PayServiceLocator.getService(this).login(loginName, pwd, loginName, null,new Callbacks.Callback<PayRepository.Receipt>() {
            @Override
            public void onFinish() {

            }
            @Override
            public void onSuccess(PayRepository.Receipt result) {
                // Logs result.amount only; the null check keeps a null result from throwing here.
                LogUtil.e("yi","loginToApiServer >> onSuccess >>  result >> userId  : " +(result != null ? String.valueOf(result.amount) : "null"));
                // A null result is treated as a failed login, even though onSuccess was called.
                if(result!=null){
                    //我们自己网站上用户的登陆成功后的存储信息
                    PreferenceHelper.getInstance().putValue("api_uid", String.valueOf(result.amount));

                    GalaxyAppliaction.getInstance().setLogin(true);
                    //登陆成功后，存储状态信息
                    PreferenceHelper.getInstance().putValue("key_is_login", Boolean.valueOf(true));
                    PreferenceHelper.getInstance().putValue("key_user_pointer_from_mobile", Integer.valueOf(result.count));
                    // Order after success: persist state, send 405, show a toast, send 181, set
                    // result code 19, hide the keyboard and loader, then finish.
                    sendMessage(405, null);
                    StringUtils.showToast(ResetPasswordActivity.this, "登录成功");
                    notifyResetDone();
                    setResult(19);
                    hideKeyboard();
                    hideLoading();
                    finish();
                }else{

                    hideLoading();

                    // Clears the session and identity keys that ResetHandler stored, plus api_uid
                    // and key_user_id, so no partial login survives.
                    PreferenceHelper.getInstance().removeValue("key_session_code");

                    PreferenceHelper.getInstance().removeValue("key_user_name");
                    PreferenceHelper.getInstance().removeValue("key_user_mobile");
                    PreferenceHelper.getInstance().removeValue("api_uid");
                    PreferenceHelper.getInstance().removeValue("key_user_id");

                    showError(getString(R.string.wrong_login_fail));
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Clears only the name, mobile and session keys; api_uid and key_user_id are left
                // as they were, unlike in the null-result branch.
                hideLoading();

                PreferenceHelper.getInstance().removeValue("key_user_name");
                PreferenceHelper.getInstance().removeValue("key_user_mobile");
                PreferenceHelper.getInstance().removeValue("key_session_code");

                showError(getString(R.string.wrong_login_fail));
            }
        });

    }

    /**
     * Handles the replies of the service.
     */
    private static final class ResetHandler extends Handler {
        /**
         * The weak reference keeps queued messages from holding a destroyed activity; once it has
         * been collected, replies are dropped at the null check below.
         */
        private final WeakReference<ResetPasswordActivity> activityRef;

        /**
         * Create a sub-class of {@link Handler}.
         *
         * @param activity the activity that receives the replies
         */
        public ResetHandler(ResetPasswordActivity activity) {
            activityRef = new WeakReference<ResetPasswordActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ResetPasswordActivity activity = activityRef.get();
            if (activity != null) {
                Bundle data = msg.getData();
                boolean status;
                String content;
                // Codes 216, 238 and 105 are handled; 214 is also in messageCodes but falls
                // through to default.
                switch (msg.what) {
                    case 216:
                        // A false status or empty content both end in the same generic
                        // login-failure message.
                        status = data.getBoolean("key_status");
                        content = data.getString("key_data");
                        if (status) {
                            // the reply carries the session token, so it is not logged
                            LogUtil.e("yi", "content for [" + msg.what + "]");
                            if (StringUtils.isNotEmpty(content)) {
                                try {
                                    LogUtil.debug("yi", "content for [" + msg.what
                                            + "]");
                                    // The reply must hold an int "error", a string "message" and,
                                    // on success, an array "data". getInt, getString and
                                    // getJSONArray throw if a key is missing, and the catch below
                                    // then hides the loader without showing an error.
                                    JSONObject json = new JSONObject(content);
                                    int error = json.getInt("error");
                                    String message = json.getString("message");
                                    if (error == 0) {
                                        //进行重置密码后的登录操作，避免用户操作繁琐
                                        JSONArray itemArray = json
                                                .getJSONArray("data");
                                        // Only the first element of the array is read; an empty
                                        // array is reported as a login failure.
                                        if (itemArray != null && itemArray.length() > 0) {
                                            JSONObject item = itemArray.getJSONObject(0);
                                            String email = item.optString("email");
                                            String mobile = item.optString("mobile");
                                            String  regdate= item.optString("regdate");
                                            String sessionToken = item.optString("sessionToken");

                                            PreferenceHelper.getInstance().putValue("key_user_name",  !TextUtils.isEmpty(mobile) ? mobile: email);
                                            PreferenceHelper.getInstance().putValue("key_user_mobile",  StringUtils.isMobileNumber(mobile) ? mobile : "");
                                            PreferenceHelper.getInstance().putValue("key_session_code", sessionToken);

                                            // The token is kept both in preferences and on the
                                            // application object, so it is available right away
                                            // and across restarts.
                                            GalaxyAppliaction.getInstance().setSessionCode(sessionToken);


                                            //根据返回的信息是使用手机号码后是使用邮箱登陆
                                            String defaultName = TextUtils.isEmpty(mobile) ? email : mobile;
                                            //重置密码后进行登录
                                             activity.loginAfterReset(defaultName);

                                        } else {
                                            activity.showError(activity.getString(R.string.wrong_login_fail));
                                            activity.hideLoading();
                                        }

                                    } else {
                                        activity.showError(message);
                                        activity.hideLoading();
                                    }
                                } catch (Exception e) {
                                    LogUtil.e("yi", "can not parse json: "
                                            + e.getMessage());

                                    activity.hideLoading();
                                }
                            } else {
                                activity.showError(activity.getString(R.string.wrong_login_fail));
                                activity.hideLoading();
                            }
                        } else {
                            activity.showError(activity.getString(R.string.wrong_login_fail));
                            activity.hideLoading();
                        }
                        break;

                    // On success this sends another 216 request, so its reply goes through the
                    // case above. Unlike the request built in onEvent, the Params here carries no
                    // values.
                    case 238:
                        status = data.getBoolean("key_status");
                        content = data.getString("key_data");
                        if(status){
                            LogUtil.debug("yi", "content for [" + msg.what + "] "+ content);
                            if(StringUtils.isNotEmpty(content)){
                                try {
                                    JSONObject json = new JSONObject(content);
                                    int error = json.getInt("error");
                                    String message = json.getString("message");
                                    if (error == 0) {//成功
                                        Bundle restParams = new Bundle();
                                        Params login_loginByPwd = new Params();
                                        restParams.putString("key_params", ApiParams.toQueryString(ApiParams.buildLoginByPwd()));
                                        restParams.putParcelable(
                                                "key_post_data", login_loginByPwd);
                                        activity.sendMessage(216, restParams);
                                    }else{
                                        activity.showError(message);
                                        activity.hideLoading();
                                    }
                                }catch (Exception e) {
                                    // Parse failures show the same fixed message as a false status
                                    // or empty content.
                                    LogUtil.e("yi", "can not parse json: "+ e.getMessage());
                                    activity.showError("重置失败，请稍后重试");
                                    activity.hideLoading();
                                }
                            } else {
                                //重置失败，请稍后重试
                                activity.showError("重置失败，请稍后重试");
                                activity.hideLoading();
                            }
                        } else {
                            //重置失败，请稍后重试
                            activity.showError("重置失败，请稍后重试");
                            activity.hideLoading();
                        }
                        break;
                    case 105:
                        // Set when the service sends 105.
                        activity.userReady = true;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Checks the confirmation password while it is typed.
     */
    public class ValueWatcher implements TextWatcher {

        /**
         * Instantiates a new value watcher
         */
        public ValueWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // While the first field is empty, every change in the confirmation field shows a toast
            // and leaves pwdVerify and the button unchanged.
            if (TextUtils.isEmpty(msgText.getText().toString())) {
                ToastUtil.show(ResetPasswordActivity.this, "新密码不能为空");
            } else {
                // at least 6 characters are needed
                if (TextUtils.isEmpty(String.valueOf(s)) || s.length() <= 5) {
                    pwdVerify = false;
                } else {
                    pwdVerify = true;
                }
                updateSubmitButton();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }

}
