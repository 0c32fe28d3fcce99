// Stand-in for the amo wheel view's WheelAdapter (an android-wheel fork): the rows a
// WheelView shows.
package com.amo.wheelview;

public interface WheelAdapter {
    int getItemsCount();

    String getItem(int index);
}
