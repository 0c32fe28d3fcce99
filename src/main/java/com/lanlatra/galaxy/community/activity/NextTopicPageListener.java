/*
 * Appends a further page of followed topics to OtherHomeActivity.topicItems and advances the
 * shared nextPageUrl. It then tells loadMoreContainer whether the list is empty and whether more
 * remains.
 */
package com.lanlatra.galaxy.community.activity;

import android.text.TextUtils;

import com.umeng.comm.core.constants.ErrorCode;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.TopicResponse;

/**
 * A further page of the topics the user follows, added below those shown.
 */
final class NextTopicPageListener implements Listeners.FetchListener<TopicResponse> {

    private final OtherHomeActivity activity;

    NextTopicPageListener(OtherHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete(TopicResponse response) {
        // A failed answer appends nothing and keeps the previous cursor.
        if (response.errCode == ErrorCode.NO_ERROR && response.result != null) {
            activity.topicItems.addAll(response.result);
            activity.nextPageUrl = response.nextPageUrl;
            activity.topicAdapter.notifyDataSetChanged();
        }
        // Runs on every answer; with the cursor unchanged after a failure, the container is told
        // the same "more pages" state as before.
        activity.loadMoreContainer.loadMoreFinish(activity.topicItems.isEmpty(), !TextUtils.isEmpty(activity.nextPageUrl));
    }
}
