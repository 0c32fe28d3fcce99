// Stand-in for the amo wheel view's scrolling listener: onScrollingStarted(wheel) when a drag
// starts, onScrollingFinished(wheel) when it ends.
package com.amo.wheelview;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
