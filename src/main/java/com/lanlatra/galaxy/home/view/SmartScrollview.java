/*
 * A HorizontalScrollView whose single LinearLayout child holds the items. It highlights the item
 * at a current index in a fixed green and smooth-scrolls so that item's centre lines up with the
 * screen's horizontal centre. On finger-up, a leftward or rightward swipe posts a message that
 * moves one item forward or back. The handler then polls scrollX until it stops changing and
 * reports the current index to IndexSelectedListener. Each layout pass reapplies the current
 * index.
 */
package com.lanlatra.galaxy.home.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.lib.log.LogUtil;

/**
 * 智能滚动条
 */
public class SmartScrollview extends HorizontalScrollView {
    /**
     * The handler's message codes: check whether scrolling has stopped, move to the next item,
     * move to the previous item.
     */
    private static final int MSG_CHECK_SCROLL = 100;
    private static final int MSG_NEXT = 101;
    private static final int MSG_PREV = 102;
    private boolean scrolling = false;
    private int lastScrollX = 0;
    /**
     * 子元素数量
     */
    private int childCount = 0;
    private int lastIndex;
    private int previousIndex;
    /**
     * Read once at construction and used as the centring offset in scrollToIndex.
     */
    private final int halfScreenWidth = GalaxyAppliaction.getInstance().getScreenWidth() / 2;

    /**
     * -1 means no selection. scrollToIndex ignores out-of-range values, so nothing is highlighted
     * or scrolled until a valid index is set.
     */
    private int currentIndex = -1;

    /**
     * item选中位置变化监听
     */
    private IndexSelectedListener scrollListener;

    /**
     * A Handler built without a Looper binds to the creating thread's Looper, so messages run on
     * the thread that created the view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHECK_SCROLL:
                    SmartScrollview view = (SmartScrollview) msg.obj;
                    // 比较当前滚动距离与lastScrollX，不等则继续检测，相等则视为滚动停止
                    if (lastScrollX != view.getScrollX()) {
                        // Polls again after 1 ms while scrollX differs from the last reading. For
                        // example, reading 120 against 80 stores 120 and checks again. Two equal
                        // readings end the poll.
                        handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_SCROLL, msg.obj), 1);
                        lastScrollX = view.getScrollX();
                    } else {
                        if (scrollListener != null) {
                            // Reports the index scrollToIndex already stored when the scroll
                            // began.
                            scrollListener.onIndexSelected(view, currentIndex);
                        }
                    }
                    break;
                case MSG_NEXT:
                    // At the last or first item the target falls out of range, and scrollToIndex
                    // does nothing.
                    scrollToIndex(currentIndex + 1);
                    break;
                case MSG_PREV:
                    scrollToIndex(currentIndex - 1);
                    break;
            }

            super.handleMessage(msg);
        }
    };

    public SmartScrollview(Context context) {
        super(context);
    }

    public SmartScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartScrollview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only stores the index. The highlight and scroll follow on the next layout or scrollToIndex
     * call.
     */
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setOnScrollChangeListener(IndexSelectedListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {

        super.onScrollChanged(x, y, oldX, oldY);

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Assumes the first child is a LinearLayout. Any other type fails the cast.
        LinearLayout childrens = (LinearLayout) getChildAt(0);

        if (childrens != null) {
            childCount = childrens.getChildCount();
            // Re-centres on the current index on every layout, for example after items are added.
            scrollToIndex(currentIndex);
        }
    }

    // 平滑滚动时使用的y坐标
    private int scrollY;

    public void scrollToIndex(int index) {
        LinearLayout childrens = (LinearLayout) getChildAt(0);

        int count = childrens != null ? childrens.getChildCount() : 0;
        if (childrens != null && index < count && index >= 0) {
            View targetView = childrens.getChildAt(index);
            // 修改字体颜色
            TextView item_tv = ((TextView) targetView.findViewById(R.id.item_text_view));
            // The previous item takes the target item's current colours, read before the target
            // turns green. This assumes all items share the same unselected colour.
            if (currentIndex >= 0 && currentIndex < count && currentIndex != index && null != item_tv) {
                TextView prev_tv = ((TextView) childrens.getChildAt(currentIndex).findViewById(R.id.item_text_view));
                if (null != prev_tv)
                    prev_tv.setTextColor(item_tv.getTextColors());
            }
            if (null != item_tv)
                item_tv.setTextColor(Color.parseColor("#00a051"));

            // The target x puts the item's centre at mid-screen. For example, left 400, width 200
            // and half-screen 540 give 400 + 100 − 540 = −40.
            smoothScrollTo(targetView.getLeft() + targetView.getWidth() / 2 - halfScreenWidth, scrollY);
            // The index changes as soon as the scroll starts, not when it ends.
            currentIndex = index;
        }
    }

    float downX = 0;
    float upX = 0;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        scrolling = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only the down and up x positions are kept; moves in between are ignored.
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                upX = ev.getX();
                LogUtil.error("yi", "endX : " + upX + " ; startX : " + downX + " ;       [ " + (downX - upX) + " ]");
                // A swipe to the left moves to the next item, a swipe to the right to the previous
                // one. A tap with no horizontal movement moves nowhere.
                if (downX - upX > 0) {
                    // nextIndex
                    handler.obtainMessage(MSG_NEXT).sendToTarget();
                } else if (downX - upX < 0) {
                    // preIndex
                    handler.obtainMessage(MSG_PREV).sendToTarget();
                }
                // Sent after the next/prev message, and delayed 5 ms, so the index change is
                // handled before polling begins.
                Message msg = handler.obtainMessage(MSG_CHECK_SCROLL, this);
                handler.sendMessageDelayed(msg, 5);
                // Reset so the next gesture starts from zero.
                downX = 0;
                upX = 0;

                break;
        }
        // Passing the event on keeps the normal drag and fling handling of HorizontalScrollView.
        return super.onTouchEvent(ev);
    }

    /**
     * Called once scrolling settles, with the index current at that moment.
     */
    public interface IndexSelectedListener {
        void onIndexSelected(SmartScrollview scrollView, int newIndex);
    }

}
