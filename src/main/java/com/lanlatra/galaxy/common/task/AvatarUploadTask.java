package com.lanlatra.galaxy.common.task;

import android.text.TextUtils;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.WriterCallbacks;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.lib.log.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Run once the server has taken a new avatar: on its own thread, puts the local picture into
 * Fresco's disk cache under the avatar address now kept in "key_user_avatar", so avatar views show
 * it without downloading it again.
 */
public class AvatarUploadTask extends Thread {

    private final File avatar;

    public AvatarUploadTask(File avatar) {
        this.avatar = avatar;
    }

    @Override
    public void run() {
        String url = PreferenceHelper.getInstance().getString2("key_user_avatar", null);
        if (TextUtils.isEmpty(url) || !avatar.isFile()) {
            return;
        }
        CacheKey key = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(url), null);
        try {
            InputStream in = new FileInputStream(avatar);
            try {
                ImagePipelineFactory.getInstance().getMainFileCache().insert(key, WriterCallbacks.from(in));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            LogUtil.error("yi", "avatar not cached", e);
        }
    }
}
