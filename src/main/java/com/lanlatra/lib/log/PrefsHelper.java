package com.lanlatra.lib.log;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's preference file "17House", the same file the app's PreferenceHelper
 * keeps the login and profile values in, so values written by either are seen by both.
 */
public class PrefsHelper {

    private static final String HOME_FEED_CACHE = "key_home_feed_cache";

    private static PrefsHelper instance;

    private final SharedPreferences preferences;

    private PrefsHelper(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("17House", Context.MODE_MULTI_PROCESS);
    }

    public static synchronized PrefsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsHelper(context);
        }
        return instance;
    }

    public static PrefsHelper get(Context context) {
        return getInstance(context);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public String getString2(String key, String defValue) {
        return getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putValue(String key, boolean value) {
        put(key, value);
    }

    /**
     * The JSON array of the last home feed page fetched, or "" before the first one.
     */
    public String getHomeFeedCache() {
        return getString(HOME_FEED_CACHE, "");
    }

    public void saveHomeFeedCache(String json) {
        put(HOME_FEED_CACHE, json);
    }
}
