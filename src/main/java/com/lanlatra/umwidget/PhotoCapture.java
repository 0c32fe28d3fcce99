/*
 * Starts a camera capture into a new file under the public Pictures directory and later registers
 * the result with the media scanner. The caller sets an activity, calls takePhoto, and once the
 * capture result arrives calls scanMedia on the same instance. photoPath is set when the file is
 * created and is the only state carried between those two calls. scanMedia also broadcasts through
 * the activity, so the activity must still be set at that point.
 */
package com.lanlatra.umwidget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.lanlatra.lib.log.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoCapture {
    /**
     * Request code that the capture result comes back with in the activity's onActivityResult.
     */
    public final static int REQUEST_IMAGE_CAPTURE = 0x007b;
    private Activity activity;
    private String photoPath;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void clearActivity() {
        this.activity = null;
    }

    public void takePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Capture starts only if some app handles the intent; otherwise nothing happens and no
        // file is created.
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            try {
                File photoFile = createImageFile();
                // With EXTRA_OUTPUT the camera writes into this file. photoPath must still hold
                // this path when the result comes back. Starting the activity grants the camera
                // write access to a provider URI.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, shareUri(activity, photoFile));
                activity.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            } catch (IOException ex) {
                ex.printStackTrace();
                ToastUtil.show(activity, "保存照片失败");
            }
        }
    }

    /**
     * file as handed to another app: from Android 7 a file:// URI throws there, so it goes through
     * the manifest's FileProvider.
     */
    public static Uri shareUri(Context context, File file) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, "com.lanlatra.galaxy.fileprovider", file)
                : Uri.fromFile(file);
    }

    private File createImageFile() throws IOException {
        SimpleDateFormat sDateFormat = new SimpleDateFormat();
        sDateFormat.applyPattern("yyyyMMdd_HHmmss");
        String timeStamp = sDateFormat.format(new Date());
        // The trailing underscore separates the timestamp from the random part that createTempFile
        // appends, so two shots in the same second still get distinct names.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Creates the directory if it is absent, so that createTempFile has somewhere to write.
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        // This already creates an empty file, which the camera then overwrites through
        // EXTRA_OUTPUT.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        photoPath = image.getAbsolutePath();
        return image;
    }

    public String scanMedia() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // No capture was started on this instance, so there is nothing to scan.
        if (photoPath == null) {
            return "";
        }
        File file = new File(photoPath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the image header for its size, without allocating pixel memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, options);
        int pictureWidth = options.outWidth;
        int pictureHeight = options.outHeight;
        // Worked example: a file the camera never wrote stays empty, fails to decode and reports
        // -1 x -1, so it is deleted and "" is returned. Because both sides must be under 10, a 5 x
        // 400 image is still kept.
        if (pictureWidth < 10 && pictureHeight < 10) {
            file.delete();
            return "";
        } else {
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            activity.sendBroadcast(mediaScanIntent);
            return contentUri.toString();
        }
    }

    public String getPhotoPath() {
        return photoPath;
    }
}
