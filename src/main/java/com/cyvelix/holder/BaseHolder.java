package com.cyvelix.holder;

import android.content.Context;

/**
 * The base of the chat row holders: the context their listeners work in.
 */
public class BaseHolder {

    protected Context context;

    public BaseHolder(Context context) {
        this.context = context;
    }
}
