/*
 * Follows the same lifecycle as ConnectedService: a HandlerThread started on create runs one
 * queued doWork, and onDestroy quits it and broadcasts a fixed action of its own, different from
 * ConnectedService's. It returns START_NOT_STICKY and refuses binding. Its process check looks for
 * any running process whose name contains the remote suffix, instead of comparing with the package
 * name.
 */
package com.lanlatra.galaxy.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;

import com.lanlatra.lib.log.LogUtil;

public class CoreService extends Service {

    private HandlerThread handlerThread;
    private Handler handler;

    public CoreService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handlerThread = new HandlerThread("#CoreServiceThread");
        handlerThread.start();
        // Work posted to this handler runs on the worker thread, not the main thread.
        handler = new Handler(handlerThread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                doWork();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 唤起其他的进程,释放资源
        if (null != handlerThread) {
            handlerThread.quit();
            // Nulling the field makes a second onDestroy skip the quit, though the broadcast below
            // is still sent.
            handlerThread = null;
        }
        sendBroadcast(new Intent("com.iyiqi.galaxy.call.core.service"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    private void doWork(){

    }

    private boolean isRemoteProcessRunning(){
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
            String processName = processInfo.processName;
            // Null or empty names are skipped before contains() is called on them.
            if(!TextUtils.isEmpty(processName)){
                // Substring match, so any listed process whose name includes the suffix counts,
                // with no check on which package it belongs to; the first match returns true.
                if(processName.contains(":remote")){
                    LogUtil.debug("yi","**CoreService**["+processInfo.processName+"is avabile]");
                    return true;
                }
            }
        }
        LogUtil.debug("yi"," [ remote process is not avabile ] ");
        return false;
    }


}
