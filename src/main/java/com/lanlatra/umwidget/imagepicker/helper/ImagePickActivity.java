/*
 * Opens the system's content chooser for images, with multiple selection allowed, as soon as the
 * screen is first created. When the chooser returns, the screen appends the file path of each
 * chosen picture to the path list it was started with and sends the whole list back. The screen
 * closes after any outcome of the chooser.
 */
package com.lanlatra.umwidget.imagepicker.helper;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.ArrayList;

/**
 * ImagePicker's screen: opens the system's picture chooser and answers with the paths it was given
 * plus the files of the pictures chosen there.
 */
public class ImagePickActivity extends Activity {

    private static final int REQUEST_CHOOSE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the chooser is already open, so launching it again would stack a second
        // chooser.
        if (savedInstanceState == null) {
            Intent choose = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(choose, REQUEST_CHOOSE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled chooser sets no result, so the caller gets RESULT_CANCELED and keeps its own
        // list.
        if (resultCode == RESULT_OK && data != null) {
            // The starting intent must carry the paths extra, because copying a null list throws.
            ArrayList<String> paths = new ArrayList<String>(getIntent().getStringArrayListExtra(ImagePicker.EXTRA_PATHS));
            // A multiple selection arrives as ClipData, while a single pick may come only through
            // getData.
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    paths.add(toPath(clip.getItemAt(i).getUri()));
                }
            } else if (data.getData() != null) {
                paths.add(toPath(data.getData()));
            }
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(ImagePicker.EXTRA_PATHS, paths));
        }
        finish();
    }

    /**
     * A file uri already holds the path. Any other uri is looked up in the media store's DATA
     * column, and a lookup with no row gives null, which is added to the list as it is.
     */
    private String toPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
