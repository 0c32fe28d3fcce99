package com.cyvelix.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Map;
import java.util.TreeMap;

/**
 * Facts about the app and device sent along with a chat request. Sorted by key, so the same facts
 * always print the same way.
 */
public class AppInfoProvider {

    public static Map<String, String> getAppInfo(Context context) {
        Map<String, String> info = new TreeMap<String, String>();
        info.put("app_package", context.getPackageName());
        try {
            info.put("app_version", context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            info.put("app_version", "");
        }
        info.put("os_version", "Android " + Build.VERSION.RELEASE);
        info.put("device_model", Build.MODEL);
        return info;
    }
}
