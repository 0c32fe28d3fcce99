/*
 * Holds a Bitmap together with a map of string parameters through plain accessors. Both fields
 * stay null until set.
 */
package com.lanlatra.lib.api;

import android.graphics.Bitmap;

import java.util.HashMap;

public class ImageInfo {

	private Bitmap bitmap;
	private HashMap<String, String> params;

	public Bitmap getBitmap() {
		return bitmap;
	}
	
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public HashMap<String, String> getParams() {
		return params;
	}

	public void setParams(HashMap<String, String> params) {
		this.params = params;
	}
}
