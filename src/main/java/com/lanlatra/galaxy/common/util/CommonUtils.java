/*
 * Delegates dp conversion and toasts to StringUtils and formats byte counts for display.
 */
package com.lanlatra.galaxy.common.util;

import android.content.Context;

import com.lanlatra.lib.log.StringUtils;

import java.util.Locale;

public class CommonUtils {

    public static int dp2px(Context context, float dp) {
        return StringUtils.dp2px(context, dp);
    }

    public static void showToast(Context context, String text) {
        StringUtils.showToast(context, text);
    }

    /**
     * A byte count for people: 532 gives "532B", 2048 gives "2.0K", 3145728 gives "3.0M".
     */
    public static String formatFileSize(long size) {
        // A negative size also takes this branch, so -5 gives "-5B".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            // Locale.CHINA keeps "." as the decimal mark whatever the device locale. Rounding can
            // reach the limit: 1048575 gives "1024.0K".
            return String.format(Locale.CHINA, "%.1fK", size / 1024.0);
        }
        return String.format(Locale.CHINA, "%.1fM", size / (1024.0 * 1024.0));
    }
}
