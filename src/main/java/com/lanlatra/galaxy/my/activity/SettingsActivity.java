/*
 * Builds the settings screen: push switch, hotline call, complaint, version, about, and a
 * ViewFlipper that shows either the login or the logout button. It talks to a message service
 * through the base class: onCreate binds with a reply Messenger around SettingsHandler, clicks and
 * the push switch send coded messages, and the handler reacts to 105, 181 and 220. Logout takes
 * two steps. The click evicts the cached avatar and sends request 220 with the session token and
 * logout parameters. The handler then parses the JSON reply and, on success, clears the login
 * state in the application object and preferences, sends message 182 and closes.
 */
package com.lanlatra.galaxy.my.activity;

import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.activity.BaseWhiteActivity;
import com.lanlatra.galaxy.common.bean.Params;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.common.util.ApiParams;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.galaxy.discuz.activity.PrePostFeedActivity;
import com.lanlatra.galaxy.login.activity.LoginActivity;
import com.lanlatra.lib.common.constant.ExtraKeys;
import com.lanlatra.lib.log.LogUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.kyleduo.switchbutton.SwitchButton;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class SettingsActivity extends BaseWhiteActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Passed both when subscribing and when unsubscribing, so the two calls name the same
     * subscriber.
     */
    public static final String CLASS_NAME = SettingsActivity.class.getCanonicalName();

    // 订阅的消息，220 为退出登录的结果
    private static final int[] messageCodes =
            new int[] {105, 220, 181};

    /**
     * Wrapped by replyMessenger in onCreate, so replies sent to that Messenger are run by
     * SettingsHandler.
     */
    private SettingsHandler handler;

    /**
     * Carries the class name and subscribed codes; onDestroy passes the same pair to
     * unregisterAndUnbind.
     */
    private ServiceConnection connection =
            new BaseWhiteActivity.MessengerServiceConnection(CLASS_NAME, messageCodes);

    private SwitchButton pushSwitch;

    private TextView phoneText;

    /**
     * Becomes true when message 105 arrives.
     */
    private boolean isInitialized = false;

    /**
     * Chooses what the complain button opens: the feedback form when true, the login screen
     * otherwise.
     */
    private boolean isLoggedIn = false;
    private ViewFlipper viewFlipper;
    private Button onlineServiceButton;
    private Button complainButton;
    private Button aboutButton;
    private Button versionButton;
    private LinearLayout callLayout;
    /**
     * Read once in onCreate, shown in phoneText and passed to CallActivity as key_phone_number, so
     * the shown and the dialled number match.
     */
    private String hotLine;
    private Button loginButton, logoutButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        handler = new SettingsHandler(this);
        replyMessenger = new Messenger(handler);
        bindMessageService(connection);
        // The login state is read here and read again when message 181 arrives, so the complain
        // button follows the current state.
        isLoggedIn = PreferenceHelper.getInstance().getBoolean2("key_is_login", false);
        setHeaderTitles("", getString(R.string.settings), "");

        pushSwitch = (SwitchButton) findViewById(R.id.setting_push_switch);
        // Push defaults to on when nothing is stored. The listener is attached only after
        // setChecked, so restoring the stored value doesn't fire onCheckedChanged and resend
        // message 436.
        boolean isChecked = PreferenceHelper.getInstance().getBoolean2("key_accept_push", true);
        pushSwitch.setChecked(isChecked);
        pushSwitch.setOnCheckedChangeListener(this);
        callLayout = (LinearLayout) findViewById(R.id.ll_act_setting_call);
        callLayout.setOnClickListener(this);
        phoneText = (TextView) findViewById(R.id.tv_setting_phone);
        hotLine = PreferenceHelper.getInstance().getString2("key_hot_line", "4000000000");
        phoneText.setText(hotLine);
        onlineServiceButton = (Button) findViewById(R.id.btn_setting_online_customer_service);
        onlineServiceButton.setOnClickListener(this);
        complainButton = (Button) findViewById(R.id.btn_setting_complain_product);
        complainButton.setOnClickListener(this);
        versionButton = (Button) findViewById(R.id.btn_setting_version_info);
        versionButton.setOnClickListener(this);
        aboutButton = (Button) findViewById(R.id.btn_setting_about_us);
        aboutButton.setOnClickListener(this);
        viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
        loginButton = (Button) findViewById(R.id.btn_setting_login);
        loginButton.setOnClickListener(this);
        logoutButton = (Button) findViewById(R.id.btn_setting_logout);
        logoutButton.setOnClickListener(this);
        // Shows child 1 when the application reports a logged-in user and child 0 otherwise;
        // message 181 repeats this check.
        viewFlipper.setDisplayedChild(GalaxyAppliaction.getInstance().isLogin() ? 0x01 : 0);
    }

    @Override
    public void onResume() {
        // Opens the analytics page span named Set; onPause closes it.
        MobclickAgent.onPageStart("Set");
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("Set");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the subscription with the same name and codes used in onCreate.
        unregisterAndUnbind(connection, CLASS_NAME, messageCodes);
    }

    /**
     * Static with a WeakReference, so pending messages don't keep a closed activity alive;
     * messages arriving after it is gone are ignored.
     */
    private static final class SettingsHandler extends Handler {

        private final WeakReference<SettingsActivity> activityRef;

        public SettingsHandler(SettingsActivity activity) {
            activityRef = new WeakReference<SettingsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SettingsActivity activity = activityRef.get();
            if (activity != null) {
                Bundle data = msg.getData();
                switch (msg.what) {
                    case 105:
                        activity.isInitialized = true;
                        break;
                    // Message 181 refreshes both views of the login state: the flipper child from
                    // the application object and isLoggedIn from the key_is_login preference.
                    case 181:
                        activity.viewFlipper.setDisplayedChild(GalaxyAppliaction.getInstance().isLogin() ? 0x01 : 0);
                        activity.isLoggedIn = PreferenceHelper.getInstance().getBoolean2("key_is_login", false);
                        break;
                    // A false status, empty content and unparsable JSON all end in the same retry
                    // toast. Parsed JSON whose error is 0 or 402 takes the logout path, and any
                    // other error shows the reply's message text.
                    case 220:
                        boolean status = data.getBoolean("key_status");
                        String content = data.getString("key_data");
                        if (status) {
                            LogUtil.info("yi", "content for [" + msg.what + "] " + content);
                            if (ToastUtil.isNotEmpty(content)) {
                                try {
                                    JSONObject jsonObj = new JSONObject(content);
                                    int error = jsonObj.getInt("error");
                                    String message = jsonObj.getString("message");
                                    if (error == 0 || error == 402) {
                                        // 清除用户状态
                                        if (GalaxyAppliaction.getInstance().isWeixinLogin()) {
                                            activity.clearUserState();
                                        }
                                        // Clears the in-memory login flags and session code, then
                                        // removes the stored user keys. After this,
                                        // MyPageActivity's reads of key_forum_count,
                                        // key_post_count and key_digest_count fall back to their
                                        // defaults.
                                        GalaxyAppliaction.getInstance().setLogin(false);
                                        GalaxyAppliaction.getInstance().setWeixinLogin(false);
                                        GalaxyAppliaction.getInstance().setSessionCode(null);
                                        GalaxyAppliaction.getInstance().setUmengLogin(false);
                                        PreferenceHelper.getInstance().removeValue("key_is_login");
                                        PreferenceHelper.getInstance().removeValue("key_weixin_login");
                                        PreferenceHelper.getInstance().removeValue("key_session_code");
                                        PreferenceHelper.getInstance().removeValue("key_user_name");
                                        PreferenceHelper.getInstance().removeValue("key_user_avatar");
                                        PreferenceHelper.getInstance().removeValue("key_user_mobile");
                                        PreferenceHelper.getInstance().removeValue("key_stage");
                                        PreferenceHelper.getInstance().removeValue("key_user_community");
                                        PreferenceHelper.getInstance().removeValue("key_house_type");
                                        PreferenceHelper.getInstance().removeValue("key_house_area");
                                        PreferenceHelper.getInstance().removeValue("key_house_style");
                                        PreferenceHelper.getInstance().removeValue("key_house_budget");
                                        PreferenceHelper.getInstance().removeValue("key_forum_count");
                                        PreferenceHelper.getInstance().removeValue("key_digest_count");
                                        PreferenceHelper.getInstance().removeValue("key_post_count");
                                        PreferenceHelper.getInstance().removeValue("umeng_is_login");
                                        PreferenceHelper.getInstance().removeValue("umeng_uid");
                                        PreferenceHelper.getInstance().removeValue("key_user_id");
                                        ToastUtil.showToast(activity, "成功退出登录");
                                        // Message 182 goes out after the state is cleared and
                                        // before finish, while the activity is still bound.
                                        activity.sendRefreshRequest();
                                        activity.finish();
                                    } else {
                                        ToastUtil.showToast(activity, message);
                                    }
                                } catch (Exception e) {
                                    // If the JSON is malformed or lacks error or message, the
                                    // failure is logged and the retry toast is shown.
                                    LogUtil.error("yi", "can not parse json: " + e.getMessage());
                                    ToastUtil.showToast(activity, "退出失败，请稍后重试");

                                }

                            } else {
                                ToastUtil.showToast(activity, "退出失败，请稍后重试");
                            }
                        } else {
                            ToastUtil.showToast(activity, "退出失败，请稍后重试");
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ll_act_setting_call:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setClass(SettingsActivity.this, CallActivity.class);
                intent.putExtra("key_phone_number", hotLine);
                startActivity(intent);
                break;
            case R.id.btn_setting_about_us:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setClass(SettingsActivity.this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_setting_version_info:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setClass(SettingsActivity.this, VersionActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_setting_logout:// 退出登录
                // Must run before the logout reply arrives, because the handler removes
                // key_user_avatar and the stored avatar URI would be gone.
                ImagePipeline imagePipeline = Fresco.getImagePipeline();

                Uri imageAvater = Uri.parse(PreferenceHelper.getInstance().getString2("key_user_avatar", ""));
                imagePipeline.evictFromMemoryCache(imageAvater);
                imagePipeline.evictFromDiskCache(imageAvater);
                Bundle data = new Bundle();
                // The request has two parts: the session token goes in a Params parcelable under
                // key_post_data, and the logout auth values go as a query string under key_params.
                // SettingsHandler's case 220 handles the reply.
                Params params = new Params();
                params.values.putAll(ApiParams.buildSessionToken(GalaxyAppliaction.getInstance().getSessionCode()));
                data.putString("key_params", ApiParams.toQueryString(ApiParams.buildLoginOutAuth()));
                data.putParcelable("key_post_data", params);
                sendMessage(220, data);

                break;
            case R.id.btn_setting_complain_product:// 投诉
                // Decided by isLoggedIn, which message 181 keeps current.
                if (isLoggedIn) {
                    Intent complain = new Intent();
                    complain.setClass(SettingsActivity.this, PrePostFeedActivity.class);
                    // Sends the feed type as an enum ordinal, so the receiver has to map it back
                    // by position; reordering the FeedType constants changes the value sent.
                    complain.putExtra("feed_type", ExtraKeys.FeedType.FEED_TYPE_COMMON.ordinal());
                    startActivity(complain);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setClass(SettingsActivity.this, LoginActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.btn_setting_login:

                intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setClass(SettingsActivity.this, LoginActivity.class);
                startActivity(intent);

                break; 
            default:
                break;
        }
    }

    private void clearUserState() {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Sends message 436 with push_agent set to the new state, then stores it under
        // key_accept_push, which onCreate reads to restore the switch.
        Bundle result = new Bundle();
        result.putBoolean("push_agent", isChecked);
        sendMessage(436, result);
        PreferenceHelper.getInstance().putValue("key_accept_push", isChecked);
    }

    private void sendRefreshRequest() {
        // Message 182 carries no payload.
        sendMessage(182, null);
    }
}
