package com.lanlatra.galaxy.community.activity;

import android.view.View;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * Pull-to-refresh of the fans or followed users: allowed at the top of the list, it loads the
 * first page again.
 */
final class RefreshHandler implements PtrHandler {

    private final MyComFansActivity activity;

    RefreshHandler(MyComFansActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, activity.listView, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        if (activity.isFansMode) {
            activity.fetchFans();
        } else {
            activity.fetchFollowedUsers();
        }
    }
}
