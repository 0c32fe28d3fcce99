package com.lanlatra.galaxy.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list inside a MyNoHorPtrClassicFrameLayout; a ListView takes only vertical drags, so
 * horizontal ones reach the parents.
 */
public class MyNoHorizentalListView extends ListView {

    public MyNoHorizentalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
