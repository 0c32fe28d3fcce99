package com.cyvelix.config.callback;

import android.content.Context;

/**
 * Makes the help center's search box in place of the built-in one.
 */
public interface SearchProvider {

    void attach(Context context, SearchCallback callback);
}
