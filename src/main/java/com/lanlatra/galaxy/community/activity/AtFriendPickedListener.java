/*
 * Keeps the activity's atFriends list free of repeated ids. After each new pick it rewrites
 * atFriendTv from the whole list, so the line always matches the list. Errors from the dialog are
 * ignored.
 */
package com.lanlatra.galaxy.community.activity;

import android.text.TextUtils;

import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.listeners.Listeners;

/**
 * A friend picked in the @ dialog joins the feed's mentions, once; the @ line lists them all.
 */
final class AtFriendPickedListener implements Listeners.DialogDataListener<CommUser> {

    private final CustomPostFeedActivity activity;

    AtFriendPickedListener(CustomPostFeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(CommUser user) {
        // Ids are compared with TextUtils.equals, so a user already in the list leaves both the
        // list and the text unchanged.
        for (CommUser friend : activity.atFriends) {
            if (TextUtils.equals(friend.id, user.id)) {
                return;
            }
        }
        activity.atFriends.add(user);
        // The line is rebuilt from every friend, not appended to. For example, A then B gives "@A
        // @B" once the trailing space is trimmed.
        StringBuilder names = new StringBuilder();
        for (CommUser friend : activity.atFriends) {
            names.append('@').append(friend.name).append(' ');
        }
        activity.atFriendTv.setText(names.toString().trim());
    }

    @Override
    public void onError(Throwable t) {
    }
}
