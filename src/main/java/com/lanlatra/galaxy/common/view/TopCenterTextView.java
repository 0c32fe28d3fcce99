/*
 * The text height is estimated as the font's line height times the line count, plus the top
 * drawable and its padding. onDraw then shifts the canvas so this block sits in the vertical
 * middle.
 */
package com.lanlatra.galaxy.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose top drawable and text are centered together vertically.
 */
public class TopCenterTextView extends TextView {

    public TopCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Index 1 of the compound drawables is the top one.
        Drawable topDrawable = getCompoundDrawables()[1];
        if (topDrawable != null) {
            Paint.FontMetrics metrics = getPaint().getFontMetrics();
            float textHeight = (metrics.descent - metrics.ascent) * getLineCount();
            float bodyHeight = textHeight + topDrawable.getIntrinsicHeight() + getCompoundDrawablePadding();
            // The base TextView already draws from the top padding, so that padding is taken off.
            // For example, a height of 200, a body of 120 and a top padding of 10 give a shift of
            // 30.
            canvas.translate(0, (getHeight() - bodyHeight) / 2 - getPaddingTop());
        }
        super.onDraw(canvas);
    }
}
