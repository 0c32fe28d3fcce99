/*
 * Appends a further page of found feeds to UmengSearchActivity.feeds and advances nextPageCursor,
 * then reports the paging state.
 */
package com.lanlatra.galaxy.community.activity;

import android.text.TextUtils;

import com.umeng.comm.core.constants.ErrorCode;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.FeedsResponse;

/**
 * A further page of found feeds, added below those shown.
 */
final class SearchNextPageListener implements Listeners.FetchListener<FeedsResponse> {

    private final UmengSearchActivity activity;

    SearchNextPageListener(UmengSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete(FeedsResponse response) {
        // A failed answer keeps the current feeds and cursor.
        if (response.errCode == ErrorCode.NO_ERROR && response.result != null) {
            activity.feeds.addAll(response.result);
            activity.nextPageCursor = response.nextPageUrl;
            activity.feedAdapter.notifyDataSetChanged();
        }
        // Runs after every answer; more pages are reported while nextPageCursor is non-empty.
        activity.loadMoreContainer.loadMoreFinish(activity.feeds.isEmpty(), !TextUtils.isEmpty(activity.nextPageCursor));
    }
}
