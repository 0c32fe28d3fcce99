/*
 * A ScrollView that gives up a touch gesture to its children when the gesture has moved more
 * sideways than up and down, so a horizontally swiping child such as a pager can keep it. Sideways
 * and vertical travel are summed from each ACTION_DOWN. Once sideways travel exceeds vertical
 * travel, interception returns false. Otherwise ScrollView's own interception decides.
 */
package com.lanlatra.galaxy.my.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 横向滑动page 和 纵向滑动ScrollView的冲突
 */
public class CustomScrollView extends ScrollView {

    View.OnTouchListener touchListener;
    private GestureDetector gestureDetector;
    private boolean interceptEnabled;
    /**
     * Sum of absolute per-event movement since the last ACTION_DOWN, so these sums only grow
     * within one gesture.
     */
    private float totalDeltaX;
    private float totalDeltaY;
    private float lastX;
    private float lastY;

    public CustomScrollView(Context context) {
        super(context);
    }
    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * On intercept touch event to catch vertical event and intercept
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reset values when a down action happen.
                totalDeltaX = totalDeltaY = 0;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float x = event.getX();
                final float y = event.getY();

                // Absolute values make back-and-forth motion count in full: a move of +5 then -5
                // horizontally adds 10, not 0.
                totalDeltaX += Math.abs(x - lastX);
                totalDeltaY += Math.abs(y - lastY);

                lastX = x;
                lastY = y;

                // we only care for vertical movements
                if (totalDeltaX > totalDeltaY)
                    return false;

                break;
            default:
                break;
        }
        // When the totals are equal or vertical travel is larger, ScrollView's own logic decides,
        // and it may intercept to scroll.
        return super.onInterceptTouchEvent(event);
    }
}
