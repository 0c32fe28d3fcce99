package com.lanlatra.lib.api.ad;

import android.content.Context;
import android.text.TextUtils;

import com.lanlatra.lib.api.BaseApi;
import com.lanlatra.lib.api.RequestCallbacks;
import com.lanlatra.lib.log.PrefsHelper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Client for the start-up advert.
 */
public class AdDelegate extends BaseApi implements AdApi {

    private static AdDelegate instance;

    private static Object lock = new Object();

    private AdDelegate(Context context) {
        super(context);
    }

    public static AdDelegate getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new AdDelegate(context);
            }
            return instance;
        }
    }

    /**
     * Sends the screen size and model, and keeps the advert the reply names for the next start:
     * avdImgUrl, bannerUrl, interval (seconds), sp_ad_width and sp_ad_height go into the
     * preferences the start screens read. A new image URL clears avd_img_exists, so the image is
     * fetched again. Delivered under 2072 with no payload.
     */
    @Override
    public void requestAd(final Context context, HashMap<String, String> params) {
        post(context, buildUrl("/device/info"), params, new RequestCallbacks.ResultListener<String>() {
            @Override
            public void onSuccess(String result) {
                handleResponse(result, new ResponseCallback() {
                    @Override
                    public void onObject(JSONObject object) {
                        PrefsHelper prefs = PrefsHelper.getInstance(context);
                        String imageUrl = object.optString("avdImgUrl");
                        if (!TextUtils.equals(imageUrl, prefs.getString("avdImgUrl", ""))) {
                            prefs.putValue("avd_img_exists", false);
                        }
                        prefs.put("avdImgUrl", imageUrl);
                        prefs.put("bannerUrl", object.optString("bannerUrl"));
                        prefs.put("interval", object.optInt("interval", 3));
                        prefs.put("sp_ad_width", object.optInt("sp_ad_width", -1));
                        prefs.put("sp_ad_height", object.optInt("sp_ad_height", -2));
                        deliver(2072, null, 0, "");
                    }

                    @Override
                    public void onEmpty() {
                        deliver(2072, null, 0, "");
                    }

                    @Override
                    public void onFailure(int errorCode, String reason) {
                        deliver(2072, null, errorCode, reason);
                    }
                });
            }

            @Override
            public void onFailure(int code, String message) {
                deliver(2072, null, code, message);
            }
        });
    }
}
