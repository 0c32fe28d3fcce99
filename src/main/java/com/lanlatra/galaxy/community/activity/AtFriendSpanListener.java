package com.lanlatra.galaxy.community.activity;

import android.view.View;

/**
 * A tap on an @name in the feed text opens the @ friend picker, as the @ line does.
 */
final class AtFriendSpanListener implements View.OnClickListener {

    private final CustomPostFeedActivity activity;

    AtFriendSpanListener(CustomPostFeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        activity.atFriendTv.performClick();
    }
}
