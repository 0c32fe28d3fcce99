/*
 * Loads the first page of feeds found for the keyword into UmengSearchActivity. It replaces feeds
 * and nextPageCursor and tells loadMoreContainer the paging state. It also records feedDone for
 * the combined empty check in updateEmptyState.
 */
package com.lanlatra.galaxy.community.activity;

import android.text.TextUtils;

import com.umeng.comm.core.constants.ErrorCode;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.FeedsResponse;

/**
 * First page of the feeds found for the keyword; replaces those shown.
 */
final class SearchFeedListener implements Listeners.FetchListener<FeedsResponse> {

    private final UmengSearchActivity activity;

    SearchFeedListener(UmengSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete(FeedsResponse response) {
        // Cleared before the result is checked, so a failed search shows no feeds and no further
        // page.
        activity.feeds.clear();
        activity.nextPageCursor = null;
        if (response.errCode == ErrorCode.NO_ERROR && response.result != null) {
            activity.feeds.addAll(response.result);
            activity.nextPageCursor = response.nextPageUrl;
        }
        // The adapter is given the list again after it has been refilled.
        activity.feedAdapter.setFeeds(activity.feeds);
        activity.feedAdapter.notifyDataSetChanged();
        activity.loadMoreContainer.loadMoreFinish(activity.feeds.isEmpty(), !TextUtils.isEmpty(activity.nextPageCursor));
        // feedDone is true when no feed was found; together with topicDone and userDone it feeds
        // updateEmptyState.
        activity.feedDone = activity.feeds.isEmpty();
        activity.updateEmptyState();
    }
}
