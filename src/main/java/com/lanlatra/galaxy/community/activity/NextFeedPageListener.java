/*
 * Appends a further page of the user's feeds to OtherHomeActivity.feedItems and moves the shared
 * nextPageUrl on. It then reports the paging state to loadMoreContainer.
 */
package com.lanlatra.galaxy.community.activity;

import android.text.TextUtils;

import com.umeng.comm.core.constants.ErrorCode;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.FeedsResponse;

/**
 * A further page of the user's feeds, added below those shown.
 */
final class NextFeedPageListener implements Listeners.FetchListener<FeedsResponse> {

    private final OtherHomeActivity activity;

    NextFeedPageListener(OtherHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete(FeedsResponse response) {
        // On an error or a null list nothing is added and the cursor stays put.
        if (response.errCode == ErrorCode.NO_ERROR && response.result != null) {
            activity.feedItems.addAll(response.result);
            activity.nextPageUrl = response.nextPageUrl;
            activity.feedAdapter.notifyDataSetChanged();
        }
        // Runs on failure too, so loadMoreContainer always gets an answer; more pages are reported
        // while nextPageUrl is non-empty.
        activity.loadMoreContainer.loadMoreFinish(activity.feedItems.isEmpty(), !TextUtils.isEmpty(activity.nextPageUrl));
    }
}
