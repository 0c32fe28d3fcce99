/*
 * Callback that receives the URL of an image the user long-pressed.
 */
package com.lanlatra.galaxy.common.adapter;

public interface ImageLongClickListener {
    public void onImageLongClick(String imageUrl);
}
