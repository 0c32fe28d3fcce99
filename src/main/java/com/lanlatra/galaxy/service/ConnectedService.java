/*
 * Starts a background HandlerThread on creation and queues a single doWork call on it. On
 * destruction it quits that thread and sends a broadcast with a fixed action. Start requests
 * return START_NOT_STICKY and binding throws, so it runs only while explicitly started and is not
 * recreated after its process is killed.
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

public class ConnectedService extends Service {

    private HandlerThread handlerThread;
    private Handler handler;

    public ConnectedService() {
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
        // start() must come before getLooper(), which returns null for a thread that has not been
        // started.
        handlerThread.start();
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
            // quit() drops messages still queued, so a doWork that has not run yet is discarded.
            handlerThread.quit();
            handlerThread = null;
        }
        // The broadcast goes out on every destroy, after the worker thread has been stopped.
        sendBroadcast(new Intent("com.iyiqi.galaxy.call.connected.service"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    private void doWork(){

    }

    private boolean isAppProcessRunning(){
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Returns true on the first process whose name equals the package name exactly, which
        // matches the default main process but not processes named with a colon suffix.
        for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
            if(TextUtils.equals(processInfo.processName,getPackageName())){
                LogUtil.debug("yi","**ConnectedService**["+processInfo.processName+"is avabile]");
                return true;
            }
        }
        LogUtil.debug("yi"," [ core process is not avabile ]");
        return false;
    }

}
