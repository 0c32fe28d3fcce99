package com.cyvelix.config.callback;

import android.content.Context;

/**
 * Runs when the help center's "connect us" button is tapped, in place of opening the tickets.
 */
public interface ConnectHandler {

    void connect(Context context);
}
