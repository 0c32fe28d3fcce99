package com.lanlatra.galaxy.home.view;

import android.content.Context;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * RecyclerView whose clicked item is reported to a ViewIndexListener and then scrolled to the
 * middle of the list, at pxPerMillsec pixels a millisecond.
 */
public class AutoAdjustRecyclerView extends RecyclerView {

    private ViewIndexListener itemClickListener;
    private float pxPerMillsec = 1.0f;

    public AutoAdjustRecyclerView(Context context) {
        super(context);
    }

    public AutoAdjustRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoAdjustRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setItemClickListener(ViewIndexListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setPxPerMillsec(float pxPerMillsec) {
        this.pxPerMillsec = pxPerMillsec;
    }

    /**
     * Scrolls so that the item at position sits in the middle of the list.
     */
    private void adjustTo(int position) {
        if (getLayoutManager() == null || position == NO_POSITION) {
            return;
        }
        LinearSmoothScroller scroller = new LinearSmoothScroller(getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                return (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2;
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return 1f / pxPerMillsec;
            }
        };
        scroller.setTargetPosition(position);
        getLayoutManager().startSmoothScroll(scroller);
    }

    /**
     * Holder of an item of this list: bindView looks up the item's views, and a click on the item
     * is reported and centres it.
     */
    public abstract class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ItemViewHolder(View itemView) {
            super(itemView);
            bindView(itemView);
            itemView.setOnClickListener(this);
        }

        protected abstract void bindView(View view);

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (itemClickListener != null) {
                itemClickListener.onSelected(v, position);
            }
            adjustTo(position);
        }
    }
}
