/*
 * Pager adapter over a replaceable list of banner items. Its page count comes from that list, and
 * it leaves page creation and removal to the base PagerAdapter.
 */
package com.lanlatra.galaxy.common.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.lanlatra.galaxy.common.bean.HeaderFocusImg;

import java.util.ArrayList;

public class BannerPagerAdapter extends PagerAdapter {
    private ArrayList<HeaderFocusImg> items;
    /**
     * Only swaps the reference; the pager sees the new count after the caller calls
     * notifyDataSetChanged.
     */
    public void setItems(ArrayList<HeaderFocusImg> items){
        this.items = items;
    }
    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // A page counts as matching its key only when both are the same object.
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }
}
