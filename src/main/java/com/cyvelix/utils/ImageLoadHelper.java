/*
 * One stateless shared instance loads an image through Universal Image Loader into an ImageView
 * that a PhotoViewAttacher makes zoomable. The loader's callbacks drive the progress bar: it shows
 * when loading starts and hides on failure or completion. A failure also shows a short toast in
 * the given context.
 */
package com.cyvelix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Shows one image in a zoomable view, with a progress bar while it loads.
 */
public class ImageLoadHelper {

    private static final ImageLoadHelper INSTANCE = new ImageLoadHelper();

    public static ImageLoadHelper getInstance() {
        return INSTANCE;
    }

    public void displayImage(final Context context, String uri, ImageView imageView,
                             final PhotoViewAttacher attacher, final ProgressBar progressBar) {
        ImageLoader.getInstance().displayImage(uri, imageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // The bar is hidden before the toast so that a failed load does not leave it
                // spinning.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(context, "图片加载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
                // The attacher measures the drawable, so it is updated once the image is in.
                attacher.update();
            }
        });
    }
}
