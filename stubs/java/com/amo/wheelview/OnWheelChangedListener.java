// Stand-in for the amo wheel view's OnWheelChangedListener: the current item changed.
package com.amo.wheelview;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
