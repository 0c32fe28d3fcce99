package com.cyvelix.config.callback;

import android.app.Activity;

/**
 * Runs when the chat's ticket button is tapped, in place of the ticket screens.
 */
public interface TicketClickCallback {

    void onTicketClick(Activity activity);
}
