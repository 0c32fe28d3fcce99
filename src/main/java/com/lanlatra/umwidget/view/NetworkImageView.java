/*
 * A Fresco SimpleDraweeView that loads an image from either a local path or a URL string.
 */
package com.lanlatra.umwidget.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

/**
 * 显示网络图像的控件
 */
public class NetworkImageView extends SimpleDraweeView {

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageUrl(String url) {
        // A leading "/" is treated as a local file, so "/sdcard/a.jpg" becomes a file Uri;
        // anything else is parsed as it is; url must not be null.
        if (url.startsWith("/")) {
            setImageURI(Uri.fromFile(new File(url)));
        } else {
            setImageURI(Uri.parse(url));
        }
    }
}
