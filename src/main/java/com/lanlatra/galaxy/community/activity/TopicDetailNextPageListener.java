/*
 * Appends a further page of a topic's feeds to TopicDetailActivity.feedItems and moves nextPageUrl
 * on to the page after it. It then notifies the adapter so the rows redraw. An error or a null
 * result adds nothing.
 */
package com.lanlatra.galaxy.community.activity;

import android.text.TextUtils;

import com.umeng.comm.core.constants.ErrorCode;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.FeedsResponse;

/**
 * A further page of the topic's feeds, added below the ones shown.
 */
final class TopicDetailNextPageListener implements Listeners.FetchListener<FeedsResponse> {

    private final TopicDetailActivity activity;

    TopicDetailNextPageListener(TopicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete(FeedsResponse response) {
        if (response.errCode == ErrorCode.NO_ERROR && response.result != null) {
            activity.feedItems.addAll(response.result);
            activity.nextPageUrl = response.nextPageUrl;
            activity.feedAdapter.notifyDataSetChanged();
        }
        // Runs on every answer, including failures, so the footer's loading state ends; after a
        // failure the old nextPageUrl still decides whether more can be loaded.
        activity.loadMoreContainer.loadMoreFinish(activity.feedItems.isEmpty(), !TextUtils.isEmpty(activity.nextPageUrl));
    }
}
