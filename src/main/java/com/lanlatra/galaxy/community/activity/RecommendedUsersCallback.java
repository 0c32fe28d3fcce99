/*
 * Loads the first page of recommended users into CommunityYezhuActivity. It ends the
 * pull-to-refresh, replaces users and nextPageCursor, redraws the list and shows or hides the
 * empty view.
 */
package com.lanlatra.galaxy.community.activity;

import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.constants.ErrorCode;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.UsersResponse;

import java.util.LinkedList;

/**
 * First page of recommended users: replaces the list shown.
 */
final class RecommendedUsersCallback implements Listeners.FetchListener<UsersResponse> {

    private final CommunityYezhuActivity activity;

    RecommendedUsersCallback(CommunityYezhuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete(UsersResponse response) {
        // Ended first so the refresh header stops after every answer, failed or not.
        activity.refreshLayout.refreshComplete();
        // A failure hides the loading view and keeps the previous users and cursor.
        if (response.errCode != ErrorCode.NO_ERROR || response.result == null) {
            activity.hideLoading();
            return;
        }
        // A new list replaces the old one, so nothing from earlier pages survives a refresh.
        activity.users = new LinkedList<CommUser>(response.result);
        activity.nextPageCursor = response.nextPageUrl;
        activity.refreshList();
        // An empty but successful answer shows the empty view.
        if (activity.users.isEmpty()) {
            activity.showEmpty();
        } else {
            activity.hideEmpty();
        }
    }
}
