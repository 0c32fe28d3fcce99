package com.lanlatra.lib.api.common.device;

import android.content.Context;

import com.lanlatra.lib.api.BaseApi;
import com.lanlatra.lib.api.RequestCallbacks;
import com.lanlatra.lib.api.bean.message.UnreadCounts;
import com.lanlatra.lib.api.model.user.ApiModels;
import com.lanlatra.lib.api.model2.Models;
import com.lanlatra.lib.api.model2.OssToken;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client for the building-site, upload-token and device endpoints. Each method sends the caller's
 * params with the token added and delivers the reply's data under its own code (see requestModel).
 */
public class DeviceDelegate extends BaseApi implements DeviceApi {

    private static DeviceDelegate instance;

    private static Object lock = new Object();

    private DeviceDelegate(Context context) {
        super(context);
    }

    public static DeviceDelegate getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new DeviceDelegate(context);
            }
            return instance;
        }
    }

    /**
     * Building sites of a city, delivered under 2045 as a list of Models.ProductDetail.
     */
    @Override
    public void registerDevice(Context context, HashMap<String, String> params) {
        requestModel(context, "/site/list", params, false, 2045, Models.ProductDetail.class);
    }

    /**
     * Deletes a site follow-up (trackId), 2040.
     */
    @Override
    public void unregisterDevice(Context context, HashMap<String, String> params) {
        requestModel(context, "/site/deleteTrack", params, true, 2040, Object.class);
    }

    /**
     * One building site, delivered under 2046 as Models.ProductList.
     */
    @Override
    public void reportDeviceInfo(Context context, HashMap<String, String> params) {
        requestModel(context, "/site/detail", params, false, 2046, Models.ProductList.class);
    }

    /**
     * Building sites around latitude and longitude, delivered under 2048 as a list of
     * Models.ProductDetail.
     */
    @Override
    public void reportLocation(Context context, HashMap<String, String> params) {
        requestModel(context, "/site/nearby", params, false, 2048, Models.ProductDetail.class);
    }

    /**
     * Follow-ups of a site, delivered under 2049 as a list of Models.ShareOrder.
     */
    @Override
    public void reportStartup(Context context, HashMap<String, String> params) {
        requestModel(context, "/site/tracks", params, false, 2049, Models.ShareOrder.class);
    }

    /**
     * Vendors of a city, delivered under 2047 as a list of ApiModels.Vendor. The message slot
     * carries the requested type, so each tab takes only its own list.
     */
    @Override
    public void reportCrash(Context context, HashMap<String, String> params) {
        final String type = params.get("type");
        request(context, buildUrl(context, "/site/vendors?", params), new RequestCallbacks.ResultListener<String>() {
            @Override
            public void onSuccess(String result) {
                handleResponse(result, new ResponseCallback() {
                    @Override
                    public void onArrayObject(JSONArray listJson, JSONObject pageJson) {
                        try {
                            deliver(2047, parseModel(listJson, ApiModels.Vendor.class), 0, type);
                        } catch (Exception e) {
                            deliver(2047, null, -1, "数据异常");
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String reason) {
                        deliver(2047, null, errorCode, reason);
                    }
                });
            }

            @Override
            public void onFailure(int code, String message) {
                deliver(2047, null, code, message);
            }
        });
    }

    /**
     * The advert of a page (typeid), delivered under 2066 as the raw JSONObject.
     */
    @Override
    public void bindPushToken(Context context, HashMap<String, String> params) {
        requestModel(context, "/index/ad", params, false, 2066, JSONObject.class);
    }

    @Override
    public void unbindPushToken(Context context, HashMap<String, String> params) {
        requestModel(context, "/device/unbindPushToken", params, true, 2025, Object.class);
    }

    @Override
    public void syncDeviceSettings(Context context, HashMap<String, String> params) {
        requestModel(context, "/device/syncSettings", params, true, 2033, Object.class);
    }

    /**
     * Unread message counts, delivered under 2036 as UnreadCounts.
     */
    @Override
    public void checkDeviceStatus(Context context, HashMap<String, String> params) {
        requestModel(context, "/message/unread", params, false, 2036, UnreadCounts.class);
    }

    @Override
    public void reportDeviceActive(Context context, HashMap<String, String> params) {
        requestModel(context, "/device/active", params, true, 2070, Object.class);
    }

    @Override
    public void uploadDeviceLog(Context context, HashMap<String, String> params) {
        requestModel(context, "/device/log", params, true, 2071, Object.class);
    }

    /**
     * The image upload credentials, delivered under 2041 as OssToken.
     */
    @Override
    public void requestDeviceConfig(Context context, HashMap<String, String> params) {
        requestModel(context, "/oss/token", params, false, 2041, OssToken.class);
    }
}
