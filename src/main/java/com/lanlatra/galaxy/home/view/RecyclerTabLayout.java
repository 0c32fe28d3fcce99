/*
 * Drives a horizontal RecyclerView of tabs from a ViewPager. setUpWithAdapter registers a
 * page-change listener, and every page event goes through selectTab, which stores the new index in
 * the adapter, rebinds all tabs and smooth-scrolls to that tab. The selected index lives in
 * TabAdapter.currentPosition, which starts at -1. setUpWithAdapter must run before anything calls
 * selectTab, because selectTab reads the adapter.
 */
package com.lanlatra.galaxy.home.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Horizontal tab strip over a ViewPager. The tab of the current page is the adapter's current
 * position; while a page is dragged, the next tab is chosen once the drag passes the position
 * threshold.
 */
public class RecyclerTabLayout extends RecyclerView {

    protected TabAdapter adapter;
    protected LinearLayoutManager linearLayoutManager;
    /**
     * Defaults to 0, so unless it is set, any positive drag offset already selects the next tab.
     */
    protected float positionThreshold;

    public RecyclerTabLayout(Context context) {
        this(context, null);
    }

    public RecyclerTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(linearLayoutManager);
    }

    public void setPositionThreshold(float positionThreshold) {
        this.positionThreshold = positionThreshold;
    }

    public void setUpWithAdapter(TabAdapter adapter) {
        this.adapter = adapter;
        adapter.getViewPager().addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fires many times during one drag; selectTab returns early for an unchanged
                // index. Example: threshold 0.6, position 2, offset 0.7 gives tab 3; offset 0.5
                // keeps tab 2.
                selectTab(positionOffset > positionThreshold ? position + 1 : position);
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        setAdapter(adapter);
        // Syncs to the pager's current page at once; since currentPosition starts at -1, any valid
        // first page passes the equality check.
        selectTab(adapter.getViewPager().getCurrentItem());
    }

    protected void selectTab(int position) {
        // Out-of-range indices are ignored, such as position + 1 from the last page.
        if (position < 0 || position >= adapter.getItemCount() || position == adapter.getCurrentPosition()) {
            return;
        }
        adapter.setCurrentPosition(position);
        // Rebinds every tab so each can read the new current position.
        adapter.notifyDataSetChanged();
        smoothScrollToPosition(position);
    }

    /**
     * Adapter of the tabs of one ViewPager.
     */
    public static abstract class TabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        protected ViewPager viewPager;
        private int currentPosition = -1;

        public TabAdapter(ViewPager viewPager) {
            this.viewPager = viewPager;
        }

        public ViewPager getViewPager() {
            return viewPager;
        }

        public int getCurrentPosition() {
            return currentPosition;
        }

        public void setCurrentPosition(int currentPosition) {
            this.currentPosition = currentPosition;
        }
    }
}
