/*
 * Runs an SMS login screen by posting ParamsResult requests on the EventBus and handling the
 * matching Response2 replies in onEvent by code. onCreate requests a picture captcha. The acquire
 * button then sends the SMS request, which needs a captcha, a valid phone number and the ready
 * flag, and starts a one-second countdown on MessageLoginHandler. The handler also sets ready when
 * the bound service sends 105. A successful login reply writes the session values to
 * PreferenceHelper and the application object, starts the pay server login without waiting for it,
 * and finishes with result 19.
 */
package com.lanlatra.galaxy.login.activity;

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
import com.lanlatra.galaxy.discount.pay.PayRepository;
import com.lanlatra.galaxy.discount.util.ImageUtils;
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
 * 短信登录: picture captcha (2074), SMS code (2075), then login by code (2078), whose reply is the
 * same user row as the password login; the pay server login follows as in LoginActivity.
 */
public class LoginByMessageActivity extends BaseWhiteActivity implements View.OnClickListener {

    public static final String CLASS_NAME = LoginByMessageActivity.class.getCanonicalName();

    /**
     * The same array is given when binding in onCreate and when unbinding in onDestroy.
     */
    private static final int[] MESSAGE_CODES = {105};

    private MessageLoginHandler handler;
    private ServiceConnection serviceConnection = new MessengerServiceConnection(CLASS_NAME, MESSAGE_CODES);

    /**
     * Seconds left before another SMS may be requested; 60 means no countdown runs.
     */
    private int countdown = 60;
    /**
     * Set only by handler message 105. Until then an acquire click that passes every other check
     * does nothing and shows no error.
     */
    private boolean ready = false;
    /**
     * Keeps a second 2074 request from going out while one is pending; the 2074 reply clears it
     * whatever its status.
     */
    private boolean captchaRequested = false;
    /**
     * Null until a status-0 2074 reply carries an ImageInfo; requestSmsCode reads its params.
     */
    private ImageInfo captchaData;

