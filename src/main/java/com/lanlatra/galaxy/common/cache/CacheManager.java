package com.lanlatra.galaxy.common.cache;

import com.lanlatra.galaxy.common.prefs.PreferenceHelper;

/**
 * The cached counts and ids that screens read are the app's preferences.
 */
public final class CacheManager {

    private CacheManager() {
    }

    public static PreferenceHelper getInstance() {
        return PreferenceHelper.getInstance();
    }
}
