/*
 * Lets a user enter a mobile number and submit it for binding through a bound messenger service.
 * onCreate binds the service and reads the user id from the launching intent, finishing at once if
 * the id is missing. The service signals readiness with message 105, which sets the ready flag.
 * Until then, taps on the header's right view do nothing. A tap packs the id, the trimmed number
 * and the application session code into a Bundle passed to sendMessage with code 264, and
 * BindMobileHandler parses the JSON reply that arrives under that same code.
 */
package com.lanlatra.galaxy.login.activity;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.activity.BaseWhiteActivity;
import com.lanlatra.galaxy.common.bean.Params;
import com.lanlatra.galaxy.common.util.ApiParams;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.lib.log.LogUtil;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 绑定手机号码。
 */
public class BindMobileActivity
        extends BaseWhiteActivity
        implements View.OnClickListener
{
    private static final String TAG = BindMobileActivity.class.getCanonicalName();

    /**
     * Codes registered through the service connection and unregistered in onDestroy: 105 marks the
     * service ready, and 264 carries the bind reply parsed in BindMobileHandler.
     */
    private static final int[] messageCodes = {
            105,
            264,
    };

    private String userId;

    private BindMobileHandler handler;
    private ServiceConnection serviceConnection
            = new MessengerServiceConnection(TAG, messageCodes);

    private EditText mobileEditor;
    private Animation shakeAnimation;
    /**
     * Stays false until the handler receives code 105, so taps that come before the service is
     * ready are ignored.
     */
    private boolean ready = false;

    @Override protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);

        // The handler must exist before replyMessenger wraps it and before the service is bound,
        // so that replies have somewhere to go.
        handler = new BindMobileHandler(this);
        replyMessenger = new Messenger(handler);
        doBindService(serviceConnection);

        final Intent intent = getIntent();
        if (intent != null) {
            userId = intent.getStringExtra("key_id");
        }

        // Covers a null intent, a missing extra and an empty string alike. In that case the click
        // listener is never attached, so onClick cannot reach the unset editor.
        if (TextUtils.isEmpty(userId)) {
            ToastUtil.show(this, R.string.illegal_parameter);
            finish();
        }
        else {
            shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
            initHeaderLayout("", getString(R.string.bind_phonenum), getString(R.string.save));
            mobileEditor = (EditText) findViewById(R.id.mobile_editor);
            rightView.setOnClickListener(this);
        }
    }

    @Override protected void onDestroy()
    {
        super.onDestroy();
        doUnbindService(serviceConnection, TAG, messageCodes);
    }

    @Override public void onClick(final View view)
    {
        switch (view.getId()) {
            case R.id.header_right_textview:
                if (ready) {
                    // Trimming makes whitespace-only input count as empty: "   " shows the toast
                    // and shakes the editor instead of sending a request.
                    final String mobile = mobileEditor.getText().toString().trim();
                    if (TextUtils.isEmpty(mobile)) {
                        ToastUtil.showMessage(this, "手机号码不能为空");
                        mobileEditor.startAnimation(shakeAnimation);
                    }
                    else {
                        final Bundle data = new Bundle();
                        final Params params = new Params();
                        // The bind values travel as a Parcelable under key_post_data, while
                        // key_params carries a separate query string built by ApiParams.
                        params.values.putAll(ApiParams.buildBindMobile(userId, mobile, GalaxyAppliaction.getInstance().getSessionCode()));
                        data.putString("key_params", ApiParams.toQueryString(ApiParams.buildBindWechat()));
                        data.putParcelable("key_post_data", params);
                        sendMessage(264, data);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Static with a weak reference, so queued messages do not hold a destroyed activity, and any
     * message that arrives after it has been collected is dropped.
     */
    private static final class BindMobileHandler
            extends Handler
    {
        private final WeakReference<BindMobileActivity> activityRef;

        public BindMobileHandler(final BindMobileActivity activity)
        {
            activityRef = new WeakReference<BindMobileActivity>(activity);
        }

        @Override public void handleMessage(final Message msg)
        {
            final BindMobileActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            final Bundle data = msg.getData();

            switch (msg.what) {
                case 105:
                    activity.ready = true;
                    break;
                case 264:
                    // A false key_status and an empty key_data both end in the same retry toast.
                    // Only non-empty content is parsed as JSON.
                    final boolean status = data.getBoolean("key_status");
                    final String content = data.getString("key_data");
                    if (status) {
                        LogUtil.info("yi", "content for [" + msg.what + "] " + content);
                        if (ToastUtil.isNotEmpty(content)) {
                            try {
                                final JSONObject json = new JSONObject(content);
                                final int error = json.getInt("error");
                                final String message = json.getString("message");
                                // Error 0 (bound) and 300 (already bound) both close the screen.
                                // Any other code shows the server's message and leaves the screen
                                // open so the user can retry.
                                if (error == 0) {
                                    ToastUtil.showMessage(activity, "手机号码绑定成功");
                                    activity.finish();
                                }
                                else if (error == 300) {
                                    ToastUtil.showMessage(activity, "您已经绑定过手机");
                                    activity.finish();
                                }
                                else {
                                    ToastUtil.showMessage(activity, message);
                                }
                            } catch (Exception e) {
                                LogUtil.error("yi", "can not parse json: " + e.getMessage());
                            }
                        }
                        else {
                            ToastUtil.showMessage(activity, "手机号码绑定失败，请稍后重试");
                        }
                    }
                    else {
                        ToastUtil.showMessage(activity, "手机号码绑定失败，请稍后重试");
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
