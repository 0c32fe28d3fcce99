/*
 * Holds menu labels, icon ids and a layout inflater taken from the given context. getCount reports
 * zero rows, so a list bound to this adapter draws nothing, and getView returns the recycled view
 * it was given.
 */
package com.lanlatra.galaxy.common.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;

public class MenuAdapter extends BaseListAdapter {

    private int        selectedPosition = -1;

    private Context    context;
    private int[]      iconIds;
    private String[]   labels;
    private LayoutInflater inflater;
    Bitmap             placeholderBitmap;

    public MenuAdapter(Context context, String[] labels, int[] iconIds) {
        this.context = context;
        this.iconIds = iconIds;
        this.labels = labels;
        // The inflater is looked up once here, from the context passed to the constructor.
        this.inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // The item is the position itself, boxed as an Integer, and getItemId below returns the
        // same number.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View contentView = convertView;
        return contentView;
    }

    private static class MenuViewHolder {
        private TextView  label;
        private ImageView icon;
    }
}
