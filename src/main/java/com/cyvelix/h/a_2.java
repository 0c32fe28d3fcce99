package com.cyvelix.h;

import android.content.Context;

import com.cyvelix.init.Navigator;

/**
 * The name under which the app's screens reach the Navigator once the user is set up.
 */
public enum a_2 {
    INSTANCE;

    /**
     * Opens the live chat.
     */
    public void b(Context context) {
        Navigator.INSTANCE.openChat(context);
    }
}
