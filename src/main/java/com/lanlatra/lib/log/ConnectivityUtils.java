/*
 * Answers whether the device has a usable network. The three other methods all forward to
 * isNetworkAvailable, so they always give the same answer.
 */
package com.lanlatra.lib.log;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks.
 */
public class ConnectivityUtils {

    /**
     * True when the active network is connected (or connecting).
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, which reads as offline here;
        // a network that is still connecting already counts as available.
        return info != null && info.isConnectedOrConnecting();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isOnline(Context context) {
        return isNetworkAvailable(context);
    }
}
