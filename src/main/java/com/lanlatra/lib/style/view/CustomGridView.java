package com.lanlatra.lib.style.view;

import android.content.Context;
import android.util.AttributeSet;

import com.lanlatra.galaxy.common.view.MyGridView;

/**
 * The picture grid of a list row: MyGridView, as tall as all its rows.
 */
public class CustomGridView extends MyGridView {

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
