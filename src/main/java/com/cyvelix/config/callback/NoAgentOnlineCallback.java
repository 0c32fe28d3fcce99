package com.cyvelix.config.callback;

import android.app.Activity;

/**
 * Runs when no agent is online, in place of the leave-message dialog.
 */
public interface NoAgentOnlineCallback {

    void onNoAgentOnline(Activity activity);
}
