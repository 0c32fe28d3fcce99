/*
 * Base for request helpers: it picks the host for request URLs, reads and clears the stored token,
 * stamps currency, IP and device fields onto parameter maps, parses key=value& strings and builds
 * image URL suffixes. Nothing here sends a request.
 */
package com.lanlatra.galaxy.discount.base;

import android.content.Context;
import android.text.TextUtils;

import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.common.util.AgentUtils;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.lib.util.tool.DeviceInfo;
import com.lanlatra.lib.log.LogUtil;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 实现接口访问的Client封装类，基本网络链接设施
 */
public class PaymentClient extends PaymentConstants {
    private static final int SUCCESS_CODE = 0;

    public static final String CURRENCY = "CNY";

    public static String getBaseUrl() {
        return "https://pay.example/svc/payment-facade";
    }

    /**
     * 获取当前token
     *
     * @return token
     */
    protected String getToken() {
        // Reads the same key that clearToken removes; the default is returned when nothing is
        // stored.
        return PreferenceHelper.getInstance().getString(SessionKeys.TOKEN_KEY, "");
    }

    /**
     * 网络类型
     *
     * @param context 上下文
     * @param params  网络参数
     * @return 网络类型
     */
    protected String getNetworkInfo(Context context, HashMap<String, String> params) {
        // params must be non-null; TextUtils.equals treats a missing haspermission entry as
        // unequal to yes, which selects false.
        if (TextUtils.equals(params.get("haspermission"), "yes")) {
            return DeviceInfo.getNetworkType(context, true);
        }
        return DeviceInfo.getNetworkType(context, false);
    }
    /**
     * 构造接口访问的Url连接，设置了测试地址时优先使用测试地址
     *
     * @param path 服务器地址之后的请求路径
     * @return url
     */
    protected String buildUrl(String path) {
        StringBuilder stringBuilder = new StringBuilder();
        String debugUrl = PreferenceHelper.getInstance().getString("key_test_host", "");
        // A non-empty key_test_host preference wins over getBaseUrl; path is appended with no
        // separator, so any slash between host and path must come from one of them.
        if (!TextUtils.isEmpty(debugUrl)) {
            stringBuilder.append(debugUrl);
        } else {
            stringBuilder.append(getBaseUrl());
        }

        stringBuilder.append(path);
        return stringBuilder.toString();
    }

    protected boolean isSuccess(int code) {
        // Only 0 counts as success.
        return SUCCESS_CODE == code;
    }

    protected boolean isValidJson(String json) {
        return ToastUtil.isValidJson(json);
    }

    protected HashMap<String, String> addCommonParams(HashMap<String, String> params) {
        // null is returned unchanged; otherwise the map itself is mutated and returned,
        // overwriting any existing currency, ip or deviceInfo entries.
        if (null != params) {
            params.put("currency", CURRENCY);
            params.put("ip", DeviceInfo.getIpAddress());
            params.put("deviceInfo", AgentUtils.getDeviceInfo(GalaxyAppliaction.getInstance()));
        }

        return params;
    }



    /**
     * 从形如 key=value& 的字符串中取出 key 对应的值，找不到时返回空字符串
     */
    protected String parseWxParam(String strParam1, String strParam2) {
        String reStr = "";

        // strParam1 becomes regex source and the value must end at &: key prepayid in
        // appid=a1&prepayid=wx9& gives wx9, but a final pair with no trailing & gives an empty
        // result.
        String rule = strParam1 + "\\=(.*?)\\&";
        Pattern p = Pattern.compile(rule);
        Matcher m = p.matcher(strParam2);
        if (m.find()) {
            reStr = m.group(1);
            LogUtil.error("yi", "praseWxStr >> str : " + strParam1 + " ; m.toString() : " + m.group(1));
        }

        return reStr;
    }



    protected String buildImageUrl(String url, int width, int height, int quality) {
        // Height comes before width: pic.png, width 200, height 100, quality 80 gives
        // pic.png@100h_200w_80e.
        String imageUrl = new StringBuilder(url)
                .append("@")
                .append(height).append("h_")
                .append(width).append("w_")
                .append(quality).append("e")
                .toString();

        return imageUrl;
    }

    public static class SessionKeys {
        public static final String TOKEN_KEY = "api_token";
        public static final String USER_NAME_KEY = "api_user_name";
        public static final String USER_ID_KEY = "api_user_id";
    }

    public void clearToken() {
        PreferenceHelper.getInstance().removeValue(SessionKeys.TOKEN_KEY);
    }
}
