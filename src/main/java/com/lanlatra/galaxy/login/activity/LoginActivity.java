/*
 * Drives the password login screen: it checks the phone or email and password entered, then sends
 * requests through a bound messenger service and reacts to the replies that come back on
 * LoginHandler. A login runs in stages: code 433 checks the account, handleLoginResponse either
 * sends code 216 for the password login or opens registration, and the 216 reply stores the
 * session and calls loginToApiServer. loginToApiServer then logs into the pay service and finishes
 * with result 19 on success. The two text watchers keep loginButton enabled only while both fields
 * have text, and a double tap on the address label opens a dialog that writes a test host
 * preference.
 */
package com.lanlatra.galaxy.login.activity;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.activity.BaseWhiteActivity;
import com.lanlatra.galaxy.common.bean.Params;
import com.lanlatra.galaxy.common.util.ApiParams;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.discount.core.PayServiceLocator;
import com.lanlatra.galaxy.discount.core.callback.Callbacks;
import com.lanlatra.galaxy.discount.util.ImageUtils;
import com.lanlatra.galaxy.discount.pay.PayRepository;
import com.lanlatra.lib.log.IdGenerator;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.StringUtils;
import com.lanlatra.lib.log.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆注册控制界面
 *
 */
public class LoginActivity extends BaseWhiteActivity implements View.OnClickListener {

    /**
     * Passed with MESSAGE_CODES to the service connection at bind time and to doUnbindService in
     * onDestroy, so binding and unbinding use the same pair.
     */
    public final static String CLASS_NAME = LoginActivity.class.getCanonicalName();
    /**
     * Reply codes this screen binds and unbinds with; LoginHandler acts on 105, 216, 251 and 433
     * and ignores the rest through its default branch.
     */
    private final static int MESSAGE_CODES[] = {
            105,
            216,
            217,
            209,
            214,
            251,
            433
    };
    /**
     * Built lazily by showIpDialog on the first double tap and reused afterwards, so the onClick
     * branches that dismiss it run only after it exists.
     */
    private AlertDialog ipDialog;
    private Button sureButton;
    private Button cancelButton;
    /**
     * Time of the last single tap on the address label, compared against the next tap to spot a
     * double tap within 1000.
     */
    private long lastClickTime;
    private EditText phoneEdit;
    private String phoneNumber;
    private LinearLayout weixinView;
    /**
     * Filled in onCreate from an installed-app check on a fixed package name.
     */
    private boolean weixinInstalled = false;

    /**
     * Holds the activity only weakly; replyMessenger wraps it so service replies are handled on
     * this handler.
     */
    private LoginHandler loginHandler;
    private ServiceConnection messengerConnection = new MessengerServiceConnection(CLASS_NAME, MESSAGE_CODES);
    private Animation shakeAnimation;
    private TextView errorView;
    private TextView messageLoginView;
    private TextView inputAddressView;
    private EditText passwordEdit;
    private ViewStub loadingStub;
    /**
     * Set to true by LoginHandler when reply code 105 arrives.
     */
    private boolean serviceReady = false;
    /**
     * Tracks whether the password is masked; the toggle button flips it and swaps the icon to
     * match.
     */
    private boolean passwordHidden = true;
    private TextView forgetView;
    private Button weixinButton;
    private View loadingView;
    private View errorMarginView;
    private ImageButton clearButton;
    private ImageButton passwordToggle;

