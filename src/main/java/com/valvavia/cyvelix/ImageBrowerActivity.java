/*
 * Shows one image full screen with pinch zoom, taking its location from the "url" intent extra.
 * Locations starting with "http" are loaded as given, and any other value is treated as a local
 * file path. The image, its zoom attacher and a progress bar all go to ImageLoadHelper, and
 * tapping the photo closes the screen.
 */
package com.valvavia.cyvelix;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cyvelix.utils.ImageLoadHelper;
import com.cyvelix.utils.ResourceHelper;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 查看大图。
 *
 */
public class ImageBrowerActivity extends BaseActivity {

    private String url;

    private ImageView imageView;
    private PhotoViewAttacher photoView;
    private ProgressBar loadingBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayoutId("kf5_activity_image_brower"));

        url = getIntent().getStringExtra("url");

        imageView = (ImageView) findViewById(ResourceHelper.getViewId("kf5_image"));
        loadingBar = (ProgressBar) findViewById(ResourceHelper.getViewId("kf5_loading"));

        // Adds zoom and pan to imageView; the attacher is also handed to the loader so it can
        // refresh once the bitmap arrives.
        photoView = new PhotoViewAttacher(imageView);

        //set listener.
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View view, float x, float y) {
                ImageBrowerActivity.this.finish();
            }

            public void onOutsideTap() {

            }
        });

        String path = null;
        if (url.startsWith("http")) {
            path = url;
        } else {
            // 本地文件加上 "file://" 前缀。
            path = "file://" + url;
        }

        //load images.
        ImageLoadHelper.getInstance().displayImage(context, path, imageView, photoView, loadingBar);


    }

}
