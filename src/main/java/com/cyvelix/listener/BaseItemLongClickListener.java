package com.cyvelix.listener;

import android.content.Context;
import android.widget.AdapterView;

/**
 * An item long-click listener that keeps the context its dialogs show in.
 */
public abstract class BaseItemLongClickListener implements AdapterView.OnItemLongClickListener {

    protected Context context;

    public BaseItemLongClickListener(Context context) {
        this.context = context;
    }
}
