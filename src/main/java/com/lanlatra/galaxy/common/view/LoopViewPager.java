package com.lanlatra.galaxy.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.support.v4.view.ViewPager;

/**
 * A banner pager whose pages wrap around: page 0 stands for the last item and page count + 1 for
 * the first.
 */
public class LoopViewPager extends ViewPager {

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The item shown on a pager position: position 0 gives count - 1, position 1 gives 0.
     */
    public static int toRealPosition(int position, int count) {
        position = position - 1;
        if (position < 0) {
            position += count;
        } else {
            position = position % count;
        }
        return position;
    }
}
