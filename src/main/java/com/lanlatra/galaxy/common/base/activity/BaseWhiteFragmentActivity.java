/*
 * Base activity that hooks page statistics and share-result forwarding into the lifecycle, fills
 * an optional three-part header, and talks to MessageService through a Messenger. A subclass binds
 * with bindMessageService (or one of its aliases), passing an ActivityMessengerConnection. When
 * the service connects, that connection stores the service Messenger in serviceMessenger and sends
 * a bundle with the class name and message ids, after which sendMessage can deliver requests.
 * Later, unregisterAndUnbind must be given the same connection: it sends a deregistration bundle
 * if still connected, then unbinds and clears bound. All of these methods share the bound flag and
 * serviceMessenger.
 */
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
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.service.MessageService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

/**
 * 带头部的页面：继承本类
 *
 */
@Deprecated
public class BaseWhiteFragmentActivity extends FragmentActivity implements MessengerServiceConnection.Host {


    /**
     * Messenger placed in replyTo of the register and deregister messages; it stays null unless a
     * subclass assigns it.
     */
    protected Messenger replyTo;
    /**
     * Set as soon as bindService is called and cleared in unregisterAndUnbind; sendMessage and
     * unregisterAndUnbind do nothing while it is false.
     */
    protected boolean bound;
    /**
     * Set in onServiceConnected and nulled in onServiceDisconnected, and also null between binding
     * and the connect callback, so a sendMessage issued right after binding returns false.
     */
    protected Messenger serviceMessenger = null;


    //头部
    public TextView headerLeftText;
    public TextView headerTitle;
    public TextView headerRightText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is passed on to UMShareAPI as well, not only results this page
        // started for sharing.
        super.onActivityResult(requestCode, resultCode, data);
        /**通过onActivityResult的方法获取用户的授权状态，添加下列代码*/
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 设置页面统计
     */
    @Override
    protected void onResume() {
        // Paired with MobclickAgent.onPause below so each visible period of the page is counted.
        super.onResume();
        /**统计*/
        MobclickAgent.onResume(this);
    }

    /**
     * 设置页面统计
     */
    @Override
    protected void onPause() {
        super.onPause();
        /**统计*/
        MobclickAgent.onPause(this);
    }

    /**
     * 定义默认的 Header 文本
     *
     * @param headerLeft
     * @param headerTitle
     */
    public void setHeaderTexts(String headerLeft, String headerTitle, String headerRight) {

        // Views are looked up on every call, so this must run after a layout holding these ids is
        // set; a missing id leaves that field null and its part is skipped.
        this.headerLeftText = (TextView) (findViewById(R.id.header_left_textview));
        this.headerTitle = (TextView) findViewById(R.id.header_middle_title);
        this.headerRightText = (TextView) findViewById(R.id.header_right_textview);

        if (this.headerLeftText != null) {
            // A null or empty label keeps the layout's own text, but the finish-on-click listener
            // is attached either way.
            if (!TextUtils.isEmpty(headerLeft)) {
                this.headerLeftText.setText(headerLeft);
            }

            this.headerLeftText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseWhiteFragmentActivity.this.finish();
                }
            });
        }

        if (this.headerTitle != null && !TextUtils.isEmpty(headerTitle)) {
            this.headerTitle.setText(headerTitle);
        }

        if (this.headerRightText != null && !TextUtils.isEmpty(headerRight)) {
            this.headerRightText.setText(headerRight);
        }
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed; bound is set before onServiceConnected
     * arrives, so callers still have to wait for serviceMessenger before sending.
     */
    protected final void bindMessageService(ServiceConnection connection) {
        Intent bind = new Intent(this, MessageService.class);
        bindService(bind, connection, Context.BIND_AUTO_CREATE);
        bound = true;
    }


    protected final void unregisterAndUnbind(ServiceConnection connection, String className, int[] messages) {

        // Does nothing unless a bind is recorded, so a second call is a no-op.
        if (bound) {

            // Deregistration is sent only while the connection is live; the bundle uses the same
            // two keys as the one sent in onServiceConnected, but with what 106 instead of 104.
            if (serviceMessenger != null) {
                //创建要发给 Service 的 Messager
                Bundle clientBundle = new Bundle();
                clientBundle.putString("key_class_name", className);
                clientBundle.putIntArray("key_interested_messages", messages);
                Message msgToService = Message.obtain(null, 106);
                msgToService.setData(clientBundle);
                msgToService.replyTo = replyTo;
                try {
                    serviceMessenger.send(msgToService);
                } catch (RemoteException e) {
                }
            }

            // Reached even if the send threw, because the RemoteException is swallowed.
            unbindService(connection);
            bound = false;
        }
    }

    /**
     * Returns true only when the message was handed to the service Messenger, and false when
     * unbound, not yet connected, or the send threw; a null bundle sends only what, and no replyTo
     * is attached.
     */
    protected final boolean sendMessage(int what, Bundle data) {
        boolean res = false;
        if (bound && serviceMessenger != null) {
            try {
                //创建要发给 Service 的 Messager
                Message msgToService = Message.obtain(null, what);
                if (data != null) {
                    msgToService.setData(data);
                }
                serviceMessenger.send(msgToService);
                res = true;
            } catch (RemoteException e) {
            }
        }

        return res;
    }

    /**
     * bindMessageService, unregisterAndUnbind and sendMessage under the names some screens call.
     */
    protected final void doBindService(ServiceConnection connection) {
        bindMessageService(connection);
    }

    protected final void connectService(ServiceConnection connection) {
        bindMessageService(connection);
    }

    protected final void disconnectService(ServiceConnection connection, String className, int[] messages) {
        unregisterAndUnbind(connection, className, messages);
    }

    protected final boolean sendServiceRequest(int what, Bundle data) {
        return sendMessage(what, data);
    }

    @Override
    public ServiceConnection newServiceConnection(String className, int[] messageIds) {
        // Each call makes a new connection carrying the class name and ids it will register under.
        return new ActivityMessengerConnection(className, messageIds);
    }

    /**
     * Inner, non-static class so its callbacks write the enclosing activity's serviceMessenger.
     */
    public final class ActivityMessengerConnection implements ServiceConnection {

        private final String className;
        private final int[] interestedMessages;

        public ActivityMessengerConnection(String className, int[] interestedMessages) {
            this.className = className;
            this.interestedMessages = interestedMessages;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            //Service 连接成功回调函数中，获取 Service 的 Messager
            serviceMessenger = new Messenger(service);
            //注册自己，双向绑定
            Bundle clientBundle = new Bundle();
            clientBundle.putString("key_class_name", className);
            clientBundle.putIntArray("key_interested_messages", interestedMessages);

            Message msgToService = Message.obtain(null, 104);
            msgToService.setData(clientBundle);
            msgToService.replyTo = replyTo;

            try {
                serviceMessenger.send(msgToService);
            } catch (RemoteException e) {

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the messenger is dropped and bound stays true, so sendMessage returns false
            // until reconnection while unregisterAndUnbind still unbinds.
            serviceMessenger = null;
        }
    }

}
