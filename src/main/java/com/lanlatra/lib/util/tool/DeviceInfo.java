package com.lanlatra.lib.util.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class DeviceInfo {

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * "wifi", "none", or for mobile data "mobile"; with the phone permission granted, the
     * mobile network's own type instead, such as "LTE".
     */
    public static String getNetworkType(Context context, boolean hasPhonePermission) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (hasPhonePermission) {
            return info.getSubtypeName();
        }
        return "mobile";
    }

    /**
     * The first IPv4 address that is not the loopback, "" when there is none.
     */
    public static String getIpAddress() {
        try {
            for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(face.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            return "";
        }
        return "";
    }
}
