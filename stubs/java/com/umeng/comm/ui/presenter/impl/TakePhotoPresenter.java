// Stand-in for the Umeng community SDK's TakePhotoPresenter: asks the camera app for a photo
// (request code 123), written straight into a new media-library entry, so
// updateImageToMediaLibrary only has to give that entry's URI.
package com.umeng.comm.ui.presenter.impl;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.umeng.comm.core.utils.ResFinder;

public class TakePhotoPresenter {

    private static final int REQUEST_TAKE_PHOTO = 123;

    private Activity activity;
    private Uri photoUri;

    public void attach(Activity activity) {
        this.activity = activity;
        ResFinder.initContext(activity);
    }

    public void detach() {
        activity = null;
    }

    public void takePhoto() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        photoUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    public String updateImageToMediaLibrary() {
        return photoUri == null ? null : photoUri.toString();
    }
}
