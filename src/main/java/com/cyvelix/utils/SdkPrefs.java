package com.cyvelix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvelix.init.KfUser;
import com.cyvelix.model.UnreadInfo;

/**
 * The help desk's saved state: the user and server given at init, the result of init (the gate
 * every screen checks), the chat ids and the queue message kept for a later visit.
 */
public class SdkPrefs {

    static final String NAME = "kf5_sdk";

    /**
     * The name the user is shown under in their own ticket comments.
     */
    public static class UserInfo {
        public String userName;
    }

    public static class UserConfig {
        private String appId;

        public String getAppId() {
            return appId;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Closes the gate until the init that follows succeeds.
     */
    public static void init(Context context) {
        prefs(context).edit().putBoolean("can_start", false).remove("error_message").apply();
    }

    public static void saveUser(KfUser user, Context context) {
        prefs(context).edit().putString("host", user.getHost()).putString("app_key", user.getAppKey())
                .putString("account", user.getAccount()).putString("user_name", user.getUserName()).apply();
    }

    public static String getHost(Context context) {
        return prefs(context).getString("host", "");
    }

    public static String getAppKey(Context context) {
        return prefs(context).getString("app_key", "");
    }

    public static String getUserId(Context context) {
        return prefs(context).getString("user_id", "");
    }

    /**
     * Records a successful init: the server's id for the user and for the app, and opens the gate.
     */
    public static void saveLogin(Context context, String userId, String appId) {
        prefs(context).edit().putString("user_id", userId).putString("app_id", appId)
                .putBoolean("can_start", true).apply();
    }

    public static void saveError(Context context, String message) {
        prefs(context).edit().putBoolean("can_start", false).putString("error_message", message).apply();
    }

    public static boolean canStart(Context context) {
        return prefs(context).getBoolean("can_start", false);
    }

    public static String getErrorMessage(Context context) {
        return prefs(context).getString("error_message", "客服系统尚未初始化成功");
    }

    public static UserInfo getUserInfo(Context context) {
        UserInfo info = new UserInfo();
        info.userName = prefs(context).getString("user_name", "");
        return info;
    }

    public static UserConfig getUserConfig(Context context) {
        UserConfig config = new UserConfig();
        config.appId = prefs(context).getString("app_id", "");
        return config;
    }

    public static UnreadInfo getUnreadInfo(Context context) {
        SharedPreferences prefs = prefs(context);
        return new UnreadInfo(prefs.getString("chat_app_id", ""), prefs.getString("chat_id", ""),
                prefs.getString("chat_user_id", ""));
    }

    public static void saveUnreadInfo(Context context, UnreadInfo info) {
        prefs(context).edit().putString("chat_app_id", info.getAppId()).putString("chat_id", info.getChatId())
                .putString("chat_user_id", info.getUserId()).apply();
    }

    public static String getMetadataHash(Context context) {
        return prefs(context).getString("metadata_hash", "");
    }

    public static void saveMetadataHash(Context context, String hash) {
        prefs(context).edit().putString("metadata_hash", hash).apply();
    }

    /**
     * Keeps the message left while queueing, shown again when the chat is still queued later.
     * Empty values clear it.
     */
    public static void saveLocalMessage(Context context, String content, String time) {
        prefs(context).edit().putString("local_message", content).putString("local_message_time", time).apply();
    }

    public static String getLocalMessageContent(Context context) {
        return prefs(context).getString("local_message", "");
    }

    public static String getLocalMessageTime(Context context) {
        return prefs(context).getString("local_message_time", "");
    }
}
