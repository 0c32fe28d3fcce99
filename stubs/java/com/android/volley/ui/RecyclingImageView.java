// Stand-in for VolleyPlus's com.android.volley.ui.RecyclingImageView: an ImageView (the
// served Volley has no bitmap-recycling cache for it to report to).
package com.android.volley.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RecyclingImageView extends ImageView {

    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
