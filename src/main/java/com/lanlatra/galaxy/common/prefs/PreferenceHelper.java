/*
 * Reads, writes and removes values in the shared-preferences file "17House", fetched through the
 * application object on each call, and relays change events to at most one listener. Callers take
 * the instance from getInstance. They write with putValue or its aliases, which dispatch on the
 * value's runtime type, and read with typed getters that take a default. Every write opens an
 * editor, sets one key and commits before returning. Events reach a listener only after
 * registerListener: the preferences file calls back this helper, which forwards to the listener
 * registered last.
 */
package com.lanlatra.galaxy.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanlatra.galaxy.application.GalaxyAppliaction;

import java.util.Set;

/**
 * 单例，封装 SharedPreferences 的读写与变更监听
 */
public class PreferenceHelper implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Created on the first getInstance call and then held by this static field for the rest of the
     * process.
     */
    private static PreferenceHelper instance;

    /**
     * Monitor for getInstance, so two threads racing on the first call still get the same object.
     */
    private static Object lock = new Object();

    /**
     * Holds only one listener at a time, and stays null until registerListener runs.
     */
    private PreferenceChangeListener changeListener;

    private PreferenceHelper() {
    }


    /**
     * A second call replaces the earlier listener rather than adding one. Registering this same
     * helper again with the preferences does not duplicate it, so each change still arrives once.
     */
    public void registerListener(PreferenceChangeListener listener) {
        this.changeListener = listener;
        getPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Ignores its argument: it clears whatever listener is set and stops delivery, even if a
     * different listener was registered.
     */
    public void unregisterListener(PreferenceChangeListener listener) {
        changeListener = null;
        getPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    public static PreferenceHelper getInstance() {
        // Takes the lock on every call, not only the first.
        synchronized (lock) {
            if (instance == null) {
                instance = new PreferenceHelper();
            }
            return instance;
        }
    }

    private SharedPreferences getPreferences() {
        // MODE_MULTI_PROCESS asks Android to reload the file when another process may have changed
        // it.
        return GalaxyAppliaction.getInstance().getSharedPreferences("17House", Context.MODE_MULTI_PROCESS);
    }

    public void putValue(String key, Object value) {
        // The order of checks decides the stored type. An Integer 5 goes through putInt, so a
        // later getString on that key throws ClassCastException. A Double hits the final else and
        // throws IllegalArgumentException.
        if (value instanceof Integer) {
            putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            putBoolean(key, (Boolean) value);
        } else if (value instanceof String) {
            putString(key, (String) value);
        } else if (value instanceof Long) {
            putLong(key, (Long) value);
        } else if (value instanceof Set) {
            putStringSet(key, (Set<String>) value);
        } else if (value instanceof Float) {
            putFloat(key, (Float) value);
        } else if (value == null) {
            putEmptyString(key);
        } else {
            throw new IllegalArgumentException(" not support value class.");
        }
    }

    private void putInt(String key, int value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt(key, value);
        // commit writes on the calling thread and returns only once the write has finished.
        editor.commit();
    }

    private void putLong(String key, long value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putLong(key, value);
        editor.commit();
    }


    private void putString(String key, String value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(key, value);
        editor.commit();
    }

    private void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    private void putStringSet(String key, Set<String> value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putStringSet(key, value);
        editor.commit();
    }

    private void putFloat(String key, Float value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    private void putEmptyString(String key) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(key, "");
        editor.commit();
    }

    public int getInt2(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public long getLong2(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public boolean getBoolean2(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public String getString2(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public Set<String> getStringSet2(String key, Set<String> defValue) {
        return getPreferences().getStringSet(key, defValue);
    }

    public float getFloat2(String key, float defValue) {
        return getPreferences().getFloat(key, defValue);
    }

    public void removeValue(String key) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.remove(key);
        // Removing an absent key leaves the stored values unchanged.
        editor.commit();
    }

    // The same reads and writes under the names other callers use.
    public int getInt(String key, int defValue) {
        return getInt2(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return getBoolean2(key, defValue);
    }

    public String getString(String key, String defValue) {
        return getString2(key, defValue);
    }

    public float getFloat(String key, float defValue) {
        return getFloat2(key, defValue);
    }

    public void put(String key, Object value) {
        putValue(key, value);
    }

    public void save(String key, Object value) {
        putValue(key, value);
    }

    public void remove(String key) {
        removeValue(key);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // With no listener registered, the change event is simply dropped here.
        if (changeListener != null) {
            changeListener.onPreferenceChanged(preferences, key);
        }
    }

    public static interface PreferenceChangeListener {
        void onPreferenceChanged(SharedPreferences preferences, String key);
    }
}
