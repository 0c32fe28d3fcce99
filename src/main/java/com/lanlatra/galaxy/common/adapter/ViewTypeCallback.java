/*
 * Contract for adapters that choose a view type per position and then bind each row by type.
 */
package com.lanlatra.galaxy.common.adapter;

import android.view.View;

public interface ViewTypeCallback {

    static final int TYPE_FIRST = 0;
    static final int TYPE_SECOND = 1;
    static final int TYPE_THIRD = 2;

    public int getViewType(int position);

    public void onBindView(View convertView, int position, int viewType);
}
