/*
 * Wraps a one-shot, high-accuracy AMap location fix behind the Locateable interface.
 * requestLocation tears down any earlier client, builds and starts a new one, and stores the
 * callback. onLocationChanged passes a successful fix to that callback. unbind, onPause and
 * releaseLocation clear the shared client and callback fields.
 */
package com.lanlatra.galaxy.common.util;

import android.content.Context;
import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.lanlatra.lib.log.LogUtil;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.location.Locateable;

public class MyLocation implements AMapLocationListener, Locateable {
    private AMapLocationClient locationClient = null;
    private Listeners.SimpleFetchListener<Location> callback;

    /**
     * Builds a fresh client for the given context and registers this object, so fixes arrive in
     * onLocationChanged.
     */
    private void initLocation(Context context) {
        locationClient = new AMapLocationClient(context);
        locationClient.setLocationListener(this);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setNeedAddress(true);//设置返回地址信息
        option.setOnceLocation(true);//一次定位
        option.setWifiActiveScan(true);//设置强制刷新WIFI
        option.setMockEnable(false);//不允许模拟位置
        option.setInterval(2000);
        locationClient.setLocationOption(option);
    }

    @Override
    public void requestLocation(Context context, Listeners.SimpleFetchListener<Location> callback2) {
        // Releasing first stops and destroys a client left from an earlier request before a new
        // one is made.
        releaseLocation();
        initLocation(context);
        locationClient.startLocation();
        callback = callback2;
    }

    @Override
    public void unbind() {
        releaseLocation();
    }

    @Override
    public void onPause() {
        releaseLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // An error code of 0 marks a successful fix; null or failed results produce no
            // callback.
            if (amapLocation.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                Location location = new Location("");
                LogUtil.e("TAGH", "FFFF" + amapLocation.getLatitude());
                location.setLatitude(amapLocation.getLatitude());// 获取纬度
                location.setLongitude(amapLocation.getLongitude());// 获取经度
                // The AMapLocation itself is passed on, which compiles because it is an android
                // Location subclass.
                callback.onComplete(amapLocation);
            }
        }
    }

    private void releaseLocation() {
        // Clears both fields even when no client exists.
        synchronized (MyLocation.class) {
            if (locationClient != null) {
                locationClient.stopLocation();
                locationClient.onDestroy();
            }
            locationClient = null;
            callback = null;
        }
    }
}
