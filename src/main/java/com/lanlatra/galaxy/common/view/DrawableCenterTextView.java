/*
 * A TextView that shifts its canvas so the left compound drawable and the text sit centred as one
 * block, using the divisor held in part.
 */
package com.lanlatra.galaxy.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 可以居中的textview，方便使用
 * 
 */
public class DrawableCenterTextView extends TextView {

	public DrawableCenterTextView(Context context) {
		super(context);
	}

	public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DrawableCenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    /**
     * With 2 the block is centred; nothing in the class changes this value.
     */
    private int part=2;

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable[] drawables = getCompoundDrawables();
		if (drawables != null) {
			Drawable drawableLeft = drawables[0];
			if (drawableLeft != null) {
				// The whole text is measured as one line, so multi-line text is not centred per
				// line.
				float textWidth = getPaint().measureText(getText().toString());
				int drawablePadding = getCompoundDrawablePadding();
				int drawableWidth;
				drawableWidth = drawableLeft.getIntrinsicWidth();
				float bodyWidth = textWidth + drawableWidth + drawablePadding;
				// Example: width 200 and body 120 give a shift of (200 - 120) / 2 = 40.
				canvas.translate((getWidth() - bodyWidth) / part, 0);
			}
		}
		super.onDraw(canvas);
	}
}
