package com.lanlatra.galaxy.common.view;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

/**
 * Pull to refresh that leaves horizontal drags to its children (pagers, horizontal lists).
 */
public class MyNoHorPtrClassicFrameLayout extends PtrClassicFrameLayout {

    public MyNoHorPtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        disableWhenHorizontalMove(true);
    }
}
