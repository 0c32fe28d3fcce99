package com.lanlatra.galaxy.common.util;

import java.io.File;

public class FilePathUtils {

    /**
     * Name of the folder holding the file: "/sdcard/DCIM/Camera/a.jpg" gives "Camera".
     */
    public static String getFolderName(String path) {
        File parent = new File(path).getParentFile();
        return parent == null ? "" : parent.getName();
    }
}
