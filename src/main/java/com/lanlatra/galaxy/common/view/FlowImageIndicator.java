/*
 * Shows a horizontal row of ImageView indicators, one of which carries a "selected" background.
 * init reads the count, item size, spacing and two background resources from XML attributes, then
 * addIndicatorItemView builds the row with item 0 selected. setCount later grows or shrinks the
 * row at its end, and setSeletion moves the selected background from one index to another. The
 * methods keep the indicators list, acount and selectedPosition in step with the child views.
 */
package com.lanlatra.galaxy.common.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanlatra.galaxy.R;

import java.util.LinkedList;

/**
 * <strong>图片轮换指示器</strong> <br/>
 * 
 */

public class FlowImageIndicator extends LinearLayout {
    /**
     * <strong> 默认展示条目数< br/>
     */
    private int acount = 0;

    /**
     * <strong> 当前选中位置< br/>
     */
    private int selectedPosition = 0;

    /**
     * <strong> 每个指示器之间的空隙< br/>
     */
    private float itemSpace;

    /**
     * <strong> 每个组件的高度< br/>
     */
    private float itemHeight;

    /**
     * <strong> 每个组件的宽度< br/>
     */
    private float itemWidth;

    /**
     * <strong> 选定的图片样式 < br/>
     */
    private int selectedID;

    /**
     * <strong> 默认图片样式 < br/>
     */
    private int normalID;

    /**
     * Holds the child views in display order, so list index i is the i-th indicator in the row.
     */
    private LinkedList<ImageView> indicators;

    /**
     * Both constructors run init, so every instance reads its attributes and builds its row on
     * creation.
     */
    public FlowImageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public FlowImageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * <strong>设置展示条目</strong> <br/>
     * 
     */
    public void setCount(int count) {
        // Negative counts and unchanged counts do nothing, so existing views are not rebuilt.
        if ((count >= 0) && (acount != count)) {
            if (indicators == null)
                indicators = new LinkedList<ImageView>();
            if (acount > count) {
                // Items are removed from the end, e.g. going from 5 to 3 gives c = 2, dropping the
                // views at indices 4 and 3.
                int c = acount - count;
                for (int i = 0; i < c; i++)
                    removeView(indicators.removeLast());
                // If the selected item was dropped, setSeletion resets item 0 instead.
                if (selectedPosition >= count)
                    selectedPosition = 0;
            } else if (acount < count) {
                // New views are appended after existing ones. Because size() is checked after the
                // add, only the very first view in the row has no left margin; e.g. going from 0
                // to 3 puts margins on items 1 and 2.
                for (int index = acount; index < count; index++) {
                    indicators.add(new ImageView(getContext()));
                    LayoutParams lp = new LayoutParams((int) itemWidth, (int) itemHeight);
                    if (indicators.size() != 1)
                        lp.leftMargin = (int) itemSpace;
                    indicators.get(index).setBackgroundResource(normalID);
                    addView(indicators.get(index), lp);
                }
            }

            acount = count;
            requestLayout();
        }
    }

    /**
     * <strong>设置选定图片</strong> <br/>
     * 
     */
    public void setSelectedDrawable(int res) {
        // Only stores the id. Existing views keep their backgrounds until setSeletion or setCount
        // restyles them.
        selectedID = res;
    }

    /**
     * <strong>设置默认图片</strong> <br/>
     * 
     */
    public void setNormalDrawable(int res) {
        normalID = res;
    }

    /**
     * <strong>设置选中图片</strong> <br/>
     * 
     */
    public void setSeletion(int position) {
        // The old selection is given the normal background before the new one is marked. A -1 id,
        // used when the attribute is absent, leaves that view's background as it is.
        if ((acount >= 0) && (position < acount)) {
            if (-1 != normalID)
                indicators.get(selectedPosition).setBackgroundResource(normalID);
            if (-1 != selectedID)
                indicators.get(position).setBackgroundResource(selectedID);

            selectedPosition = position;
        }
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowImageIndicator);
        // styleable indices: 0 count, 1 height, 2 space, 3 width, 4 normal image, 5 selected image
        selectedID = a.getResourceId(5, -1);
        normalID = a.getResourceId(4, -1);

        // When an attribute is missing, getDimension returns the raw default, so the fallback
        // spacing is 5 pixels and the fallback size is 15 by 15 pixels.
        itemSpace = a.getDimension(2, 5);
        acount = a.getInt(0, 0);
        itemWidth = a.getDimension(3, 15);
        itemHeight = a.getDimension(1, 15);
        // The TypedArray is recycled only after every value has been copied into fields.
        a.recycle();

        addIndicatorItemView();
    }

    private void addIndicatorItemView() {
        if (acount >= 0) {
            // Clearing the views and replacing the list rebuilds the row from scratch.
            removeAllViews();
            indicators = new LinkedList<ImageView>();
            for (int index = 0; index < acount; index++) {
                indicators.add(new ImageView(getContext()));
                LayoutParams lp = new LayoutParams((int) itemWidth, (int) itemHeight);
                if (index != 0)
                    lp.leftMargin = (int) itemSpace;

                addView(indicators.get(index), lp);
                // The first item always starts as the selection, and the other items get the
                // normal background.
                if (index == 0) {
                    selectedPosition = index;
                    if (-1 != selectedID)
                        indicators.get(index).setBackgroundResource(selectedID);

                } else if (-1 != normalID)
                    indicators.get(index).setBackgroundResource(normalID);
            }
        }
    }
}
