package com.lanlatra.galaxy.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
    private GestureDetector mGestureDetector;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new YScrollDetector());
        setFadingEdgeLength(0);
    }
    // Call this method to determine if we should intercept the touch event.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // This intercepts only when ScrollView would and the detector sees a mostly vertical
        // scroll. The non-short-circuit & passes every event to both ScrollView and the
        // detector.
        return super.onInterceptTouchEvent(ev) & mGestureDetector.onTouchEvent(ev);
    }
    // Return false if we're scrolling in the x direction
    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // For example, distanceX 10 and distanceY 4 give false, which leaves horizontal drags
            // to child views.
            return Math.abs(distanceY) > Math.abs(distanceX);
        }
    }
}
