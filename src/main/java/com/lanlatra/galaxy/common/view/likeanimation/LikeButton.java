package com.lanlatra.galaxy.common.view.likeanimation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * The like button of a post: a LikeButtonView that can also pop when the like is set.
 */
public class LikeButton extends LikeButtonView {

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startIsZanAnim(boolean zan) {
        setIsZan(zan);
        ScaleAnimation pop = new ScaleAnimation(1f, 1.3f, 1f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        pop.setDuration(150);
        pop.setRepeatCount(1);
        pop.setRepeatMode(Animation.REVERSE);
        startAnimation(pop);
    }
}
