package com.lanlatra.galaxy.common.base.adapter;

import android.widget.BaseAdapter;

/**
 * Base of the app's list adapters. Each subclass keeps its own items and overrides getCount,
 * getItem, getItemId and getView.
 */
public abstract class BaseListAdapter extends BaseAdapter {
}
