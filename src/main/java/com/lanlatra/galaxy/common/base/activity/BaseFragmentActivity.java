package com.lanlatra.galaxy.common.base.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.service.MessageService;
import com.lanlatra.galaxy.common.util.TintManager;
import com.lanlatra.lib.log.PermissionUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

/**
 * 需要自定义头部的 FragmentActivity
 */
@Deprecated
public class BaseFragmentActivity extends FragmentActivity {
    public RelativeLayout headerLayout;
    public TextView leftView, middleView, rightView;

    protected TintManager tintManager;

    /**
     * Set as soon as bindService is called, before onServiceConnected. Only doUnbindService clears
     * it.
     */
    protected boolean isBound;

    /**
     * Null until connected and null again after a disconnect. sendMessage checks it before
     * sending.
     */
    protected Messenger serviceMessenger = null;
    protected Messenger replyMessenger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Share results come back through this activity, so they are passed to the share SDK.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics onResume and onPause calls must stay paired so that each page visit is
        // bounded.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Call after setContentView. Missing header views are skipped, and empty texts keep the
     * layout's text. The right view keeps its layout visibility, and a left click only finishes.
     */
    public void initHeaderLayout(
            String leftText, String midText, String rightText) {
        headerLayout = (RelativeLayout) findViewById(R.id.head_layout);

        leftView = (TextView) findViewById(R.id.header_left_textview);
        middleView = (TextView) findViewById(R.id.header_middle_title);
        rightView = (TextView) findViewById(R.id.header_right_textview);

        if (leftView != null) {

            if (!TextUtils.isEmpty(leftText)) {
                leftView.setText(leftText);
            }

            leftView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    finish();
                }
            });
        }

        if (middleView != null && !TextUtils.isEmpty(midText)) {
            middleView.setText(midText);
        }

        if (rightView != null && !TextUtils.isEmpty(rightText)) {
            rightView.setText(rightText);
        }
    }

    /**
     * 绑定Service
     *
     * @param conn 监听 Service 连接
     */
    protected final void doBindService(ServiceConnection conn) {
        bindService(new Intent(this, MessageService.class), conn, Context.BIND_AUTO_CREATE);
        isBound = true;
    }

    /**
     * 解绑 Service
     *
     * @param conn         监听 Service 连接
     * @param className    当前页面的类名
     * @param messageTypes 关注的消息类型
     */
    protected final void doUnbindService(ServiceConnection conn, String className, int[]
            messageTypes) {
        if (isBound) {
            // If we have received the service, and hence registered with
            // it, then now is the time to unregister.
            if (serviceMessenger != null) {
                Bundle bundle = new Bundle();
                bundle.putString("key_class_name", className);
                bundle.putIntArray("key_interested_messages", messageTypes);

                // 106 is the unregister counterpart of the 104 in onServiceConnected and uses the
                // same bundle keys. It is sent before unbindService.
                Message msg = Message.obtain(
                        null, 106);
                msg.setData(bundle);
                msg.replyTo = replyMessenger;
                try {
                    serviceMessenger.send(msg);
                } catch (RemoteException e) {
                    // There is nothing special we need to do if the service
                    // has crashed.
                }
            }
            // Detach our existing connection.
            unbindService(conn);
            isBound = false;
        }
    }

    /**
     * 向消息中心 {@link MessageService} 发送消息
     *
     * @return 是否发送成功
     */
    protected final boolean sendMessage(int messageType, Bundle data) {
        // False when unbound, not yet connected or disconnected. The message carries no replyTo.
        if (!isBound || serviceMessenger == null) return false;
        try {
            Message msg = Message.obtain(null, messageType);
            if (data != null) {
                msg.setData(data);
            }
            serviceMessenger.send(msg);
        } catch (RemoteException e) {
            return false;
        }
        return true;
    }


    public static interface PermissionResultCallback {
        void onPermissionResult(boolean isComplete);
    }

    protected void checkPermission(String[] permissions, final PermissionResultCallback callback) {
        PermissionUtil.hasPermissions(this, permissions);
        // true comes only from onComplete and false from onDenied. The callback may be null.
        PermissionUtil.getInstance().requestPermissions(this, permissions, new PermissionUtil.PermissionCallback() {
            @Override
            public void onComplete() {
                if (callback != null)
                    callback.onPermissionResult(true);
            }

            @Override
            public void onDenied(String p) {
                if (callback != null)
                    callback.onPermissionResult(false);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // requestCode is ignored, so every permission result goes to PermissionUtil.
        PermissionUtil.onRequestPermissionsResult(permissions, grantResults);
    }

    /**
     * Inner class that writes the outer serviceMessenger. Reuse its className and ids in
     * doUnbindService so that 106 mirrors this 104.
     */
    public final class MessengerServiceConnection implements ServiceConnection {
        private final String className;
        private final int[] messageIds;

        public MessengerServiceConnection(String className, int[] messageIds) {
            this.className = className;
            this.messageIds = messageIds;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            // This is called when the connection with the service has been
            // established; wrap the binder in a Messenger to talk to the service.
            serviceMessenger = new Messenger(service);

            Bundle bundle = new Bundle();
            bundle.putString("key_class_name", className);
            bundle.putIntArray("key_interested_messages", messageIds);

            // We want to monitor the service for as long as we are
            // connected to it.
            try {
                Message msg = Message.obtain(null,
                        104);
                msg.setData(bundle);
                msg.replyTo = replyMessenger;
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                // In this case the service has crashed before we could even
                // do anything with it; we can count on soon being
                // disconnected (and then reconnected if it can be restarted)
                // so there is no need to do anything here.
            }
        }

        /**
         * isBound stays true here, so doUnbindService still unbinds but skips the 106 message.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            serviceMessenger = null;
        }
    }
}
