/*
 * Thirteen request methods, each taking a Context and a params map and returning nothing; results
 * arrive later under delivery codes. DeviceDelegate implements all of them, sending each to its
 * own endpoint.
 */
package com.lanlatra.lib.api.common.device;

import android.content.Context;

import java.util.HashMap;

public interface DeviceApi {
    /**
     * DeviceDelegate maps this to the building-site list of a city, delivered under 2045; several
     * names here do not match their endpoints.
     */
    void registerDevice(Context context, HashMap<String, String> params);

    void unregisterDevice(Context context, HashMap<String, String> params);

    void reportDeviceInfo(Context context, HashMap<String, String> params);

    void reportLocation(Context context, HashMap<String, String> params);

    void reportStartup(Context context, HashMap<String, String> params);

    void reportCrash(Context context, HashMap<String, String> params);

    void bindPushToken(Context context, HashMap<String, String> params);

    void unbindPushToken(Context context, HashMap<String, String> params);

    void syncDeviceSettings(Context context, HashMap<String, String> params);

    void checkDeviceStatus(Context context, HashMap<String, String> params);

    void reportDeviceActive(Context context, HashMap<String, String> params);

    void uploadDeviceLog(Context context, HashMap<String, String> params);

    void requestDeviceConfig(Context context, HashMap<String, String> params);
}
