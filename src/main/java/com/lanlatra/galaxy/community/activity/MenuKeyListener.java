/*
 * Key listener for FeedDetailActivity's menu dialog: a release of the menu key dismisses the
 * dialog and consumes the key.
 */
package com.lanlatra.galaxy.community.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * The menu key closes the feed's menu dialog, as it opened it.
 */
final class MenuKeyListener implements DialogInterface.OnKeyListener {

    private final FeedDetailActivity activity;

    MenuKeyListener(FeedDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Acting on the release only means one press dismisses once; nothing is done while the
        // activity is finishing.
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP && !activity.isFinishing()) {
            dialog.dismiss();
            return true;
        }
        // Any other key, or the press half of the menu key, is left to the dialog's own handling.
        return false;
    }
}
