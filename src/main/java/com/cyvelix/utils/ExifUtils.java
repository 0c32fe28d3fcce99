/*
 * Turns a picture file's EXIF orientation tag into the number of degrees the picture is turned.
 */
package com.cyvelix.utils;

import android.media.ExifInterface;

import java.io.IOException;

public class ExifUtils {

    /**
     * How far the camera turned the picture, from its EXIF orientation; 0 when unknown.
     */
    public static int getRotationDegree(String path) {
        try {
            // A file without the tag reads as ORIENTATION_NORMAL and gives 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    // Flipped and transposed orientations also give 0, since only the three plain
                    // turns are matched.
                    return 0;
            }
        } catch (IOException e) {
            // A file that cannot be read gives 0 instead of an error.
            return 0;
        }
    }
}
