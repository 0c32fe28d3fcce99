package com.cyvelix.anim;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.cyvelix.utils.ResourceHelper;

/**
 * Swaps two views on creation: the first slides out and is hidden, the second is shown and slides
 * in.
 */
public class ViewSlideAnimation extends Animation {

    public ViewSlideAnimation(Activity activity, View from, View to) {
        from.startAnimation(AnimationUtils.loadAnimation(activity, ResourceHelper.getAnimId("kf5_anim_out_to_bottom")));
        from.setVisibility(View.GONE);
        to.setVisibility(View.VISIBLE);
        to.startAnimation(AnimationUtils.loadAnimation(activity, ResourceHelper.getAnimId("kf5_anim_in_from_bottom")));
    }
}
