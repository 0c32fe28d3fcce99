package com.lanlatra.galaxy.common.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.lanlatra.lib.log.ConnectivityUtils;

/**
 * Posts 122 to the handler when a connectivity change leaves the device online, and 123 (which
 * MessageService answers with the "network unavailable" toast) when it leaves it offline.
 */
public class NetworkMonitor extends BroadcastReceiver {

    private final Handler handler;

    public NetworkMonitor(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        handler.sendEmptyMessage(ConnectivityUtils.isNetworkAvailable(context) ? 122 : 123);
    }
}
