package com.lanlatra.galaxy.common.base.adapter;

import android.widget.BaseAdapter;

/**
 * Base of the app's list adapters. Each subclass keeps its own items and overrides getCount,
 * getItem and getView; a row's id is its position unless the subclass says otherwise.
 */
public abstract class BaseListAdapter extends BaseAdapter {

    @Override
    public long getItemId(int position) {
        return position;
    }
}
