/*
 * Builds the view animations for a floating menu. Small factory methods create rotate, alpha,
 * scale and translate animations. expandMenu and collapseMenu combine the alpha and translate
 * animations into a staggered set for each TextView child of the menu container. Expanding shows
 * the container, slides each child up 1000px into place with an overshoot, and sets the logo to
 * the close drawable. Collapsing sets the logo back, slides each child down and hides the
 * container when the first child finishes. Every child must be a TextView with margin layout
 * params, or the casts throw.
 */
package com.lanlatra.galaxy.common.anim;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlatra.galaxy.R;

/**
 * 悬浮窗菜单动画驱动工具类
 */
public class FloatMenuAnimator{

    /**
     * The defaults are raw numbers; after initDimensions they are pixels, so at density 2.0 the
     * radius becomes 30 and the offset -26.
     */
    private static int MENU_RADIUS = 15;
    private static int MENU_OFFSET = -13;

    /**
     * 初始化尺寸
     * @param context
     */
    public static void initDimensions(Context context) {
        MENU_RADIUS = (int) (15 * context.getResources().getDisplayMetrics().density);
        // The value is truncated before it is negated, so density 1.5 gives -(int)19.5 = -19.
        MENU_OFFSET = -(int) (13 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * 创建旋转动画
     * @param fromDegrees
     * @param toDegrees
     * @param duration
     * @return
     */
    public static Animation createRotateAnimation(float fromDegrees, float toDegrees, long duration) {
        // Pivots at half the view's own width and height, so the view turns about its center.
        RotateAnimation rotateAnim = new RotateAnimation(fromDegrees, toDegrees,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(duration);
        // fillAfter keeps the end state applied after the animation finishes instead of snapping
        // back.
        rotateAnim.setFillAfter(true);
        return rotateAnim;
    }

    /**
     * 创建透明度变化动画
     * @param fromAlpha
     * @param toAlpha
     * @param duration
     * @return
     */
    public static Animation createAlphaAnimation(float fromAlpha, float toAlpha, long duration) {
        Animation alphaAnim= new AlphaAnimation(fromAlpha, toAlpha);
        alphaAnim.setDuration(duration);
        alphaAnim.setFillAfter(true);
        return alphaAnim;
    }

    public static Animation createScaleAnimation(long duration) {
        // Grows from normal size to 1.5x about the center; without fillAfter the view returns to
        // normal size when the animation ends.
        Animation scaleAnim= new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(duration);
        return scaleAnim;
    }

    public static Animation createTranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, long duration) {
        // The deltas are absolute pixels measured from the view's laid-out position.
        TranslateAnimation translateAnim= new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
        translateAnim.setDuration(duration);
        translateAnim.setFillAfter(true);
        return translateAnim;
    }

    /**
     * 展开显示悬浮菜单
     * @param expandMenu
     * @param logoImageView
     */
    public static void expandMenu(final RelativeLayout expandMenu, ImageView mainButton, ImageView logoImageView, long duration) {
        // The container is shown first so that the children are drawn while they animate in;
        // collapseMenu hides it again.
        expandMenu.setVisibility(View.VISIBLE);
        logoImageView.setBackgroundResource(R.drawable.float_layer_menu_close);

        for (int i = 0; i < expandMenu.getChildCount(); i++) {
            final TextView gm = (TextView) expandMenu.getChildAt(i);
            gm.setVisibility(View.VISIBLE);

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) gm
                    .getLayoutParams();

            // Group Animation
            AnimationSet animSets = new AnimationSet(true);

            // Alpha Animation
            Animation alphaAnimation = createAlphaAnimation(0.5f, 1.0f, duration);
            animSets.addAnimation(alphaAnimation);

            // Translate Animation
            Animation rotateAnimation = createTranslateAnimation(0f, 0f, 1000f, 0f, duration);
            // Starts 1000px below the final spot and ends at offset 0, so each child rises into
            // place.
            animSets.addAnimation(rotateAnimation);

            // The set's own fillAfter and duration govern the whole group, on top of the values
            // given to each child animation.
            animSets.setFillAfter(true);
            animSets.setDuration(duration);

            int idx = i;
            // Staggers starts over 0 to 100ms: 3 children get 0, 50 and 100. A single child
            // starts at once.
            animSets.setStartOffset(((idx * 100) / Math.max(1, expandMenu.getChildCount() - 1)));
            // Because the set was created with shareInterpolator true, this overshoot drives both
            // the fade and the slide, so the slide passes its target slightly before settling.
            animSets.setInterpolator(new OvershootInterpolator(1F));
            animSets.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // Each child animates on its own; the method returns at once without waiting for the
            // expansion to finish.
            gm.startAnimation(animSets);
        }
    }

    /**
     * 收起折叠悬浮菜单
     * @param gridLayout
     * @param rl
     * @param logo
     */
    public static void collapseMenu(final RelativeLayout gridLayout, ImageView rl, ImageView logo, long duration) {
        logo.setBackgroundResource(R.drawable.float_layer_menu_normal);

        // The children are not made visible here; they stay visible while sliding out, and the
        // container is hidden only at the end.
        for (int i = 0; i < gridLayout.getChildCount(); i++) {
            final TextView gm = (TextView) gridLayout.getChildAt(i);

            gm.measure(0, 0);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) gm
                    .getLayoutParams();

            // Group Animation
            AnimationSet animSets = new AnimationSet(true);

            // Alpha Animation
            Animation alphaAnimation = createAlphaAnimation(1.0f, 0.5f, duration);
            animSets.addAnimation(alphaAnimation);

            // Translate Animation
            Animation rotateAnimation = createTranslateAnimation(0f, 0f, 0f, 1000, duration);
            // Reverses the expansion by sliding from the laid-out spot to 1000px below; fillAfter
            // keeps the children there until the next expand restarts them.
            animSets.addAnimation(rotateAnimation);

            animSets.setFillAfter(true);
            animSets.setDuration(duration);

            final int idx = i;
            // Example with 3 children: offsets are 3*100/2 = 150, 2*100/2 = 100 and 1*100/2 = 50,
            // so the last child leaves first; a single child waits (1-0)*100/1 = 100ms.
            animSets.setStartOffset((((gridLayout.getChildCount() - idx)) * 100 / Math.max(1, gridLayout.getChildCount() - 1)));
            animSets.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The first child has the longest offset, so its end hides the whole
                    // container once every child has finished.
                    if (idx == 0) {
                        gridLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            gm.startAnimation(animSets);
        }
    }

    public static Animation createScaleFadeAnimation(long duration) {
        // Combines a fade from 1 to 0.3 with the 1.5x center scale; the set also applies the given
        // duration to both.
        AnimationSet animmSet = new AnimationSet(true);
        animmSet.addAnimation(createAlphaAnimation(1f, 0.3f, duration));
        animmSet.addAnimation(createScaleAnimation(duration));
        animmSet.setDuration(duration);
        return animmSet;
    }
}
