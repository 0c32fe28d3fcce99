/*
 * Drives a forgotten-password flow: the user enters a phone number, solves an image captcha to get
 * an SMS code, then types that code to move on to ResetPasswordActivity. Captcha and SMS requests
 * go out as ParamsResult events on the default EventBus with codes 2074 and 2075, and their
 * Response2 replies come back through onEvent. A bound messenger service delivers readiness (105)
 * and replies 214 and 216 to FollowPwdHandler. The handler also runs two timers: message 128 ticks
 * the 60-second resend countdown, and message 800 fetches a fresh captcha three minutes after one
 * arrives. Text watchers keep the reset button tied to both fields being filled and the acquire
 * button tied to the image code length.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.activity.BaseWhiteActivity;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.galaxy.discount.core.PayServiceLocator;
import com.lanlatra.galaxy.discount.core.callback.Callbacks;
import com.lanlatra.galaxy.discount.pay.PayRepository;
import com.lanlatra.galaxy.discount.util.ImageUtils;
import com.lanlatra.lib.api.ImageInfo;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.api.event.Response2;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.StringUtils;
import com.lanlatra.lib.log.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 找回登录密码
 */
public class FollowPwdActivity
        extends BaseWhiteActivity
        implements View.OnClickListener
{
    public static final String TAG = FollowPwdActivity.class.getCanonicalName();
    private FollowPwdHandler handler;
    private Animation shakeAnimation;

    /**
     * Codes registered with the service and unregistered in onDestroy. 105 sets ready, while 214
     * and 216 are replies parsed in FollowPwdHandler.
     */
    private static final int[] messageCodes = {
            105,
            214,
            238,
            216
    };

    private ServiceConnection serviceConnection
            = new MessengerServiceConnection(TAG, messageCodes);
    /**
     * 验证码
     */
    private String imageCode;

    private Button acquireButton;
    private EditText phoneEditor;
    private ImageButton clearButton;

    private ViewStub loadingStub;

    /**
     * 60 is the idle value. While a countdown is running the value is below 60, so
     * updateAcquireButton(0) leaves the button alone and edits to the image code cannot re-enable
     * it early.
     */
    private int countdown = 60;

    private View loadingView;
    /**
     * Set by message 105 from the service. Until then a valid acquire tap passes every check but
     * sends nothing.
     */
    private boolean ready = false;

    /**
     * Filled by a successful 2074 reply. Its params map is the base of the SMS request, and while
     * it is null an acquire tap asks for a captcha instead.
     */
    private ImageInfo captchaData;
    private ImageView captchaImage;
    private TextView errorText;

    //回话凭证
    private String sessionCode;
    private EditText verifyCodeEditor, imageCodeEditor;
    private Button resetButton;
    private boolean sendAllowed = true;
    private boolean submitted = false;
    private String phoneNumber;
    private boolean phoneFilled = false, codeFilled = false;
    private TextView followPwdText;
    private View errorMarginView;

    /**
     * Allows only one captcha request in flight at a time. It is cleared when any 2074 reply
     * arrives, whether it succeeded or failed.
     */
    private boolean captchaRequested = false;

    @Override protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registration has to come before requestCaptcha below posts its event, or the 2074 reply
        // would not reach onEvent.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_follow_password);
        errorText = (TextView) findViewById(R.id.tv_error_show);
        errorMarginView = findViewById(R.id.tv_margin);
        captchaImage = (ImageView) findViewById(R.id.iv_icon);
        followPwdText = (TextView) findViewById(R.id.tv_follow_pwd);

        followPwdText.setOnClickListener(this);
        captchaImage.setOnClickListener(this);

        handler = new FollowPwdHandler(this);
        replyMessenger = new Messenger(handler);
        doBindService(serviceConnection);

        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        initHeaderLayout("", getString(R.string.forgot_password), "");

        phoneEditor = (EditText) findViewById(R.id.phone_number_editor);
        clearButton = (ImageButton) findViewById(R.id.action_clear);
        clearButton.setOnClickListener(this);
        loadingStub = (ViewStub) findViewById(R.id.loading_stub);
        acquireButton = (Button) findViewById(R.id.action_acquire);
        acquireButton.setOnClickListener(this);
        verifyCodeEditor = (EditText) findViewById(R.id.verify_code_editor);
        imageCodeEditor = (EditText) findViewById(R.id.et_img_verification);
        resetButton = (Button) findViewById(R.id.action_reset);
        // Starts disabled because both the phone and SMS code fields begin empty;
        // updateResetButton enables it only once both are filled.
        resetButton.setEnabled(false);
        resetButton.setOnClickListener(this);

        requestCaptcha();

        imageCodeEditor.addTextChangedListener(new TextWatcher()
        {
            @Override public void beforeTextChanged(final CharSequence charSequence, final int i, final int i2, final int i3) {
                // Clearing the error before any edit means a message disappears as soon as the
                // user starts correcting a field. The other two watchers do the same.
                hideError();
            }

            @Override public void onTextChanged(final CharSequence charSequence, final int i, final int i2, final int i3) {
            }

            @Override public void afterTextChanged(final Editable editable) {
                // Re-evaluates the acquire button on every change to the image code. For example,
                // typing the fourth character enables it, as long as no countdown is running.
                updateAcquireButton(0);
            }
        });

        phoneEditor.addTextChangedListener(new TextWatcher()
        {

            @Override public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                hideError();
            }

            @Override public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override public void afterTextChanged(final Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    if (clearButton.getVisibility() != View.INVISIBLE) {
                        clearButton.setVisibility(View.INVISIBLE);
                    }
                    FollowPwdActivity.this.phoneFilled = false;
                    updateResetButton();
                }
                else {
                    if (clearButton.getVisibility() != View.VISIBLE) {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                    FollowPwdActivity.this.phoneFilled = true;
                    updateResetButton();
                }
                // Holds the untrimmed text, which the acquire checks validate and
                // openResetPassword forwards unchanged.
                phoneNumber = s.toString();
            }
        });

        // Sets the initial state: the image code starts empty, so the acquire button starts
        // disabled with its normal label.
        updateAcquireButton(0);
        verifyCodeEditor.addTextChangedListener(new TextWatcher()
        {

            @Override public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                hideError();
            }

            @Override public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

            }

            @Override public void afterTextChanged(final Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    FollowPwdActivity.this.codeFilled = false;
                    updateResetButton();
                }
                else {
                    FollowPwdActivity.this.codeFilled = true;
                    updateResetButton();
                }
            }
        });
    }

    private void updateResetButton() {
        // The non-short-circuit & on two booleans gives the same result as &&, because both
        // operands are plain fields.
        if (phoneFilled & codeFilled) {
            resetButton.setEnabled(true);
        }
        else {
            resetButton.setEnabled(false);
        }
    }

    /**
     * 请求发送短信验证码
     */
    private void requestSmsCode() {
        // A queued tick means a countdown is running. Each tick reposts itself until the count
        // hits 0, so taps during the whole 60 seconds send nothing.
        if (handler.hasMessages(128)) {
            return;
        }
        showLoading();

        final ParamsResult request = new ParamsResult();
        request.code = 2075;

        // Starts from the captcha's own params map when a captcha is held, falling back to a new
        // map, and then adds the phone number and the typed image code to it.
        if (captchaData != null) {
            request.params = captchaData.getParams();
        }

        if (request.params == null) {
            request.params = new HashMap<>();
        }

        request.params.put("mobile", phoneEditor.getText().toString().trim());
        request.params.put("verifyCode", imageCodeEditor.getText().toString().trim());
        // The request is posted first, and the first tick is scheduled one second later. That tick
        // takes countdown from 60 to 59, disables the button and shows 59 seconds.
        EventBus.getDefault().post(request);
        // start countdown
        handler.sendEmptyMessageDelayed(128, 1000L);
    }

    /**
     * 更新获取短信验证码按钮状态：开始倒计时的时候（点击获取验证码的时候）
     * 停止倒计时(从新启用点击按钮)
     */
    private void updateAcquireButton(final int time) {
        // A time of zero or less only acts when no countdown is running. In that case the button
        // is enabled if the image code has at least 4 characters, and its label is reset.
        if (time <= 0) {
            if (countdown >= 60) {
                if (imageCodeEditor.getText().length() < 4) {
                    acquireButton.setEnabled(false);
                }
                else {
                    acquireButton.setEnabled(true);
                }

                acquireButton.setText(R.string.acque_num);
            }
        }
        else {
            acquireButton.setEnabled(false);
            // Here time is in milliseconds and shown in whole seconds: 45000 is formatted as 45.
            acquireButton.setText(String.format(getResources().getString(R.string.time), time / 1000));
        }
    }

    /**
     * 接收事件
     */
    @Subscribe public void onEvent(final Response2 event)
    {
        if (event != null) {
            // Code 2074 is the captcha reply and 2075 the SMS-send reply. Other codes are ignored.
            if (event.code == 2074) {
                captchaRequested = false;
                if (event.status == 0) {
                    if (event.data instanceof ImageInfo) {
                        captchaData = (ImageInfo) event.data;
                        captchaImage.setImageBitmap(captchaData.getBitmap());
                        // A successful captcha schedules message 800 after 180000 ms (three
                        // minutes). The handler then requests a new image on its own.
                        handler.sendEmptyMessageDelayed(800, 180000L);
                    }
                }
                else {
                    // On failure the old image is cleared, so the user never types against a
                    // captcha that is no longer shown.
                    captchaImage.setImageDrawable(null);
                    ToastUtil.show(this, event.message);
                }
            }
            else if (event.code == 2075) {
                hideLoading();
                if (event.status == 0) {
                    ToastUtil.show(this, "已发送");
                }
                else {
                    // Status 1 cancels the countdown and restores the idle value, so the user can
                    // ask again at once. Any other non-zero status only shows its message and lets
                    // the countdown run on.
                    if (event.status == 1) {
                        countdown = 60;
                        handler.removeMessages(128);
                        updateAcquireButton(0);
                        ToastUtil.show(this, event.message);
                    }
                    else {
                        ToastUtil.show(this, event.message);
                    }
                }
            }
        }
    }

    /**
     * 跳转到重置密码页面
     */
    private void openResetPassword(final String sms_code) {
        final Intent intent = new Intent(this, ResetPasswordActivity.class);
        intent.putExtra("key_phone_number", phoneNumber);
        intent.putExtra("key_sms_code", sms_code);
        // The SMS code is not checked here; it is passed on with the phone number. Because this
        // screen finishes, pressing back on the reset screen does not return to it.
        finish();
        startActivity(intent);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Dropping the pending 128 and 800 messages stops countdown ticks and captcha refreshes
        // from running after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        EventBus.getDefault().unregister(this);
        doUnbindService(serviceConnection, TAG, messageCodes);
    }

    /**
     * The error text and errorMarginView swap places, so the layout keeps the same spacing whether
     * or not an error is shown. hideError reverses the swap.
     */
    private void showError(final String error) {
        errorText.setText(error);
        if (errorText.getVisibility() == View.GONE) {
            errorText.setVisibility(View.VISIBLE);
        }
        errorMarginView.setVisibility(View.GONE);
    }

    private void hideError() {
        if (errorText.getVisibility() == View.VISIBLE) {
            errorText.setVisibility(View.GONE);
        }
        errorMarginView.setVisibility(View.VISIBLE);
    }

    /**
     * 请求验证码图片
     */
    public void requestCaptcha() {
        // While a request is in flight, further calls do nothing, so repeated taps on the image do
        // not stack requests.
        if (!captchaRequested) {
            captchaRequested = true;
            final ParamsResult request = new ParamsResult();
            request.code = 2074;
            request.params = new HashMap<>();
            EventBus.getDefault().post(request);
        }
    }

    @Override public void onClick(final View view)
    {
        switch (view.getId()) {
            case R.id.action_acquire:
                // Checks run in this order: network, empty phone, phone format, image code of at
                // least 4 characters, captcha loaded, service ready. The first one that fails
                // shows its message and stops the chain.
                hideError();
                if (!ConnectivityUtils.isNetworkConnected(this)) {
                    showError(getString(R.string.network_anomalies));
                    break;
                }
                if (TextUtils.isEmpty(phoneNumber)) {
                    showError(getString(R.string.wrong_phone));
                    phoneEditor.startAnimation(shakeAnimation);
                    break;
                }
                if (!StringUtils.isMobileNumber(phoneNumber)) {
                    showError(getString(R.string.wrong_phone));
                    phoneEditor.startAnimation(shakeAnimation);
                    break;
                }
                if (imageCodeEditor.length() < 4) {
                    showError(getString(R.string.img_verfig_code));
                    phoneEditor.startAnimation(shakeAnimation);
                    break;
                }
                // A captcha has not loaded yet, so one is requested. requestCaptcha ignores this
                // call if a request is already in flight.
                if (captchaData == null) {
                    showError(getString(R.string.img_verfig_code_no));
                    requestCaptcha();
                    break;
                }
                // When the service is not ready yet the tap is silently dropped, and no countdown
                // starts.
                if (ready) {
                    requestSmsCode();
                }
                break;
            case R.id.action_clear:
                hideError();
                // Clearing the text fires the phone watcher, which also resets phoneFilled and
                // disables the reset button.
                if (!TextUtils.isEmpty(phoneEditor.getText())) {
                    phoneEditor.setText(null);
                    phoneEditor.requestFocus();
                    if (clearButton != null && clearButton.getVisibility() != View.INVISIBLE) {
                        clearButton.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            case R.id.action_reset:
                hideError();
                if (!ConnectivityUtils.isNetworkConnected(this)) {
                    showError(getString(R.string.network_anomalies));
                    break;
                }
                final String verfityCode = verifyCodeEditor.getText().toString().trim();
                // Codes shorter than 4 characters are rejected before moving on. For example,
                // "123" shows the error and shakes the code field.
                if (TextUtils.isEmpty(verfityCode) || verfityCode.length() < 4) {
                    showError(getString(R.string.wrong_ac_password));
                    verifyCodeEditor.startAnimation(shakeAnimation);
                }
                else {
                    openResetPassword(verfityCode);
                }

                break;

            case R.id.iv_icon:
            // Tapping the image or the text link fetches a new captcha on demand.
            case R.id.tv_follow_pwd:
                requestCaptcha();
                break;
            default:
                break;
        }
    }

    private void showLoading()
    {
        // A ViewStub can be inflated only once, so the inflated view is kept and shown again on
        // later calls.
        if (loadingView == null) {
            loadingView = loadingStub.inflate();
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading()
    {
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private final void sendRefreshEvent()
    {
        // Sends message code 181 with no data to the bound service.
        sendMessage(181, null);
    }

    private void hideKeyboard() {
        final InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when an input method is active, using the image code field's
        // window token.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(imageCodeEditor
                    .getWindowToken(), 0);
        }
    }

    private void loginWithPhone(final String mobile)
    {
        // The password sent to login is the SHA-512 hex digest of the trimmed image-code text, and
        // the mobile or email is passed as the identity.
        final String password = ImageUtils.sha512Hex(imageCodeEditor.getText().toString()
                .trim());
        // 开始登录
        PayServiceLocator.getService(this)
                .login(mobile, password, mobile, null, new Callbacks.Callback<PayRepository.Receipt>() {
                    @Override public void onFinish() {
                    }

                    @Override public void onSuccess(final PayRepository.Receipt result) {
                        // On a non-null result, result.amount is stored as api_uid and
                        // result.count as the mobile user pointer, and the session is marked
                        // logged in. The screen then sends messages 405 and 181, returns result
                        // code 19 and finishes.
                        LogUtil.error("yi", "loginToApiServer >> onSuccess >>  result >> userId  : " + (result != null ? result.amount : null));
                        if (result != null) {
                            PreferenceHelper.getInstance().putValue("api_uid", String.valueOf(result.amount));
                            GalaxyAppliaction.getInstance().setLogin(true);
                            PreferenceHelper.getInstance().putValue("key_is_login", Boolean.valueOf(true));
                            PreferenceHelper.getInstance().putValue("key_user_pointer_from_mobile", Integer.valueOf(result.count));
                            sendMessage(405, null);
                            StringUtils.showToast(FollowPwdActivity.this, "登录成功");
                            sendRefreshEvent();
                            setResult(19);
                            hideKeyboard();
                            hideLoading();
                            finish();
                        }
                        else {
                            // A null result clears five stored session keys and shows the login
                            // failure message.
                            hideLoading();
                            PreferenceHelper.getInstance().removeValue("key_session_code");
                            PreferenceHelper.getInstance().removeValue("key_user_name");
                            PreferenceHelper.getInstance().removeValue("key_user_mobile");
                            PreferenceHelper.getInstance().removeValue("api_uid");
                            PreferenceHelper.getInstance().removeValue("key_user_id");
                            showError(getString(R.string.wrong_login_fail));
                        }
                    }

                    // On error only the user name, mobile and session code are removed; api_uid
                    // and key_user_id stay as they were.
                    @Override public void onError(final int code, final String error) {
                        hideLoading();
                        PreferenceHelper.getInstance().removeValue("key_user_name");
                        PreferenceHelper.getInstance().removeValue("key_user_mobile");
                        PreferenceHelper.getInstance().removeValue("key_session_code");
                        showError(getString(R.string.wrong_login_fail));
                    }
                });
    }

    /**
     * Static with a weak reference, so pending countdown and refresh messages cannot keep a
     * destroyed activity alive. Messages that arrive after it is collected are dropped.
     */
    private static final class FollowPwdHandler
            extends Handler
    {
        private final WeakReference<FollowPwdActivity> activityRef;

        public FollowPwdHandler(final FollowPwdActivity activity)
        {
            activityRef = new WeakReference<FollowPwdActivity>(activity);
        }

        @Override public void handleMessage(final Message msg)
        {
            final FollowPwdActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            final Bundle data = msg.getData();
            switch (msg.what) {
                case 105:
                    activity.ready = true;
                    break;

                case 128:
                    // One tick per second. At 0 the acquire button is re-enabled and ticking
                    // stops. The counter is then set back to 60, the idle value, so
                    // updateAcquireButton(0) follows the image code length again.
                    activity.countdown--;
                    if (activity.countdown <= 0) {
                        activity.countdown = 60;
                        if (activity.acquireButton != null
                                && !activity.acquireButton.isEnabled()) {
                            activity.acquireButton.setEnabled(true);
                            activity.acquireButton.setText(R.string.acque_num);
                        }
                        removeMessages(128);
                    }
                    else {
                        if (activity.acquireButton != null) {
                            if (activity.acquireButton.isEnabled()) {
                                activity.acquireButton.setEnabled(false);
                            }
                            activity.acquireButton.setText(String.valueOf(activity.countdown) + "秒可重发");
                        }
                        // Each tick schedules the next one. That pending 128 is what
                        // requestSmsCode checks to reject a second request while counting.
                        this.sendEmptyMessageDelayed(128, 1000L);
                    }
                    break;

                case 800:
                    // Removes any other pending 800, so a captcha that arrived twice leads to only
                    // one refresh.
                    removeMessages(800);
                    activity.requestCaptcha();
                    break;
                // A reply with error 0 stores data.code as a string in imageCode, along with
                // sessionCode. Any other failure shows not_acqure_password, except a parse
                // failure, which is only logged.
                case 214:
                    final boolean status = data.getBoolean("key_status");
                    final String jsonData = data.getString("key_data");
                    if (status) {
                        // the response carries a session code, so its content is not logged
                        LogUtil.info("yi", "content for [" + msg.what + "]");
                        if (StringUtils.isNotEmpty(jsonData)) {
                            try {
                                final JSONObject json = new JSONObject(jsonData);
                                final int error = json.getInt("error");
                                if (error == 0) {
                                    final JSONObject datas = json.getJSONObject("data");
                                    // JSONObject.getJSONObject throws rather than returning null,
                                    // so a missing "data" key ends in the catch below instead of
                                    // skipping this block.
                                    if (datas != null) {
                                        activity.imageCode = String.valueOf(datas.getInt("code"));
                                        activity.sessionCode = datas.getString("sessionCode");
                                    }
                                }
                                else {
                                    activity.showError(activity.getString(R.string.not_acqure_password));
                                }
                            } catch (Exception e) {
                                LogUtil.error("yi", "can not parse json: " + e.getMessage());
                            }
                        }
                        else {
                            activity.showError(activity.getString(R.string.not_acqure_password));
                        }
                    }
                    else {
                        activity.showError(activity.getString(R.string.not_acqure_password));
                    }
                    break;
                case 216:
                    // A full success stores the user's session data and goes on to loginWithPhone.
                    // Each failure shows the login error and hides the loading view.
                    final boolean loginStatus = data.getBoolean("key_status");
                    final String loginData = data.getString("key_data");
                    if (loginStatus) {
                        // the response carries a session token, so its content is not logged
                        LogUtil.error("yi", "content for [" + msg.what + "]");
                        if (StringUtils.isNotEmpty(loginData)) {
                            try {
                                LogUtil.info("yi", "content for [" + msg.what + "]");
                                final JSONObject loginJson = new JSONObject(loginData);
                                final int errorCode = loginJson.getInt("error");
                                final String Loginmessage = loginJson.getString("message");
                                if (errorCode == 0) {
                                    final JSONArray loginJsonArray = loginJson.getJSONArray("data");
                                    // An empty data array shows the login failure message and
                                    // hides the loading view.
                                    if (loginJsonArray != null && loginJsonArray.length() > 0) {
                                        final JSONObject datas = loginJsonArray.getJSONObject(0);
                                        final String Email = datas.optString("email");
                                        final String mobile = datas.optString("mobile");
                                        final String regDate = datas.optString("regdate");
                                        final String sessionToken = datas.optString("sessionToken");
                                        // The stored user name prefers the mobile and falls back
                                        // to email. key_user_mobile is stored only when the mobile
                                        // passes isMobileNumber; otherwise it is an empty string.
                                        PreferenceHelper.getInstance().putValue("key_user_name", !TextUtils.isEmpty(mobile) ? mobile : Email);
                                        PreferenceHelper.getInstance().putValue("key_user_mobile", StringUtils.isMobileNumber(mobile) ? mobile : "");
                                        PreferenceHelper.getInstance().putValue("key_session_code", sessionToken);
                                        GalaxyAppliaction.getInstance().setSessionCode(sessionToken);
                                        // Logs in with the mobile number when present, otherwise
                                        // with the email. The loading view stays up until the
                                        // login callback hides it.
                                        activity.loginWithPhone(TextUtils.isEmpty(mobile) ? Email : mobile);
                                    }
                                    else {
                                        activity.showError(activity.getString(R.string.wrong_login_fail));
                                        activity.hideLoading();
                                    }
                                }
                                else {
                                    activity.showError(Loginmessage);
                                    activity.hideLoading();
                                }
                            } catch (final Exception e) {
                                // A parse failure hides the loading view but shows no error text,
                                // so the form simply becomes usable again.
                                LogUtil.error("yi", "can not parse json: " + e.getMessage());
                                activity.hideLoading();
                            }
                        }
                        else {
                            activity.showError(activity.getString(R.string.wrong_login_fail));
                            activity.hideLoading();
                        }
                    }
                    else {
                        activity.showError(activity.getString(R.string.wrong_login_fail));
                        activity.hideLoading();
                    }
                    break;
                default:
                    // Nothing to do.
                    break;
            }
        }
    }
}
