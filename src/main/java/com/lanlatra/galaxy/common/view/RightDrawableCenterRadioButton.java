/*
 * When a right drawable is set, onDraw moves the unused width into the right padding and shifts
 * the canvas by half of it. This centres the text and drawable as one block. With no right
 * drawable it draws as a plain RadioButton.
 */
package com.lanlatra.galaxy.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * A RadioButton whose text and right drawable are centered together, as in
 * RightDrawableCenterTextView.
 */
public class RightDrawableCenterRadioButton extends RadioButton {

    public RightDrawableCenterRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Index 2 of the compound drawables, which are ordered left, top, right, bottom, is the
        // right one.
        Drawable rightDrawable = getCompoundDrawables()[2];
        if (rightDrawable != null) {
            float textWidth = getPaint().measureText(getText().toString());
            float bodyWidth = textWidth + rightDrawable.getIntrinsicWidth() + getCompoundDrawablePadding();
            // For example, with a width of 200 and a body of 120, the right padding becomes 80,
            // which packs the body to the left. The translate of 40 then centres it.
            setPadding(0, 0, (int) (getWidth() - bodyWidth), 0);
            canvas.translate((getWidth() - bodyWidth) / 2, 0);
        }
        super.onDraw(canvas);
    }
}
