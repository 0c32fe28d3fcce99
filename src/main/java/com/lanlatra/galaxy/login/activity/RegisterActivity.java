/*
 * Runs the phone-registration screen: it loads an image captcha, sends an SMS verification code
 * with a resend countdown, submits the registration, then logs in and opens the profile screen.
 * Requests go out as ParamsResult events on the default EventBus with codes 2074, 2075 and 2079,
 * and replies come back as Response2 events to onEvent. A bound service delivers messages 105, 214
 * and 215 to RegisterHandler. The handler also drives the countdown by reposting message 128 each
 * second, sharing countdownSeconds and sendCodeButton with showCountdown and the 2075 reply. A
 * successful registration reply on either path stores the session and user name and calls
 * loginToServer; failures clear those preference keys and show text in errorText.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.activity.BaseWhiteActivity;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.galaxy.discount.core.PayServiceLocator;
import com.lanlatra.galaxy.discount.core.callback.Callbacks;
import com.lanlatra.galaxy.discount.util.ImageUtils;
import com.lanlatra.galaxy.discount.pay.PayRepository;
import com.lanlatra.lib.api.ImageInfo;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.api.event.Response2;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.StringUtils;
import com.lanlatra.lib.log.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 注册流程 验证手机号 短信验证码
 */
public class RegisterActivity extends BaseWhiteActivity implements View.OnClickListener {
    public static final String CLASS_TAG = RegisterActivity.class.getCanonicalName();

    /**
     * Message ids passed to MessengerServiceConnection when binding and to doUnbindService when
     * unbinding; RegisterHandler has a case for each of them.
     */
    private static final int[] MESSAGE_IDS = {105, 214, 215};

    /**
     * Created in onCreate before anything can post to it; it receives both the service replies and
     * the self-posted countdown ticks.
     */
    private RegisterHandler handler;

    private ServiceConnection serviceConnection = new MessengerServiceConnection(CLASS_TAG, MESSAGE_IDS);

    /**
     * Holds 60 while no countdown is running; showCountdown uses the value 60 to tell an idle
     * button from one in the middle of a countdown.
     */
    private int countdownSeconds = 60;
    private Button sendCodeButton;//获取验证按钮
    private Button nextButton;//下一步按钮
    TextView errorHintView;
    /**
     * Stays false until the service sends message 105; while it is false, tapping the send-code
     * button only clears the error.
     */
    private boolean phoneValid = false;

    private String phoneNumber;
    private String captchaCode;
    private String captchaSessionCode;
    private Animation shakeAnimation;

    private TextView errorText;
    private EditText verifyCodeInput;
    private EditText captchaInput;

    private boolean sendingCode = false;

    private String password;
    private boolean captchaEnabled = false;
    private View loadingView;

    private ViewStub loadingStub;
    private ImageView captchaImage;
    private TextView forgetPwdText;

