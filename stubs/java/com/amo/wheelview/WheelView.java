// Stand-in for the amo wheel view's WheelView (an android-wheel fork): a vertical picker
// showing visibleItems rows of its adapter around the current item, which is drawn in
// bigTextSize and the others in normalTextSize. Dragging up or down moves the current item
// one row per row height (wrapping round when cyclic); changing listeners hear each change
// and scrolling listeners hear the drag start and end.
package com.amo.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {

    public int normalTextSize;
    public int bigTextSize;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private WheelAdapter adapter;
    private int currentItem;
    private int visibleItems = 5;
    private boolean cyclic;
    private float lastY;
    private float offset;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        normalTextSize = (int) (16 * scaledDensity);
        bigTextSize = (int) (20 * scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(count - 1, index));
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int itemHeight() {
        return bigTextSize * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getSuggestedMinimumWidth();
        if (adapter != null) {
            paint.setTextSize(bigTextSize);
            for (int i = 0; i < adapter.getItemsCount(); i++) {
                width = Math.max(width, (int) paint.measureText(adapter.getItem(i)));
            }
        }
        setMeasuredDimension(resolveSize(width + bigTextSize + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(visibleItems * itemHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f + offset;
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            boolean current = i == 0;
            paint.setTextSize(current ? bigTextSize : normalTextSize);
            paint.setColor(current ? Color.BLACK : Color.GRAY);
            float y = centerY + i * itemHeight() - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(adapter.getItem(index), centerX, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // This fires on every touch down, even a tap, unlike android-wheel's WheelView,
                // which reports the start only once the wheel actually moves.
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingStarted(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                int rows = Math.round(offset / itemHeight());
                if (rows != 0) {
                    int before = currentItem;
                    setCurrentItem(currentItem - rows);
                    // at an end of a non-cyclic wheel the rows stop moving
                    boolean stopped = !cyclic && before - currentItem != rows;
                    offset = stopped ? 0 : offset - rows * itemHeight();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing snaps back at once with no fling, unlike android-wheel's WheelView,
                // which keeps scrolling under momentum and settles on a row before it reports the
                // end.
                offset = 0;
                invalidate();
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingFinished(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
