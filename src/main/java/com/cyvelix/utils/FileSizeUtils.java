package com.cyvelix.utils;

import java.io.File;

public class FileSizeUtils {

    /**
     * @param unit 1 bytes, 2 KB, 3 MB; a missing file has size 0
     */
    public static double getFileSize(String path, int unit) {
        double size = new File(path).length();
        switch (unit) {
            case 2:
                return size / 1024;
            case 3:
                return size / (1024 * 1024);
            default:
                return size;
        }
    }
}