    private EditText phoneEditor;
    private EditText imageCodeEditor;
    private EditText verifyCodeEditor;
    private ImageView captchaImage;
    private Button acquireButton;
    private Button loginButton;
    private TextView errorText;
    private View errorMarginView;
    private ViewStub loadingStub;
    private View loadingView;
    private Animation shakeAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before requestCaptcha posts, so the 2074 reply can reach onEvent.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_login_by_message);

        // The handler must exist before the Messenger that wraps it and before the service is
        // bound.
        handler = new MessageLoginHandler(this);
        replyMessenger = new Messenger(handler);
        doBindService(serviceConnection);

        initHeaderLayout("", getString(R.string.login_by_message), "");
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        loadingStub = (ViewStub) findViewById(R.id.loading_stub);
        errorText = (TextView) findViewById(R.id.tv_error_show);
        errorMarginView = findViewById(R.id.tv_margin);
        phoneEditor = (EditText) findViewById(R.id.phone_number_editor);
        imageCodeEditor = (EditText) findViewById(R.id.et_img_verification);
        verifyCodeEditor = (EditText) findViewById(R.id.verify_code_editor);
        captchaImage = (ImageView) findViewById(R.id.iv_icon);
        captchaImage.setOnClickListener(this);
        acquireButton = (Button) findViewById(R.id.action_acquire);
        acquireButton.setOnClickListener(this);
        loginButton = (Button) findViewById(R.id.action_login);
        loginButton.setOnClickListener(this);
        // Stays disabled until the verify-code field has text; see its watcher.
        loginButton.setEnabled(false);

        imageCodeEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit hides a shown error before the text changes.
                hideError();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Has an effect only while no countdown runs.
                updateAcquireButton();
            }
        });
        verifyCodeEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                hideError();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                loginButton.setEnabled(!TextUtils.isEmpty(s.toString()));
            }
        });
        // Sets the initial state: with an empty picture code the acquire button is disabled.
        updateAcquireButton();
        requestCaptcha();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown ticks so none runs after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        doUnbindService(serviceConnection, CLASS_NAME, MESSAGE_CODES);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_icon:
                requestCaptcha();
                break;
            case R.id.action_acquire: {
                hideError();
                String phone = phoneEditor.getText().toString().trim();
                // Checks run in order: network, phone format, captcha, then ready; only the first
                // failure is shown.
                if (!ConnectivityUtils.isNetworkAvailable(this)) {
                    showError(getString(R.string.network_anomalies));
                } else if (!StringUtils.isMobileNumber(phone)) {
                    showError(getString(R.string.wrong_phone));
                    phoneEditor.startAnimation(shakeAnimation);
                } else if (captchaData == null) {
                    showError(getString(R.string.img_verfig_code_no));
                    // Ignored if a captcha request is already pending.
                    requestCaptcha();
                } else if (ready) {
                    requestSmsCode(phone);
                }
                break;
            }
            case R.id.action_login: {
                hideError();
                String phone = phoneEditor.getText().toString().trim();
                String code = verifyCodeEditor.getText().toString().trim();
                if (!ConnectivityUtils.isNetworkAvailable(this)) {
                    showError(getString(R.string.network_anomalies));
                } else if (!StringUtils.isMobileNumber(phone)) {
                    showError(getString(R.string.wrong_phone));
                    phoneEditor.startAnimation(shakeAnimation);
                } else if (TextUtils.isEmpty(code)) {
                    showError(getString(R.string.wrong_ac_password));
                    verifyCodeEditor.startAnimation(shakeAnimation);
                } else {
                    // Hidden again when the 2078 reply arrives.
                    showLoading();
                    ParamsResult event = new ParamsResult();
                    event.code = 2078;
                    event.params = new HashMap<>();
                    event.params.put("phoneNumber", phone);
                    event.params.put("phoneCode", code);
                    EventBus.getDefault().post(event);
                    // Recorded when the request is sent, before the reply is known.
                    MobclickAgent.onEvent(this, "DuanXin_Login_OK");
                }
                break;
            }
            default:
                break;
        }
    }

    @Subscribe
    public void onEvent(Response2 event) {
        if (event == null) {
            return;
        }
        if (event.code == 2074) {
            captchaRequested = false;
            if (event.status == 0) {
                // With status 0 but other data, captchaData keeps its earlier value.
                if (event.data instanceof ImageInfo) {
                    captchaData = (ImageInfo) event.data;
                    captchaImage.setImageBitmap(captchaData.getBitmap());
                }
            } else {
                // Only the image is cleared; captchaData keeps its earlier value.
                captchaImage.setImageDrawable(null);
                ToastUtil.show(this, event.message);
            }
        } else if (event.code == 2075) {
            // The countdown already started when the request went out. For failure statuses other
            // than 1 it keeps running.
            hideLoading();
            if (event.status == 0) {
                ToastUtil.show(this, "已发送");
            } else {
                // Status 1 means the code was not sent, so the button is freed at once.
                if (event.status == 1) {
                    countdown = 60;
                    handler.removeMessages(128);
                    updateAcquireButton();
                }
                ToastUtil.show(this, event.message);
            }
        } else if (event.code == 2078) {
            hideLoading();
            // The data must be a JSONArray when status is 0. A failure status or an empty array
            // both lead to the error branch.
            JSONArray rows = event.status == 0 ? (JSONArray) event.data : null;
            if (rows != null && rows.length() > 0) {
                // Only the first row is read; optString yields an empty string for missing keys.
                JSONObject row = rows.optJSONObject(0);
                String email = row.optString("email");
                String mobile = row.optString("mobile");
                String sessionToken = row.optString("sessionToken");
                // The user name prefers the mobile and falls back to the email; the stored mobile
                // is kept only if it passes the mobile-number check.
                PreferenceHelper.getInstance().putValue("key_user_name", !TextUtils.isEmpty(mobile) ? mobile : email);
                PreferenceHelper.getInstance().putValue("key_user_mobile", StringUtils.isMobileNumber(mobile) ? mobile : "");
                PreferenceHelper.getInstance().putValue("key_session_code", sessionToken);
                PreferenceHelper.getInstance().putValue("key_login_user_type", row.optString("userType"));
                PreferenceHelper.getInstance().putValue("key_login_user_bgCardNum", row.optString("bgCardNum"));
                PreferenceHelper.getInstance().putValue("key_is_login", true);
                // Sets the session in memory as well, next to the copy in the preferences.
                GalaxyAppliaction.getInstance().setSessionCode(sessionToken);
                GalaxyAppliaction.getInstance().setLogin(true);
                // Like the WeChat login of LoginActivity, a login without a password does not wait
                // for the pay server: its answer only brings the api uid and the points.
                loginToApiServer(!TextUtils.isEmpty(mobile) ? mobile : email, row.optString("userType"),
                        row.optString("bgCardNum"));
                sendMessage(405, null);
                StringUtils.showToast(this, "登录成功");
                MobclickAgent.onEvent(this, "LoginSuccess_NewPU");
                sendMessage(181, null);
                // The caller gets result code 19 before the screen closes.
                setResult(19);
                finish();
            } else {
                // The server message is shown when present, otherwise the generic failure string.
                showError(TextUtils.isEmpty(event.message) ? getString(R.string.wrong_login_fail) : event.message);
            }
        }
    }

    /**
     * The pay server login of LoginActivity. An SMS login has no password, so the typed code stands
     * in for it, as in FollowPwdActivity.
     */
    private void loginToApiServer(String userId, String userType, String bgCardNum) {
        // Reads the field when the login reply arrives, not when the request was sent, and hashes
        // it with SHA-512 into hex.
        String pwd = ImageUtils.sha512Hex(verifyCodeEditor.getText().toString().trim());
        PayServiceLocator.getService(this).login(userId, pwd, userId, null, userType, bgCardNum,
                new Callbacks.Callback<PayRepository.Receipt>() {
                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onSuccess(PayRepository.Receipt result) {
                        // A null receipt stores nothing; amount becomes api_uid as a string and
                        // count the points.
                        if (result != null) {
                            PreferenceHelper.getInstance().putValue("api_uid", String.valueOf(result.amount));
                            PreferenceHelper.getInstance().putValue("key_user_pointer_from_mobile", result.count);
                        }
                    }

                    @Override
                    public void onError(int error, String message) {
                        // A failure is only logged; the user is already logged in locally.
                        LogUtil.error("yi", "LoginByMessageActivity >> pay login failed : " + message);
                    }
                });
    }

    private void requestCaptcha() {
        // The flag is cleared when the reply arrives, so a tap on the image can retry only after
        // that.
        if (!captchaRequested) {
            captchaRequested = true;
            ParamsResult event = new ParamsResult();
            event.code = 2074;
            event.params = new HashMap<>();
            EventBus.getDefault().post(event);
        }
    }

    private void requestSmsCode(String phone) {
        // A pending tick means a countdown runs, so a second SMS request is refused.
        if (handler.hasMessages(128)) {
            return;
        }
        showLoading();
        ParamsResult event = new ParamsResult();
        event.code = 2075;
        // The captcha's own params go out with the mobile and the typed picture code.
        event.params = captchaData.getParams();
        if (event.params == null) {
            event.params = new HashMap<>();
        }
        event.params.put("mobile", phone);
        event.params.put("verifyCode", imageCodeEditor.getText().toString().trim());
        EventBus.getDefault().post(event);
        // The first tick comes one second later and drops countdown from 60 to 59.
        handler.sendEmptyMessageDelayed(128, 1000);
    }

    private void updateAcquireButton() {
        // 60 means idle; during a countdown this does nothing, so edits cannot re-enable the
        // button. At least 4 picture-code characters enable it.
        if (countdown >= 60) {
            acquireButton.setEnabled(imageCodeEditor.getText().length() >= 4);
            acquireButton.setText(R.string.acque_num);
        }
    }

    private void showError(String message) {
        // The error text and the margin view swap visibility, so only one shows.
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
        errorMarginView.setVisibility(View.GONE);
    }

    private void hideError() {
        errorText.setVisibility(View.GONE);
        errorMarginView.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        // A ViewStub can be inflated only once, so the inflated view is cached and reused.
        if (loadingView == null) {
            loadingView = loadingStub.inflate();
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * 105 marks the service as bound; 128 is the one-second tick of the resend countdown.
     */
    private static final class MessageLoginHandler extends Handler {
        private final WeakReference<LoginByMessageActivity> activityRef;

        MessageLoginHandler(LoginByMessageActivity activity) {
            activityRef = new WeakReference<LoginByMessageActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LoginByMessageActivity activity = activityRef.get();
            // Once the activity has been collected, messages are dropped.
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 105:
                    activity.ready = true;
                    break;
                case 128:
                    // Tick n leaves 60 - n, so the button shows 59 down to 1. The sixtieth tick
                    // reaches 0, resets countdown to 60 and re-enables the button through
                    // updateAcquireButton.
                    activity.countdown--;
                    if (activity.countdown <= 0) {
                        activity.countdown = 60;
                        activity.updateAcquireButton();
                    } else {
                        activity.acquireButton.setEnabled(false);
                        activity.acquireButton.setText(String.format(activity.getString(R.string.time),
                                activity.countdown));
                        // The next tick is queued only while time remains, so hasMessages(128)
                        // turns false once the countdown ends.
                        sendEmptyMessageDelayed(128, 1000);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