    private Button loginButton;
    /**
     * Set by the phone watcher from the untrimmed text, so a field holding only spaces still
     * counts as filled and enables the button; the trimmed check in onClick then rejects it.
     */
    private boolean phoneFilled = false;
    private boolean passwordFilled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_and_regist);

        // The handler and replyMessenger are created before doBindService, so a messenger exists
        // to receive replies once the service connects.
        loginHandler = new LoginHandler(this);
        replyMessenger = new Messenger(loginHandler);
        doBindService(messengerConnection);
        inputAddressView = (TextView) findViewById(R.id.input_id_adress);
        inputAddressView.setOnClickListener(this);
        Intent intent = getIntent();
        if (intent != null) {
            // Read from the launching intent under the same key RegisterActivity is given below.
            phoneNumber = intent.getStringExtra("key_phone_number");
        }
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        weixinInstalled = StringUtils.isAppInstalled(this, "com.tencent.mm");

        // Kept as a stub and inflated on first use by showLoading.
        loadingStub = (ViewStub) findViewById(R.id.loading_stub);
        getString(R.string.login);

        initHeaderLayout(getString(R.string.cannel), getString(R.string.login_and_regist), "");
        errorView = (TextView) findViewById(R.id.tv_error_show);
        errorMarginView = findViewById(R.id.tv_margin);
        // Clears the header's left drawable and background so only the cancel text shows;
        // rightView is made visible and routed to onClick.
        leftView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        leftView.setBackgroundResource(R.drawable.no_color);
        rightView.setVisibility(View.VISIBLE);
        rightView.setOnClickListener(this);
        weixinView = (LinearLayout) findViewById(R.id.weixin_view);
        // The alternative login row starts hidden.
        weixinView.setVisibility(View.GONE);
        weixinButton = (Button) findViewById(R.id.login_weixin);
        weixinButton.setOnClickListener(this);
        messageLoginView = (TextView) findViewById(R.id.tv_login_by_message);
        messageLoginView.setOnClickListener(this);
        phoneEdit = (EditText) findViewById(R.id.edtv_act_login_common_phone_num);
        passwordEdit = (EditText) findViewById(R.id.edtv_act_login_common_password);
        loginButton = (Button) findViewById(R.id.btn_act_login_common_ok);
        loginButton.setOnClickListener(this);
        // Starts disabled; only updateLoginButton enables it, once both watchers report text.
        loginButton.setEnabled(false);
        forgetView = (TextView) findViewById(R.id.btn_act_login_common_forget);
        forgetView.setOnClickListener(this);
        clearButton = (ImageButton) findViewById(R.id.action_common_clear);
        clearButton.setOnClickListener(this);
        passwordToggle = (ImageButton) findViewById(R.id.tv_login_password_show);
        passwordToggle.setOnClickListener(this);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit to the phone field hides a shown error before the text changes.
                hideError();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear button only while the phone field has text, and records that for
                // updateLoginButton; the visibility checks avoid setting a value it already has.
                if (TextUtils.isEmpty(s.toString())) {
                    if (clearButton.getVisibility() != View.INVISIBLE) {
                        clearButton.setVisibility(View.INVISIBLE);
                    }
                    phoneFilled = false;
                    updateLoginButton();
                } else {
                    if (clearButton.getVisibility() != View.VISIBLE) {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                    phoneFilled = true;
                    updateLoginButton();
                }
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit to the password field also clears a shown error.
                hideError();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Records whether the password field has text and re-evaluates the login button.
                if (TextUtils.isEmpty(s.toString())) {
                    passwordFilled = false;
                    updateLoginButton();
                } else {
                    passwordFilled = true;
                    updateLoginButton();
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Starts analytics page tracking for this screen; onPause ends it under the same page
        // name.
        MobclickAgent.onPageStart("Login");    //统计页面
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("Login");    //统计页面
        // Hides the soft keyboard before the screen leaves the foreground.
        hideKeyboard();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds after the superclass teardown, using the same connection, class name and codes
        // that were used at bind time.
        doUnbindService(messengerConnection, CLASS_NAME, MESSAGE_CODES);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both forgot-password ids open FollowPwdActivity and close this screen.
            case R.id.btn_act_login_common_forget:
                hideError();
                startActivity(new Intent(this, FollowPwdActivity.class));
                finish();
                break;
            case R.id.btn_act_login_dynamic_forget:
                hideError();
                startActivity(new Intent(this, FollowPwdActivity.class));
                finish();
                break;
            case R.id.action_common_clear:
                hideError();
                // Does nothing when the phone field is already empty; otherwise it clears the text
                // and refocuses the field.
                if (!TextUtils.isEmpty(phoneEdit.getText())) {
                    phoneEdit.setText(null);
                    phoneEdit.requestFocus();
                    if (clearButton != null && clearButton.getVisibility() != View.INVISIBLE) {
                        clearButton.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            case R.id.login_weixin:
                hideError();
                loginWithWeixin();
                break;
            // Switches to SMS login and closes this screen after logging an analytics event.
            case R.id.tv_login_by_message:  //短信登陆
                hideError();
                MobclickAgent.onEvent(this, "DuanXin_Login");    //统计短信登陆
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, LoginByMessageActivity.class);
                startActivity(intent);
                finish();
                break;
            // First login stage: stops at the first failed check (network, empty trimmed user
            // name, empty trimmed password, password rule), shaking the field and showing an error
            // without sending anything.
            case R.id.btn_act_login_common_ok:
                hideError();
                if (!ConnectivityUtils.isNetworkAvailable(this)) {    // 没有网络
                    showError(getString(R.string.network_anomalies));
                    return;
                }
                String userName = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(userName)) {
                    phoneEdit.startAnimation(shakeAnimation);
                    showError(getString(R.string.wrong_user_name));
                    return;
                }
                String password = passwordEdit.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    passwordEdit.startAnimation(shakeAnimation);
                    showError(getString(R.string.wrong_password));
                    return;
                }
                boolean isLeagalPassword = StringUtils.isLegalPassword(password);
                if (!isLeagalPassword) {
                    passwordEdit.startAnimation(shakeAnimation);
                    errorView.setText(R.string.wrong_password);
                    showError(getString(R.string.wrong_password));
                    return;
                }
                // The loading view is shown before code 433 is sent and is hidden by whichever
                // reply path ends the attempt.
                Bundle bundle = new Bundle();
                showLoading();
                // The user name is formatted by StringUtils.formatUserName, turned into
                // mobile-or-email check parameters, and sent as a query string under key_params.
                bundle.putString("key_params", ApiParams.toQueryString(ApiParams.buildCheckMobileOrEmail(StringUtils.formatUserName(userName))));
                sendMessage(433, bundle);
                MobclickAgent.onEvent(this, "Login_New");    //统计登陆
                break;
            // Double-tap detection: with a stored time of 5000, a tap at 5600 gives 600, which is
            // within 1000, so the dialog opens. A tap at 7000 gives 2000, so 7000 is stored
            // instead. The stored time is not updated when the dialog opens.
            case R.id.input_id_adress:
                // 一秒内连续点击两次弹出测试地址输入框
                long now = IdGenerator.now();
                if (now - lastClickTime <= 1000) {
                    showIpDialog();
                } else {
                    lastClickTime = now;
                }
                break;
            case R.id.btn_dialog_cannel:
                if (ipDialog.isShowing()) {
                    ipDialog.dismiss();
                }
                break;
            // Stores the trimmed phone field text as key_test_host; typing clear in any letter
            // case stores an empty value instead.
            case R.id.btn_dialog_sure:
                hideError();
                String text = phoneEdit.getText().toString().trim();
                if (text.equalsIgnoreCase("clear")) {
                    PreferenceHelper.getInstance().putValue("key_test_host", "");
                } else {
                    PreferenceHelper.getInstance().putValue("key_test_host", text);
                }
                if (ipDialog.isShowing()) {
                    ipDialog.dismiss();
                }
                break;
            // Switching the transformation method swaps between masked and plain text, and the
            // icon is updated to match.
            case R.id.tv_login_password_show:
                hideError();
                if (passwordHidden) {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordToggle.setImageResource(R.drawable.ic_password_look);
                    passwordHidden = false;
                } else {
                    passwordHidden = true;
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordToggle.setImageResource(R.drawable.ic_password_unlook);
                }
                // Moves the cursor to the end of the password after the display change.
                Editable etable = passwordEdit.getText();
                if (etable != null) {
                    int end = etable.length();
                    passwordEdit.setSelection(end);
                }
                break;
            default:
                break;
        }
    }


    /**
     * 响应返回键
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // On release of the back key, the screen sets result 0 and finishes; the event is still
        // passed to the superclass.
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        if (action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(0);
            finish();
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The error text and the margin view take turns: hiding the error shows the margin, and
     * showError does the reverse.
     */
    private void hideError() {
        if (errorView.getVisibility() == View.VISIBLE) {
            errorView.setVisibility(View.GONE);
        }
        errorMarginView.setVisibility(View.VISIBLE);
    }

    private void showError(final String errorText) {
        errorView.setText(errorText);
        if (errorView.getVisibility() == View.GONE) {
            errorView.setVisibility(View.VISIBLE);
        }
        errorMarginView.setVisibility(View.GONE);
    }

    /**
     * The button is enabled only when both flags are true; for example, a phone with an empty
     * password keeps it disabled.
     */
    private void updateLoginButton() {
        if (!passwordFilled || !phoneFilled) {
            loginButton.setEnabled(false);
        } else {
            loginButton.setEnabled(true);
        }
    }

    /**
     * A ViewStub can be inflated only once, so the inflated view is cached in loadingView and
     * reused on later calls.
     */
    private void showLoading() {
        if (loadingView == null) {
            loadingView = loadingStub.inflate();
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Safe to call before any loading view exists, because the null check skips it.
     */
    private void hideLoading() {
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void loginWithWeixin() {
    }

    /**
     * Logs the success event and sends code 181 with no bundle.
     */
    private final void reportLoginSuccess() {
        MobclickAgent.onEvent(this, "LoginSuccess_NewPU");  // 统计登陆成功
        sendMessage(181, null);
    }

    //显示ip弹出框
    private void showIpDialog() {

        // The dialog and its button listeners are built on the first call only; later calls just
        // show it again if it is hidden.
        if (ipDialog == null) {
            View view = getLayoutInflater().inflate(R.layout.input_ipadress_layout, null);
            ipDialog = new AlertDialog.Builder(this)
                    .setView(view)
                    .create();
            sureButton = (Button) view.findViewById(R.id.btn_dialog_sure);
            sureButton.setOnClickListener(this);
            cancelButton = (Button) view.findViewById(R.id.btn_dialog_cannel);
            cancelButton.setOnClickListener(this);
        }
        if (!ipDialog.isShowing()) {
            ipDialog.show();
        }
    }

    //隐藏键盘
    private void hideKeyboard() {
        // Uses the password field's window token, which the phone field shares, so the keyboard
        // hides whichever field has focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
        }
    }

    /**
     * 处理登录请求返回的结果
     *
     * @param result http 应答
     */
    private void handleLoginResponse(final String result) {
        // Handles the code 433 reply. optInt returns 0 when error is missing, so that case counts
        // as success. With error 0 and data "1", it sends code 216 with the password-login body.
        // Otherwise, a mobile-number user name opens RegisterActivity with the typed phone and
        // password, and any other name gets a toast.
        try {
            JSONObject obj = new JSONObject(result);
            int error = obj.optInt("error");
            String message = obj.optString("message");
            // The user name and password are read again from the fields at reply time, so edits
            // made while the check was pending are what get sent.
            String userName = phoneEdit.getText().toString().trim();
            String password = passwordEdit.getText().toString().trim();
            if (error == 0) {
                if ("1".equals(obj.optString("data"))) {
                    MobclickAgent.onEvent(this, "LoginButton");    //统计登陆
                    Bundle bundle = new Bundle();
                    Params postData = new Params();
                    // The user name and password travel as parcelable post data under
                    // key_post_data, while key_params holds only the query string for the login
                    // endpoint.
                    postData.values.putAll(ApiParams.buildPwdLogin(userName, password));
                    bundle.putString("key_params", ApiParams.toQueryString(ApiParams.buildLoginByPwd()));
                    bundle.putParcelable("key_post_data", postData);
                    sendMessage(216, bundle);
                    showLoading();
                } else if (StringUtils.isMobileNumber(userName)) {
                    MobclickAgent.onEvent(this, "RegisterButton");    //统计注册
                    Intent intent = new Intent();
                    intent.setClass(LoginActivity.this, RegisterActivity.class);
                    intent.putExtra("key_phone_number", userName);
                    intent.putExtra("key_password", password);
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtil.show(this, "用户名或者密码不正确");
                    hideLoading();
                }
            } else {
                // A nonzero error shows the server's message as a toast and ends the loading
                // state.
                StringUtils.showToast(this, message);
                hideLoading();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            hideLoading();
            showError(getString(R.string.wrong_login_fail));
        }
    }

    /**
     * Final stage: logs into the pay service with the trimmed password hashed by
     * ImageUtils.sha512Hex, passing userId in two argument positions. It also passes the user type
     * and card number that the code 216 reply stored, which default to an empty string when
     * absent.
     */
    private void loginToApiServer(String userId) {
        String pwd = passwordEdit.getText().toString().trim();
        String bgPwd = ImageUtils.sha512Hex(pwd);
        final String userType = PreferenceHelper.getInstance().getString2("key_login_user_type", "");
        final String bgCardNum = PreferenceHelper.getInstance().getString2("key_login_user_bgCardNum", "");
        PayServiceLocator.getService(this).login(userId, bgPwd, userId, null, userType, bgCardNum, new Callbacks.Callback<PayRepository.Receipt>() {
            @Override
            public void onSuccess(PayRepository.Receipt result) {
                // A non-null receipt means success: its amount is saved as api_uid and its count
                // under key_user_pointer_from_mobile. The login flags are set, codes 405 and 181
                // are sent, and the screen finishes with result 19.
                if (result != null) {
                    LogUtil.error("yi", "loginToApiServer >> onSuccess >>  result >> userId  : " + result.amount);
                    String user_id = String.valueOf(result.amount);
                    PreferenceHelper.getInstance().putValue("api_uid", user_id);

                    GalaxyAppliaction.getInstance().setLogin(true);
                    PreferenceHelper.getInstance().putValue("key_is_login", true);
                    PreferenceHelper.getInstance().putValue("key_user_pointer_from_mobile", result.count);
                    sendMessage(405, null);
                    StringUtils.showToast(LoginActivity.this, "登录成功");
                    reportLoginSuccess();

                    setResult(19);
                    hideKeyboard();
                    hideLoading();
                    finish();

                } else {
                    hideLoading();
                    PreferenceHelper.getInstance().removeValue("key_session_code");
                    PreferenceHelper.getInstance().removeValue("key_user_name");
                    PreferenceHelper.getInstance().removeValue("key_user_mobile");
                    PreferenceHelper.getInstance().removeValue("api_uid");
                    PreferenceHelper.getInstance().removeValue("key_user_id");
                    showError(getString(R.string.wrong_login_fail));
                    showError(getString(R.string.wrong_login_fail));
                    return;
                }
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onError(int error, String result) {
                // Any pay-service error ends loading, removes the stored session and user keys,
                // and shows the generic failure.
                hideLoading();
                LogUtil.error("yi", "loginToApiServer >> onfail >>  result >> userId  : " + result);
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
     * 接受结果的内部类
     */
    private static final class LoginHandler extends Handler {

        /**
         * A weak reference lets the activity be collected while replies are still queued; those
         * replies are then dropped by the null check in handleMessage.
         */
        private final WeakReference<LoginActivity> activityRef;

        public LoginHandler(LoginActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LoginActivity activity = activityRef.get();
            if (activity != null) {
                // Every handled code except 105 expects key_status and key_data in the message
                // bundle.
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 105:
                        activity.serviceReady = true;
                        break;
                    // Handles the password login reply. Only a true status with JSON text is
                    // parsed; any other reply shows the generic failure and hides loading. Because
                    // getInt and getString throw when a key is missing, such a reply lands in the
                    // catch, which hides loading without showing an error.
                    case 216:
                        boolean status = bundle.getBoolean("key_status");
                        String result = bundle.getString("key_data");
                        if (status) {
                            LogUtil.error("yi", "content for [" + msg.what + "]");
                            boolean resultJson = StringUtils.isJson(result);
                            if (resultJson) {
                                try {
                                    LogUtil.info("yi", "content for [" + msg.what + "]");
                                    JSONObject jsonObject = new JSONObject(result);
                                    int errCode = jsonObject.getInt("error");
                                    String error = jsonObject.getString("message");
                                    if (errCode == 0) {
                                        JSONArray datas = jsonObject.getJSONArray("data");
                                        // With error 0 but an empty data array, nothing further
                                        // runs and the loading view stays up.
                                        if (datas != null && datas.length() > 0) {
                                            JSONObject data = datas.getJSONObject(0);
                                            String userName = data.optString("email");
                                            String userMobile = data.optString("mobile");
                                            String userDate = data.optString("regdate");
                                            String userToken = data.optString("sessionToken");
                                            String userUid = data.optString("uid");
                                            String userTypes = data.optString("userType");
                                            String bgCardNum = data.optString("bgCardNum");
                                            PreferenceHelper.getInstance().putValue("key_user_name", !TextUtils.isEmpty(userMobile) ? userMobile : userName);
                                            PreferenceHelper.getInstance().putValue("key_user_mobile", StringUtils.isMobileNumber(userMobile) ? userMobile : "");
                                            PreferenceHelper.getInstance().putValue("key_session_code", userToken);
                                            // The user type and card number are stored here so
                                            // that loginToApiServer can read them back from
                                            // preferences.
                                            PreferenceHelper.getInstance().putValue("key_login_user_type", userTypes);
                                            PreferenceHelper.getInstance().putValue("key_login_user_bgCardNum", bgCardNum);
                                            GalaxyAppliaction.getInstance().setSessionCode(userToken);
                                            activity.loginToApiServer(!TextUtils.isEmpty(userMobile) ? userMobile : userName);
                                        }
                                    } else {
                                        activity.showError(error);
                                        activity.hideLoading();
                                    }
                                } catch (Exception e) {
                                    LogUtil.error("yi", "can not parse json: " + e.getMessage());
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
                    // Handles the other login reply. A non-empty session token stores the name,
                    // token and login flags, then starts loginToApiServer. It then finishes with
                    // result 19 straight away, without waiting for that call's callback. An empty
                    // token, a nonzero error, or a failed status only shows a toast.
                    case 251:

                        boolean infoStatus = bundle.getBoolean("key_status");
                        String infoResult = bundle.getString("key_data");
                        LogUtil.error("yi", "content for [" + msg.what + "] ; status : " + infoStatus);
                        if (infoStatus) {
                            LogUtil.info("yi", "content for [" + msg.what + "]");
                            boolean resultJson = StringUtils.isJson(infoResult);
                            if (resultJson) {
                                try {
                                    JSONObject jsonObject = new JSONObject(infoResult);
                                    int errCode = jsonObject.getInt("error");
                                    String error = jsonObject.getString("message");
                                    if (errCode == 0) {
                                        JSONArray datas = jsonObject.getJSONArray("data");
                                        if (datas != null && datas.length() > 0) {
                                            JSONObject data = datas.getJSONObject(0);
                                            String userName = data.optString("userName");
                                            String userToken = data.optString("sessionToken");
                                            String headImg = data.optString("headImg");
                                            if (!TextUtils.isEmpty(userToken)) {
                                                PreferenceHelper.getInstance().putValue("key_user_name", userName);
                                                PreferenceHelper.getInstance().putValue("key_is_login", true);
                                                PreferenceHelper.getInstance().putValue("key_weixin_login", true);
                                                PreferenceHelper.getInstance().putValue("key_session_code", userToken);
                                                activity.loginToApiServer(userName);
                                                GalaxyAppliaction.getInstance().setLogin(true);
                                                GalaxyAppliaction.getInstance().setSessionCode(userToken);
                                                GalaxyAppliaction.getInstance().setWeixinLogin(true);
                                                StringUtils.showToast(activity, "微信登录成功");
                                                activity.reportLoginSuccess();
                                                activity.setResult(19);
                                                activity.finish();

                                            } else {
                                                StringUtils.showToast(activity, "微信登录失败，请你重新登陆");
                                            }
                                        }
                                    } else {
                                        LogUtil.error("TAGh", error);
                                        StringUtils.showToast(activity, error);
                                    }
                                } catch (Exception e) {
                                    LogUtil.error("yi", "can not parse json: " + e.getMessage());
                                }
                            } else {
                                StringUtils.showToast(activity, "微信登录失败，请稍后重试");
                            }
                        } else {
                            StringUtils.showToast(activity, "微信登录失败，请稍后重试");
                        }
                        break;
                    // Handles the account check reply: a true status passes the text to
                    // handleLoginResponse, and a false one shows a toast and ends loading.
                    case 433:
                        boolean status3 = bundle.getBoolean("key_status");
                        String result3 = bundle.getString("key_data");
                        LogUtil.error("yi", "content for [" + msg.what + "] " + result3 + " ; status : " + status3);
                        if (status3) {
                            activity.handleLoginResponse(result3);
                        } else {
                            StringUtils.showToast(activity, "登录失败，请稍后重试");
                            activity.hideLoading();
                        }
                        break;
                    default:
                        break;
                }
            }

        }
    }


}
