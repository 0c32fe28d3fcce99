/*
 * Loads the first page of followed topics into OtherHomeActivity. It replaces topicItems and sets
 * nextPageUrl, the cursor NextTopicPageListener also moves on. It then tells loadMoreContainer
 * whether the list is empty and whether more pages exist.
 */
package com.lanlatra.galaxy.community.activity;

import android.text.TextUtils;

import com.umeng.comm.core.constants.ErrorCode;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.TopicResponse;

/**
 * First page of the topics the user follows. On a refresh (the topic tab chosen or a pull) the
 * list is switched to the topics.
 */
final class FollowedTopicsListener implements Listeners.FetchListener<TopicResponse> {

    private final OtherHomeActivity activity;
    private final boolean refresh;

    FollowedTopicsListener(OtherHomeActivity activity, boolean refresh) {
        this.activity = activity;
        this.refresh = refresh;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete(TopicResponse response) {
        activity.hideLoading();
        // The loading view is hidden first, so a failed answer still clears it while leaving the
        // list and the load-more state untouched.
        if (response.errCode != ErrorCode.NO_ERROR || response.result == null) {
            return;
        }
        activity.topicItems.clear();
        activity.topicItems.addAll(response.result);
        activity.nextPageUrl = response.nextPageUrl;
        activity.topicAdapter.setTopics(activity.topicItems);
        // On a refresh the list is given the topic adapter, which switches it from feeds to
        // topics; otherwise a notify redraws the adapter already attached.
        if (refresh) {
            activity.listView.setAdapter(activity.topicAdapter);
        } else {
            activity.topicAdapter.notifyDataSetChanged();
        }
        // More pages remain while nextPageUrl is non-empty.
        activity.loadMoreContainer.loadMoreFinish(activity.topicItems.isEmpty(), !TextUtils.isEmpty(activity.nextPageUrl));
    }
}
