package com.cyvelix.listener;

import android.content.Context;
import android.view.View;

/**
 * A long-click listener that keeps the context its dialogs show in.
 */
public abstract class BaseLongClickListener implements View.OnLongClickListener {

    protected Context context;

    public BaseLongClickListener(Context context) {
        this.context = context;
    }
}
