/*
 * Abstract fragment base that keeps its inflated view across view recreation, offers mini-program
 * sharing and runtime permission requests, and talks to MessageService through a Messenger. A
 * subclass binds with bindMessageService, passing a FragmentMessengerConnection or one of its two
 * alias subclasses. When the service connects, the connection saves the service Messenger and
 * sends a bundle with the class name and message ids, after which sendMessage works.
 * unregisterAndUnbind, called with the same context and connection, deregisters, unbinds and
 * clears bound. checkPermissions hands requests to PermissionUtil, and onRequestPermissionsResult
 * passes the system's answer back to it.
 */
package com.lanlatra.galaxy.common.base.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlatra.decoration.lib.share.ShareBean;
import com.lanlatra.decoration.lib.share.ShareUtil;
import com.lanlatra.galaxy.common.service.MessageService;
import com.lanlatra.lib.log.PermissionUtil;

@Deprecated
public abstract class BaseMessageFragment extends Fragment {

    /**
     * Kept for the life of the fragment instance, so createContentView normally runs once and
     * later onCreateView calls reuse it.
     */
    protected View rootView;

    /**
     * Placed in replyTo of the register and deregister messages; it stays null unless a subclass
     * assigns it.
     */
    protected Messenger replyTo;
    /**
     * Set right after bindService and cleared in unregisterAndUnbind; sendMessage and
     * unregisterAndUnbind do nothing while it is false.
     */
    protected boolean bound;

    //数据服务提供的PostMan。从ServiceConnection获得。
    protected Messenger serviceMessenger = null;


    /**
     * Takes a Context because a fragment cannot bind by itself; pass the same context to
     * unregisterAndUnbind, since Android expects unbindService on the context that bound.
     */
    protected final void bindMessageService(Context context, ServiceConnection connection) {
        Intent bind = new Intent(context, MessageService.class);
        context.bindService(bind, connection, Context.BIND_AUTO_CREATE);
        bound = true;
    }

    protected final void unregisterAndUnbind(Context context, ServiceConnection connection, String className, int[] messages) {

        // A second call after unbinding does nothing.
        if (bound) {

            // Deregistration is sent only while connected, using what 106 with the same keys as
            // the registration bundle; a RemoteException is ignored and the unbind still follows.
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

            context.unbindService(connection);
            bound = false;
        }
    }

    /**
     * Set in onCreate, so share must not be called before onCreate has run.
     */
    private ShareUtil shareHelper;//分享工具

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        shareHelper = ShareUtil.getInstance(getActivity());
    }

    /**
     * 分享
     * @param shareBean
     */
    public void share(ShareBean shareBean){
        shareHelper.launchMiniProgram(getActivity(), shareBean);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates only on the first call; afterwards the cached view is detached from its old
        // parent, because a view that still has a parent cannot be returned for a new container.
        if (rootView == null) {
            rootView = createContentView(inflater, container, savedInstanceState);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    /**
     * Normally called once per fragment instance; if it returns null, the next onCreateView calls
     * it again.
     */
    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true only when the message reached the service Messenger, and false when unbound,
     * not yet connected, or the send threw; a null bundle sends only what.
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
     * Inner, non-static class so its callbacks set the enclosing fragment's serviceMessenger.
     */
    public class FragmentMessengerConnection implements ServiceConnection{

        private final String className;
        private final int[] interestedMessages;

        public FragmentMessengerConnection(String className, int[] interestedMessages){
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

            // The registration bundle pairs key_class_name with key_interested_messages and
            // carries the fragment's replyTo.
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
            // bound stays true here, so sendMessage returns false until reconnection and
            // unregisterAndUnbind still unbinds.
            serviceMessenger = null;
        }


    }


    /**
     * FragmentMessengerConnection under the names some fragments use.
     */
    public class MessageServiceConnection extends FragmentMessengerConnection {
        public MessageServiceConnection(String className, int[] interestedMessages) {
            super(className, interestedMessages);
        }
    }

    /**
     * A second alias with no behaviour of its own.
     */
    public class MessengerConnection extends FragmentMessengerConnection {
        public MessengerConnection(String className, int[] interestedMessages) {
            super(className, interestedMessages);
        }
    }

    // ---- 授权 -------------------------------

    public interface PermissionCallback {
        /**
         * 授权回调
         */
        void onPermissionResult(boolean shouldShowRequestPermissionRationale);
    }

    /**
     * 权限检查/授权
     *
     * @param permissions 权限
     */
    protected void checkPermissions(String[] permissions, final PermissionCallback callback) {

        // onComplete reports true and onDenied reports false to the callback. A null callback is
        // allowed.
        PermissionUtil.getInstance().requestPermissions(getActivity(), permissions, new PermissionUtil.PermissionCallback() {
            @Override
            public void onComplete() {
                if (callback != null) {
                    callback.onPermissionResult(true);
                }
            }

            @Override
            public void onDenied(String permission) {
                if (callback != null) {
                    callback.onPermissionResult(false);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only permissions and grantResults are passed to PermissionUtil; requestCode is not used.
        PermissionUtil.onRequestPermissionsResult(permissions, grantResults);
    }
}
