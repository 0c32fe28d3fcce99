package com.lanlatra.umwidget.imagepicker.helper;

import android.app.Activity;
import android.content.Intent;

import com.lanlatra.lib.common.constant.ExtraKeys;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user add pictures to those already chosen: the screen gets back, under request code
 * ExtraKeys.REQUEST_PICK_IMAGE, the file paths of the chosen pictures followed by the new ones.
 */
public class ImagePicker {

    static final String EXTRA_PATHS = "key_image_paths";

    public void pick(Activity activity, ArrayList<String> selected) {
        Intent intent = new Intent(activity, ImagePickActivity.class);
        intent.putStringArrayListExtra(EXTRA_PATHS, selected);
        activity.startActivityForResult(intent, ExtraKeys.REQUEST_PICK_IMAGE);
    }

    public void open(Activity activity, ArrayList<String> selected) {
        pick(activity, selected);
    }

    public List<String> getResults(Intent data) {
        return data.getStringArrayListExtra(EXTRA_PATHS);
    }

    public List<String> getPickedImages(Intent data) {
        return getResults(data);
    }
}
