package com.cyvelix.config.callback;

import android.app.Activity;

/**
 * Shows the host's own camera-or-album choice.
 */
public interface ImagePickerProvider {

    void showImagePicker(Activity activity, ImageSourceCallback callback);
}
