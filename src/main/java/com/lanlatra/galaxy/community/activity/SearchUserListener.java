/*
 * Shows the users found for the keyword in UmengSearchActivity. Their header and divider are
 * hidden when none is found, userDone is set, and updateEmptyState is called.
 */
package com.lanlatra.galaxy.community.activity;

import android.view.View;

import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.constants.ErrorCode;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.UsersResponse;

import java.util.ArrayList;

/**
 * Users found for the keyword; their block is hidden when none is found.
 */
final class SearchUserListener implements Listeners.FetchListener<UsersResponse> {

    private final UmengSearchActivity activity;

    SearchUserListener(UmengSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete(UsersResponse response) {
        // Rebuilt on every answer, so a failure clears the previously shown users.
        ArrayList<CommUser> users = new ArrayList<CommUser>();
        if (response.errCode == ErrorCode.NO_ERROR && response.result != null) {
            users.addAll(response.result);
        }
        activity.userAdapter.setUsers(users);
        activity.userAdapter.notifyDataSetChanged();
        // Header and divider share one empty test and so are shown or hidden together.
        activity.userHeaderView.setVisibility(users.isEmpty() ? View.GONE : View.VISIBLE);
        activity.userDivider.setVisibility(users.isEmpty() ? View.GONE : View.VISIBLE);
        // userDone is true when no user was found, including on an error or a null list.
        activity.userDone = users.isEmpty();
        activity.updateEmptyState();
    }
}
