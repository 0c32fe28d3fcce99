/*
 * Drives pull-to-refresh on CommunityYezhuActivity's list of recommended users through the
 * pull-to-refresh library's PtrHandler callbacks.
 */
package com.lanlatra.galaxy.community.activity;

import android.view.View;

import com.lanlatra.lib.log.ConnectivityUtils;
import com.umeng.comm.core.impl.CommunityFactory;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * Pull-to-refresh of the recommended users: allowed at the top of the list, it loads the first
 * page again.
 */
final class YezhuRefreshHandler implements PtrHandler {

    private final CommunityYezhuActivity activity;

    YezhuRefreshHandler(CommunityYezhuActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Checks the activity's listView rather than the content view passed in, so a pull starts
        // only when that list is at its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, activity.listView, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // With a network, RecommendedUsersCallback receives the result. Without one, the pull is
        // ended here and the no-network view is shown, so the header does not stay refreshing.
        if (ConnectivityUtils.isNetworkAvailable(activity)) {
            CommunityFactory.getCommSDK(activity).fetchRecommendedUsers(new RecommendedUsersCallback(activity));
        } else {
            frame.refreshComplete();
            activity.showNoNet();
        }
    }
}
