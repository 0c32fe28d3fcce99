// Stand-in for ttdevs' TuneWheel (a tape-measure wheel): a horizontal ruler of tick lines,
// a long line every `mode` ticks and a marker in the middle; dragging it sideways moves the
// value one tick per tick spacing, kept within 0..max, and tells the listener each change.
package com.ttdevs.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TuneWheel extends View {

    public interface OnValueChangeListener {
        void onValueChange(float value);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float tickSpacing;
    private int value;
    private int maxValue = 100;
    private int mode = 10;
    private float lastX;
    private float move;
    private OnValueChangeListener listener;

    public TuneWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        tickSpacing = 10 * getResources().getDisplayMetrics().density;
    }

    /**
     * @param defaultValue the starting value, in ticks
     * @param maxValue     the largest value, in ticks
     * @param mode         ticks between two long lines
     */
    public void initViewParam(int defaultValue, int maxValue, int mode) {
        this.value = defaultValue;
        this.maxValue = maxValue;
        this.mode = mode;
        move = 0;
        invalidate();
        notifyValueChange();
    }

    public void setValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    public float getValue() {
        return value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float middle = getWidth() / 2f;
        int height = getHeight();
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(2);
        int ticksEachSide = (int) (middle / tickSpacing) + 1;
        for (int i = -ticksEachSide; i <= ticksEachSide; i++) {
            int tick = value + i;
            if (tick < 0 || tick > maxValue) {
                continue;
            }
            float x = middle + i * tickSpacing - move;
            float length = tick % mode == 0 ? height / 2f : height / 4f;
            canvas.drawLine(x, 0, x, length, paint);
        }
        paint.setColor(Color.RED);
        paint.setStrokeWidth(4);
        canvas.drawLine(middle, 0, middle, height, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                move += lastX - event.getX();
                lastX = event.getX();
                int ticks = (int) (move / tickSpacing);
                if (ticks != 0) {
                    move -= ticks * tickSpacing;
                    int newValue = Math.max(0, Math.min(maxValue, value + ticks));
                    if (newValue != value + ticks) {
                        // at an end of the scale the ruler stops moving
                        move = 0;
                    }
                    if (newValue != value) {
                        value = newValue;
                        notifyValueChange();
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                move = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void notifyValueChange() {
        if (listener != null) {
            listener.onValueChange(value);
        }
    }
}
