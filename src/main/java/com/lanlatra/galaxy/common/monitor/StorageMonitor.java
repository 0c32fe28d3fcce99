package com.lanlatra.galaxy.common.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * Posts 120 to the handler when external storage is being ejected (the only action MessageService
 * registers it for).
 */
public class StorageMonitor extends BroadcastReceiver {

    private final Handler handler;

    public StorageMonitor(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MEDIA_EJECT.equals(intent.getAction())) {
            handler.sendEmptyMessage(120);
        }
    }
}
