/*
 * A RadioButton that shifts its canvas so the left compound drawable and the text are drawn
 * centred as one block across the view's width.
 */
package com.lanlatra.galaxy.common.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * 可以居中的RadioButton，方便使用
 * 
 */
public class DrawableCenterRadioButton extends RadioButton {

	public DrawableCenterRadioButton(Context context) {
		super(context);
	}

	public DrawableCenterRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DrawableCenterRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This constructor targets API 21, where the four-argument super constructor exists.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public DrawableCenterRadioButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Only the left drawable is considered; without one the button draws normally.
		Drawable[] drawables = getCompoundDrawables();
		if (drawables != null) {
			Drawable drawableLeft = drawables[0];
			if (drawableLeft != null) {
				// Example: width 300, text 100, drawable 40, padding 10 give body 150, so the
				// canvas shifts by (300 - 150) / 2 = 75 before the default drawing runs.
				float textWidth = getPaint().measureText(getText().toString());
				int drawablePadding = getCompoundDrawablePadding();
				int drawableWidth;
				drawableWidth = drawableLeft.getIntrinsicWidth();
				float bodyWidth = textWidth + drawableWidth + drawablePadding;
				canvas.translate((getWidth() - bodyWidth) / 2, 0);
			}
		}
		super.onDraw(canvas);
	}
}
