package com.lanlatra.galaxy.common.base.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * A screen's connection to MessageService, made by the screen itself: registering under a class
 * name for the listed codes (104 on connect) is done by the connection its Host hands out, so
 * every base keeps its own fields. ServiceBinding is this class under the name a screen uses.
 * Bind and unbind with the same instance.
 */
public class MessengerServiceConnection implements ServiceConnection {

    /**
     * A base screen that makes the connection that registers it with MessageService.
     */
    public interface Host {
        ServiceConnection newServiceConnection(String className, int[] messageIds);
    }

    private final ServiceConnection connection;

    public MessengerServiceConnection(Host host, String className, int[] messageIds) {
        connection = host.newServiceConnection(className, messageIds);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        connection.onServiceConnected(name, service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        connection.onServiceDisconnected(name);
    }
}
