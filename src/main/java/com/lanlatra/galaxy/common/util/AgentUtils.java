package com.lanlatra.galaxy.common.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * What the app tells servers about the device: the user agent, the device id and a short device
 * description.
 */
public class AgentUtils {

    /**
     * The system's HTTP user agent; null leaves a web view on its own default.
     */
    public static String getUserAgent() {
        return System.getProperty("http.agent");
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Maker, model, Android version and device id, separated by ";".
     */
    public static String getDeviceInfo(Context context) {
        return Build.MANUFACTURER + ";" + Build.MODEL + ";Android " + Build.VERSION.RELEASE + ";"
                + getDeviceId(context);
    }
}
