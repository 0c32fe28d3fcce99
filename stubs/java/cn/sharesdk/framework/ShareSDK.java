// Stand-in for ShareSDK's ShareSDK entry point: hands out platforms by name; with no platform
// client present there is nothing to initialise or configure.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

    public static void initSDK(Context context) {
    }

    public static void setPlatformDevInfo(String platform, HashMap<String, Object> devInfo) {
    }

    public static Platform getPlatform(String name) {
        if (WechatMoments.NAME.equals(name)) {
            return new WechatMoments();
        }
        return new Platform(name);
    }
}
