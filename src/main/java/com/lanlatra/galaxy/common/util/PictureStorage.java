package com.lanlatra.galaxy.common.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class PictureStorage {

    /**
     * The app's own picture folder on external storage, created when missing.
     */
    public static File getPictureDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir != null) {
            dir.mkdirs();
        }
        return dir;
    }
}
