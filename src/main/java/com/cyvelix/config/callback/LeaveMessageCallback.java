package com.cyvelix.config.callback;

import android.app.Activity;

/**
 * Runs when the user agrees to leave a message, in place of opening the feedback form.
 */
public interface LeaveMessageCallback {

    void onLeaveMessage(Activity activity);
}
