package com.lanlatra.galaxy.common.view.likeanimation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A like count whose liked state is its selected state, so a selector drawable or text colour in
 * the layout shows it.
 */
public class LikeButtonView extends TextView {

    public LikeButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsZan(boolean zan) {
        setSelected(zan);
    }
}
