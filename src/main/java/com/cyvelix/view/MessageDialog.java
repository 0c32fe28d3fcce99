package com.cyvelix.view;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A notice with one button.
 */
public class MessageDialog extends AlertDialog.Builder {

    public MessageDialog(Context context) {
        super(context);
    }
}