    /**
     * Last captcha image reply; sendVerifyCode reuses its params so the SMS request carries the
     * data tied to the shown captcha.
     */
    private ImageInfo captchaResponse;
    /**
     * Set while a captcha request is in flight so repeated taps post only one 2074 event; the 2074
     * reply clears it.
     */
    private boolean captchaLoading = false;
    private TextView privacyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets onEvent receive Response2 replies; onDestroy unregisters it again.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_register);
        handler = new RegisterHandler(this);
        // Wraps the handler so messages sent to this Messenger are processed by
        // RegisterHandler.handleMessage.
        replyMessenger = new Messenger(handler);
        doBindService(serviceConnection);

        // The phone number and password come from the calling Intent and are not edited on this
        // screen; submitRegister and loginToServer both use them.
        phoneNumber = getIntent().getStringExtra("key_phone_number");
        password = getIntent().getStringExtra("key_password");//传过来的密码

        loadingStub = (ViewStub) findViewById(R.id.loading_stub);
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        errorText = (TextView) findViewById(R.id.tv_error_show);

        initHeaderLayout("", getString(R.string.login_and_regist), "");
        errorHintView = (TextView) findViewById(R.id.tv_margin);
        leftView.setOnClickListener(this);
        captchaInput = (EditText) findViewById(R.id.et_img_verification);

        captchaImage = (ImageView) findViewById(R.id.iv_icon);
        forgetPwdText = (TextView) findViewById(R.id.tv_follow_pwd);
        forgetPwdText.setOnClickListener(this);
        captchaImage.setOnClickListener(this);

        nextButton = (Button) findViewById(R.id.btn_act_registnext_ok);
        nextButton.setOnClickListener(this);
        nextButton.setEnabled(false);

        sendCodeButton = (Button) findViewById(R.id.btn_act_registnext_requre);
        sendCodeButton.setOnClickListener(this);

        verifyCodeInput = (EditText) findViewById(R.id.edtv_act_registnext_ckeck_num);

        verifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                hideError();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // The Next button is enabled only while the SMS code field is non-empty, so onClick's
            // empty-code branch mainly handles whitespace-only input.
            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }
        });

        captchaInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                hideError();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Each captcha edit re-checks the send button: when idle it becomes enabled at 4 or
            // more characters, and during a countdown nothing changes.
            @Override
            public void afterTextChanged(Editable s) {
                showCountdown(0);
            }
        });
        // Sets the initial button state: countdownSeconds is 60 and the captcha field is empty, so
        // the button starts disabled with the send-code label.
        showCountdown(0);
        requestCaptcha();

        privacyText = (TextView) findViewById(R.id.action_service_privacy);
        privacyText.setOnClickListener(this);
    }


    /**
     * Despite the parameter name, a positive value is shown in seconds; a value of 0 or less only
     * updates the button when no countdown is running.
     */
    private void showCountdown(int millisUntilFinished) {
        if (millisUntilFinished <= 0) {
            // countdownSeconds below 60 means the handler is counting down and owns the button
            // text, so the button is left alone here.
            if (countdownSeconds >= 60) {
                if (captchaInput.getText().length() < 4) {
                    sendCodeButton.setEnabled(false);
                } else {
                    sendCodeButton.setEnabled(true);
                }
                sendCodeButton.setText(R.string.acque_num);
            }
        } else {
            sendCodeButton.setEnabled(false);
            // For example, 45000 becomes 45 after integer division and is formatted into
            // R.string.time.
            sendCodeButton.setText(String.format(getResources().getString(R.string.time), millisUntilFinished / 1000));
        }
    }

    /**
     * Handles replies to the three request codes this activity posts; Response2 events with other
     * codes are ignored.
     */
    @Subscribe
    public void onEvent(Response2 event) {
        if (event != null) {
            // Captcha reply: on success the bitmap is shown and message 800 is scheduled after
            // 180000 ms, which is three minutes; on failure the image is cleared and the server
            // message is shown as a toast.
            if (event.code == 2074) {
                captchaLoading = false;
                if (event.status == 0) {
                    if (event.data instanceof ImageInfo) {
                        captchaResponse = (ImageInfo) event.data;
                        captchaImage.setImageBitmap(captchaResponse.getBitmap());
                        handler.sendEmptyMessageDelayed(800, 180000L);
                    }
                } else {
                    captchaImage.setImageDrawable(null);
                    ToastUtil.show(this, event.message);
                }
            } else if (event.code == 2075) {
                hideLoading();
                if (event.status == 0) {
                    ToastUtil.show(this, "已发送");
                } else {
                    if (event.status == 1) {
                        countdownSeconds = 60;
                        handler.removeMessages(128);
                        showCountdown(0);
                        ToastUtil.show(this, event.message);
                    } else {
                        ToastUtil.show(this, event.message);
                    }
                }
            } else if (event.code == 2079) {
                // Registration reply: only the first object of the data array is read. If the
                // array is empty or null, nothing is stored and the loading view stays visible.
                if (event.status == 0) {
                    JSONArray resultData = (JSONArray) event.data;
                    if (resultData != null && resultData.length() > 0) {


                        JSONObject json = resultData.optJSONObject(0);
                        String email = json.optString("email");
                        String mobile = json.optString("mobile");
                        json.optString("regdate");
                        String sessionCode = json.optString("sessionToken");

                        LogUtil.error("yi", "RegisterActivity >> Constants.Key.KEY_USER_MOBILE : " + mobile);
                        GalaxyAppliaction.getInstance().setSessionCode(sessionCode);
                        // The mobile number is used as the user name when it is present; otherwise
                        // the email is used. key_user_mobile gets an empty string unless
                        // StringUtils.isValidPhone accepts the number.
                        PreferenceHelper.getInstance().putValue("key_user_name", TextUtils.isEmpty(mobile) ? email : mobile);
                        PreferenceHelper.getInstance().putValue("key_user_mobile", StringUtils.isValidPhone(mobile) ? mobile : "");
                        PreferenceHelper.getInstance().putValue("key_session_code", sessionCode);

                        // loginToServer is given the same mobile-or-email name that was stored as
                        // key_user_name.
                        StringUtils.showToast(this, "注册成功");
                        MobclickAgent.onEvent(this, "RegisterSuccess");
                        LogUtil.error("yi", "注册成功: email: " + email + " mobile: " + mobile);
                        //注册成功
                        loginToServer(TextUtils.isEmpty(mobile) ? email : mobile);
                    }
                } else {
                    // A failed registration removes any stored identity keys so no half-saved
                    // login is left behind.
                    PreferenceHelper.getInstance().removeValue("api_uid");
                    PreferenceHelper.getInstance().removeValue("key_user_name");
                    PreferenceHelper.getInstance().removeValue("key_user_mobile");
                    PreferenceHelper.getInstance().removeValue("key_session_code");

                    hideLoading();
                    showError(event.message);
                }
            }
        }
    }

    /**
     * Posts the 2075 request and starts the resend countdown; it returns early while a countdown
     * tick is pending, so only one countdown runs at a time.
     */
    private void sendVerifyCode() {
        if (handler.hasMessages(128)) {
            return;
        }
        showLoading();

        ParamsResult event = new ParamsResult();
        event.code = 2075;

        // Starts from the params of the last captcha reply, or from a new map if there is none,
        // then adds the mobile number and the typed captcha text.
        if (captchaResponse != null)
            event.params = captchaResponse.getParams();
        if (event.params == null)
            event.params = new HashMap<>();

        event.params.put("mobile", phoneNumber);
        event.params.put("verifyCode", captchaInput.getText().toString().trim());
        EventBus.getDefault().post(event);

        // The first tick after one second makes countdownSeconds 59. Ticks continue until the
        // value reaches 0, which is about 60 seconds.
        handler.sendEmptyMessageDelayed(128, 1000);
    }

    /**
     * The guard flag is set before posting, so a tap before the reply arrives does nothing. A
     * request that never gets a 2074 reply leaves the flag set.
     */
    public void requestCaptcha() {
        if (!captchaLoading) {
            captchaLoading = true;
            ParamsResult event = new ParamsResult();
            event.code = 2074;
            event.params = new HashMap<>();
            EventBus.getDefault().post(event);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering and unbinding here stop EventBus events and service messages from reaching
        // a destroyed activity.
        EventBus.getDefault().unregister(this);
        doUnbindService(serviceConnection, CLASS_TAG, MESSAGE_IDS);
    }

    private void updateNextButton() {
        if (sendingCode) {
            sendCodeButton.setEnabled(true);
        } else {
            sendCodeButton.setEnabled(false);
        }
    }

    /**
     * errorText and errorHintView take turns: showing an error hides the hint view, and hideError
     * reverses this.
     */
    private void showError(String errorMessage) {
        errorText.setText(errorMessage);
        if (errorText.getVisibility() == View.GONE) {
            errorText.setVisibility(View.VISIBLE);
        }
        errorHintView.setVisibility(View.GONE);
    }

    private void hideError() {
        if (errorText.getVisibility() == View.VISIBLE) {
            errorText.setVisibility(View.GONE);
        }
        errorHintView.setVisibility(View.VISIBLE);
    }

    /**
     * <p>
     * 注释: 验证成功通知.
     * </p>
     */
    private final void notifyLoginSuccess() {
        // Sends message 181 with no data through the inherited sendMessage; it runs after a
        // successful login.
        sendMessage(181, null);
    }

    /**
     * The captcha image and the tv_follow_pwd text both reload the captcha. The header's left view
     * closes the screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_icon:
            case R.id.tv_follow_pwd:
                requestCaptcha();
                break;
            case R.id.header_left_textview:
                finish();
                break;
            case R.id.btn_act_registnext_requre:
                hideError();
                if (!ConnectivityUtils.isNetworkAvailable(this)) {
                    showError(getString(R.string.network_anomalies));
                } else {
                    // Nothing is sent until the service has confirmed the phone with message 105.
                    // After that, an empty number and one that StringUtils.isValidPhone rejects
                    // both show the wrong-phone error.
                    if (phoneValid) {
                        if (TextUtils.isEmpty(phoneNumber)) {
                            showError(getString(R.string.wrong_phone));
                        } else if (!StringUtils.isValidPhone(phoneNumber)) {
                            showError(getString(R.string.wrong_phone));
                        } else {
                            sendVerifyCode();
                        }
                    }
                }
                break;
            case R.id.btn_act_registnext_ok:
                hideError();
                if (!ConnectivityUtils.isNetworkAvailable(this)) {
                    showError(getString(R.string.network_anomalies));
                } else {
                    // Trimmed input is checked, so a code made only of spaces shows the error and
                    // shakes the field instead of being submitted.
                    if (TextUtils.isEmpty(verifyCodeInput.getText().toString().trim())) {
                        showError(getString(R.string.wrong_ac_password));
                        verifyCodeInput.startAnimation(shakeAnimation);
                    } else {
                        submitRegister();
                        hideKeyboard();
                        MobclickAgent.onEvent(this, "Register_OK_New");
                    }
                }
                break;
            case R.id.action_service_privacy: {
                hideError();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setClass(this, ServicePrivacyActivity.class);
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * Posts the registration request; the phone number is sent as both userName and phoneNumber
     * along with the password from the Intent. The reply arrives as a 2079 Response2 or as message
     * 215.
     */
    private void submitRegister() {
        showLoading();
        ParamsResult event = new ParamsResult();
        event.code = 2079;
        event.params = new HashMap<>();

        event.params.put("userName", phoneNumber);
        event.params.put("phoneNumber", phoneNumber);
        event.params.put("password", password);
        event.params.put("phoneCode", verifyCodeInput.getText().toString().trim());
        EventBus.getDefault().post(event);

    }

    /**
     * Static with a WeakReference, so pending messages, including delayed countdown ticks, do not
     * keep the activity alive. Messages that arrive after the activity is collected are dropped.
     */
    private static final class RegisterHandler extends Handler {

        private final WeakReference<RegisterActivity> activityRef;

        public RegisterHandler(RegisterActivity activity) {
            activityRef = new WeakReference<RegisterActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            RegisterActivity activity = activityRef.get();
            if (activity == null)
                return;

            // Only the service replies 214 and 215 read the Bundle; countdown ticks carry no data.
            Bundle data = msg.getData();
            switch (msg.what) {
                case 128: // countdown tick
                    // Each tick lowers the count and reposts itself after 1000 ms. When the count
                    // reaches 0 it is reset to 60 and the button gets its send-code label back.
                    activity.countdownSeconds--;
                    if (activity.countdownSeconds <= 0) {
                        activity.countdownSeconds = 60;
                        if (activity.sendCodeButton != null
                                && !activity.sendCodeButton.isEnabled()) {
                            activity.sendCodeButton.setEnabled(true);
                            activity.sendCodeButton.setText(R.string.acque_num);
                        }
                        this.removeMessages(128);
                    } else {
                        if (activity.sendCodeButton != null) {
                            if (activity.sendCodeButton.isEnabled()) {
                                activity.sendCodeButton.setEnabled(false);
                            }
                            activity.sendCodeButton.setText(String.valueOf(activity.countdownSeconds) + "秒可重发");
                        }
                        sendEmptyMessageDelayed(128, 1000);
                    }
                    break;
                // Registration reply delivered by the bound service, handled the same way as the
                // 2079 event. Error 300 and any other non-zero error both clear the stored keys
                // and show the server message. A JSON parse failure is logged and shows the retry
                // message.
                case 215: // registration response
                    boolean success7 = data.getBoolean("key_status");
                    String result7 = data.getString("key_data");
                    if (success7) {
                        LogUtil.info("yi", "content for [" + msg.what + "] " + result7);
                        if (StringUtils.isNotEmpty(result7)) {
                            try {
                                JSONObject json = new JSONObject(result7);
                                int error = json.getInt("error");
                                String message = json.getString("message");
                                if (error == 0) {
                                    JSONArray resultData = json.getJSONArray("data");
                                    if (resultData != null && resultData.length() > 0) {

                                        JSONObject json2 = resultData.getJSONObject(0);
                                        String email = json2.optString("email");
                                        String mobile = json2.optString("mobile");
                                        json2.optString("regdate");
                                        String sessionCode = json2.optString("sessionToken");

                                        LogUtil.error("yi", "RegisterActivity >> Constants.Key.KEY_USER_MOBILE : " + mobile);
                                        GalaxyAppliaction.getInstance().setSessionCode(sessionCode);
                                        PreferenceHelper.getInstance().putValue("key_user_name", TextUtils.isEmpty(mobile) ? email : mobile);
                                        PreferenceHelper.getInstance().putValue("key_user_mobile", StringUtils.isValidPhone(mobile) ? mobile : "");
                                        PreferenceHelper.getInstance().putValue("key_session_code", sessionCode);

                                        StringUtils.showToast(activity, "注册成功");
                                        MobclickAgent.onEvent(activity, "RegisterSuccess");
                                        LogUtil.error("yi", "注册成功: email: " + email + " mobile: " + mobile);
                                        //注册成功
                                        activity.loginToServer(TextUtils.isEmpty(mobile) ? email : mobile);
                                    }
                                } else if (error == 300) {
                                    activity.hideLoading();
                                    LogUtil.error("yi", "error----->" + error + message);
                                    activity.showError(message);
                                    PreferenceHelper.getInstance().removeValue("api_uid");
                                    PreferenceHelper.getInstance().removeValue("key_user_name");
                                    PreferenceHelper.getInstance().removeValue("key_user_mobile");
                                    PreferenceHelper.getInstance().removeValue("key_session_code");
                                } else {
                                    PreferenceHelper.getInstance().removeValue("api_uid");
                                    PreferenceHelper.getInstance().removeValue("key_user_name");
                                    PreferenceHelper.getInstance().removeValue("key_user_mobile");
                                    PreferenceHelper.getInstance().removeValue("key_session_code");

                                    activity.hideLoading();
                                    activity.showError(message);
                                }
                            } catch (Exception e) {
                                LogUtil.error("yi", "can not parse json: " + e.getMessage());
                                activity.hideLoading();
                                activity.showError("注册失败，请稍后重试");
                            }
                        } else {
                            activity.hideLoading();
                            activity.showError("注册失败，请稍后重试");
                        }
                    } else {

                        activity.hideLoading();
                        activity.showError("注册失败，请稍后重试");
                    }
                    break;
                case 214: // verification code response
                    // Captcha-code reply: on error 0 the numeric code and its session code are
                    // stored on the activity. A non-zero error, an empty body or a false status
                    // shows the retry message.
                    boolean success = data.getBoolean("key_status");
                    String result = data.getString("key_data");
                    if (success) {
                        LogUtil.info("yi", "content for [" + msg.what + "] " + result);
                        if (StringUtils.isNotEmpty(result)) {
                            try {
                                JSONObject json = new JSONObject(result);
                                int error = json.getInt("error");
                                if (error == 0) {
                                    JSONObject data2 = json.getJSONObject("data");
                                    if (data2 != null) {
                                        activity.captchaCode = String.valueOf(data2.getInt("code"));
                                        activity.captchaSessionCode = data2.getString("sessionCode");
                                    }
                                } else {
                                    activity.showError("没有获取到验证码，请稍后重试");
                                }
                            } catch (Exception e) {
                                // A parse failure here is only logged; no error text is shown to
                                // the user.
                                LogUtil.error("yi", "can not parse json: " + e.getMessage());
                            }
                        } else {
                            activity.showError("没有获取到验证码，请稍后重试");
                        }
                    } else {
                        activity.showError("没有获取到验证码，请稍后重试");
                    }
                    break;
                case 105: // phone number accepted
                    // This is the only place phoneValid becomes true, which unlocks the send-code
                    // button's handler.
                    activity.phoneValid = true;
                    break;
            }
        }

    }

    /**
     * Logs in with the registered name and the password passed through ImageUtils.sha512Hex. Only
     * a non-null result counts as success; a null result and onError both clear the stored keys
     * and show the login-failure text.
     */
    private void loginToServer(String name) {

        String pswSHA = ImageUtils.sha512Hex(password);
        PayServiceLocator.getService(this).login(name, pswSHA, name, null, new Callbacks.Callback<PayRepository.Receipt>() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(PayRepository.Receipt result) {
                LogUtil.error("yi", "loginToApiServer >> onSuccess >>  result >> userId  : " + (result == null ? "null" : String.valueOf(result.amount)));
                if (result != null) {
                    // The result's amount is stored as api_uid, and its count is stored as
                    // key_user_pointer_from_mobile.
                    PreferenceHelper.getInstance().putValue("api_uid", String.valueOf(result.amount));

                    GalaxyAppliaction.getInstance().setLogin(true);
                    PreferenceHelper.getInstance().putValue("key_is_login", true);
                    setResult(19);
                    GalaxyAppliaction.getInstance().setLogin(true);
                    PreferenceHelper.getInstance().putValue("key_is_login", true);
                    PreferenceHelper.getInstance().putValue("key_user_pointer_from_mobile", result.count);
                    // Sends message 405, then message 181 through notifyLoginSuccess. Result code
                    // 19 is set for the caller before the activity finishes.
                    sendMessage(405, null);

                    StringUtils.showToast(RegisterActivity.this, "登录成功");

                    notifyLoginSuccess();
                    setResult(19);
                    hideKeyboard();
                    hideLoading();
                    // After a successful login, SetMyInforActivity is opened and this screen is
                    // finished, so the back button does not return here.
                    Intent intent = new Intent();
                    intent.setClass(RegisterActivity.this, SetMyInforActivity.class);
                    startActivity(intent);
                    finish();

                } else {
                    // Unlike onError, this branch leaves the stored name and mobile keys that the
                    // registration step wrote in place until these removals run, and it also
                    // removes key_user_id.
                    hideLoading();
                    PreferenceHelper.getInstance().removeValue("key_session_code");
                    PreferenceHelper.getInstance().removeValue("key_user_name");
                    PreferenceHelper.getInstance().removeValue("key_user_mobile");
                    PreferenceHelper.getInstance().removeValue("api_uid");
                    PreferenceHelper.getInstance().removeValue("key_user_id");
                    showError(getString(R.string.wrong_login_fail));
                    showError(getString(R.string.wrong_login_fail));
                }
            }

            @Override
            public void onError(int statusCode, String description) {
                hideLoading();
                LogUtil.error("yi", "loginToApiServer >> onfail >>  result >> userId  : " + description);
                PreferenceHelper.getInstance().removeValue("api_uid");
                PreferenceHelper.getInstance().removeValue("key_user_name");
                PreferenceHelper.getInstance().removeValue("key_user_mobile");
                PreferenceHelper.getInstance().removeValue("key_session_code");
                PreferenceHelper.getInstance().removeValue("key_user_id");
                showError(getString(R.string.wrong_login_fail));
            }
        });

    }

    /**
     * Uses the SMS code field's window token, which is the window of this activity's content.
     */
    private void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(verifyCodeInput.getWindowToken(), 0);
    }

    /**
     * A ViewStub can be inflated only once, so the inflated view is kept and reused on later
     * calls.
     */
    private void showLoading() {
        if (loadingView == null) {
            loadingView = loadingStub.inflate();
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing if the loading view was never inflated, so the error paths can call it without
     * a prior showLoading.
     */
    private void hideLoading() {
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

}
