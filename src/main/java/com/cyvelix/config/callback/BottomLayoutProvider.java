package com.cyvelix.config.callback;

import android.app.Activity;

/**
 * Makes the ticket screen's reply bar in place of the built-in one.
 */
public interface BottomLayoutProvider {

    void provideBottomLayout(Activity activity, BottomLayoutCallback callback);
}
