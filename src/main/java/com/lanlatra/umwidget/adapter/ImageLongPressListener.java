/*
 * Callback that receives the path of the image long-pressed in ImagePagerAdapter.
 */
package com.lanlatra.umwidget.adapter;

public interface ImageLongPressListener {
	public void onImageLongPress(String path);
}
