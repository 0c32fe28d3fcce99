package com.lanlatra.lib.log;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;

/**
 * The user's avatar address: kept in the "key_user_avatar" preference, and dropped from Fresco's
 * caches when the picture behind an address changes.
 */
public final class UserAvatarStore {

    private UserAvatarStore() {
    }

    /**
     * Keeps uri as the user's avatar and drops what the caches hold for it.
     */
    public static void store(Uri uri) {
        PreferenceHelper.getInstance().putValue("key_user_avatar", uri.toString());
        evict(uri);
    }

    public static void evict(Uri uri) {
        Fresco.getImagePipeline().evictFromCache(uri);
    }

    public static void evictCache(Uri uri) {
        evict(uri);
    }
}
