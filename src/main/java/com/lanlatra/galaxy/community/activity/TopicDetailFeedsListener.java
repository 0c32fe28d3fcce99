/*
 * Handles the answer to a first-page request for a topic's feeds by writing into
 * TopicDetailActivity's feedItems, nextPageUrl, adapter and load-more footer, the same state
 * TopicDetailNextPageListener appends to. The loading indicator is hidden before anything else, so
 * it goes away even when an error or a null result returns early and leaves the list as it was.
 */
package com.lanlatra.galaxy.community.activity;

import android.text.TextUtils;

import com.umeng.comm.core.constants.ErrorCode;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.FeedsResponse;

/**
 * First page of the topic's feeds: replaces the list, and shows the empty view when there is
 * none. A pull-to-refresh that finds nothing keeps the feeds already shown.
 */
final class TopicDetailFeedsListener implements Listeners.FetchListener<FeedsResponse> {

    private final TopicDetailActivity activity;
    private final boolean isPullRefresh;

    TopicDetailFeedsListener(TopicDetailActivity activity, boolean isPullRefresh) {
        this.activity = activity;
        this.isPullRefresh = isPullRefresh;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete(FeedsResponse response) {
        activity.hideLoading();
        if (response.errCode != ErrorCode.NO_ERROR || response.result == null) {
            return;
        }
        // All three conditions must hold to skip. For example, a pull that returns zero feeds
        // while 20 are shown returns here and keeps the 20 and the old nextPageUrl. A first load,
        // or a pull on an empty list, still replaces the list and shows the empty view.
        if (response.result.isEmpty() && isPullRefresh && !activity.feedItems.isEmpty()) {
            return;
        }
        activity.feedItems.clear();
        activity.feedItems.addAll(response.result);
        activity.nextPageUrl = response.nextPageUrl;
        activity.feedAdapter.setItems(activity.feedItems);
        activity.feedAdapter.notifyDataSetChanged();
        // The first argument tells the footer whether the list is empty, and the second whether a
        // further page exists, taken from a non-empty nextPageUrl.
        activity.loadMoreContainer.loadMoreFinish(activity.feedItems.isEmpty(), !TextUtils.isEmpty(activity.nextPageUrl));
        if (activity.feedItems.isEmpty()) {
            activity.showEmpty();
        }
    }
}
