/*
 * An image view that always makes its height equal to its measured width and keeps the measured
 * size in a shared Point.
 */
package com.lanlatra.umwidget.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;

/**
 * 显示一个方形图像的控件
 */
public class SquareImageView extends NetworkImageView {

    protected Point size = new Point();

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Example: if super measures 300 by 200, the view becomes 300 by 300.
        setMeasuredDimension(width, width);

        // size gets the width plus the height measured by super before it was overridden, so the
        // example above stores (300, 200).
        size.x = width;
        size.y = height;
    }

    /**
     * Returns the same Point instance, which is overwritten on every measure pass.
     */
    public Point getSize() {
        return size;
    }
}
