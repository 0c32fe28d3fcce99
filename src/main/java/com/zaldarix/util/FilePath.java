package com.zaldarix.util;

import android.os.Environment;

import java.io.File;

/**
 * Where the help desk keeps files on the device: chat pictures, voice notes and saved files in
 * BASE_DIR, ticket attachments in DOWNLOAD_DIR. Both end with a separator.
 */
public class FilePath {

    public static final String BASE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "kf5" + File.separator;

    public static final String DOWNLOAD_DIR = BASE_DIR + "download" + File.separator;
}
