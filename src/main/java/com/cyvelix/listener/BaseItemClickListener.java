package com.cyvelix.listener;

import android.content.Context;
import android.widget.AdapterView;

/**
 * An item click listener that keeps the context it starts screens from.
 */
public abstract class BaseItemClickListener implements AdapterView.OnItemClickListener {

    protected Context context;

    public BaseItemClickListener(Context context) {
        this.context = context;
    }
}
