/*
 * Helpers for bitmaps. compress first reads only an image's bounds, picks a power-of-two sample
 * size and decodes the reduced bitmap. It then passes the bitmap to saveBitmap, which writes it as
 * a JPEG under a random name in BASE_DIR. rotateBitmap returns a rotated copy and leaves the
 * source bitmap as it is.
 */
package com.cyvelix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.zaldarix.util.FilePath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class ImageUtils {

    private static final int MAX_SIDE = 1280;

    /**
     * Writes a smaller JPEG copy (longer side at most about 1280 px) into the SDK's directory.
     * Returns null when the file is not an image or cannot be written.
     */
    public static File compress(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample until the longer side divided by it (integer division) fits. For
        // 4000x3000: 4000 > 1280 gives 2, 2000 > 1280 gives 4, and 1000 fits, so the decode is
        // about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        File file = new File(FilePath.BASE_DIR + UUID.randomUUID() + ".jpg");
        try {
            saveBitmap(bitmap, file);
            return file;
        } catch (IOException e) {
            return null;
        } finally {
            // Runs after the write succeeds or fails, so the bitmap's memory is freed on both
            // paths; the returned File does not depend on it.
            bitmap.recycle();
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // The true argument filters (smooths) the rotated pixels; width and height swap for 90 or
        // 270 degrees.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static void saveBitmap(Bitmap bitmap, File file) throws IOException {
        // Creates BASE_DIR on first use so the stream can open.
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            // Quality 80 of 100; the stream is closed even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            out.close();
        }
    }
}
