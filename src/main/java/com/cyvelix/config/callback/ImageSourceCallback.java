package com.cyvelix.config.callback;

/**
 * The user's choice in a host-made image picker.
 */
public interface ImageSourceCallback {

    void onTakePhoto();

    void onChooseFromAlbum();
}
