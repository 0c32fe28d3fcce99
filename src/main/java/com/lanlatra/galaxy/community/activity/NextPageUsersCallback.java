/*
 * Appends a further page of recommended users to CommunityYezhuActivity.users and moves
 * nextPageCursor on, then passes the list to appendUsers.
 */
package com.lanlatra.galaxy.community.activity;

import com.umeng.comm.core.constants.ErrorCode;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.UsersResponse;

/**
 * A further page of recommended users, added below those shown.
 */
final class NextPageUsersCallback implements Listeners.FetchListener<UsersResponse> {

    private final CommunityYezhuActivity activity;

    NextPageUsersCallback(CommunityYezhuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete(UsersResponse response) {
        // On an error or null list the users and cursor are left unchanged.
        if (response.errCode == ErrorCode.NO_ERROR && response.result != null) {
            activity.users.addAll(response.result);
            activity.nextPageCursor = response.nextPageUrl;
        }
        // appendUsers receives the whole accumulated list, not just the new page, and is called
        // even after a failure.
        activity.appendUsers(activity.users);
    }
}
