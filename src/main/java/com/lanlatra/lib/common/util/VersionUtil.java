/*
 * Reports the Android API level of the device the app runs on.
 */
package com.lanlatra.lib.common.util;

import android.os.Build;

public class VersionUtil {

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
