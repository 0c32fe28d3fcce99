/*
 * Draws a TextView so that its text and right compound drawable are centred together as one block.
 * Before the normal drawing pass it measures that block, reserves the leftover width as right
 * padding and shifts the canvas by half of it.
 */
package com.lanlatra.galaxy.common.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

public class RightDrawableCenterTextView extends TextView {
    public RightDrawableCenterTextView(Context context) {
        super(context);
    }

    public RightDrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RightDrawableCenterTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RightDrawableCenterTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            // Index 2 of getCompoundDrawables is the right drawable; without one the view draws as
            // a plain TextView.
            Drawable rightDrawable = drawables[2];
            if (rightDrawable != null) {
                float drawableWidth = rightDrawable.getIntrinsicWidth();
                float textWidth = getPaint().measureText(getText().toString());//测量出文字的宽度
                int padding = getCompoundDrawablePadding();//获取其间距
                float bodyWidth = textWidth + drawableWidth + padding;//计算出总的有效宽度

                // For a 300px wide view with 100px of text, a 20px drawable and 10px of drawable
                // padding, the block is 130px wide, the right padding is 170px and the canvas
                // shifts 85px.
                setPadding(0, 0, (int) (getWidth() - bodyWidth), 0);//右侧留出剩余的宽度

                canvas.translate((getWidth() - bodyWidth) / 2, 0);//将坐标原点放到我们真正想要绘制的内容的中心。
            }
        }
        super.onDraw(canvas);
    }
}
