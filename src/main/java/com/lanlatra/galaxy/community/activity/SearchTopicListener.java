/*
 * Shows the topics found for the keyword in UmengSearchActivity. Their header and divider are
 * hidden when none is found, topicDone is recorded, and updateEmptyState is called so the screen
 * can weigh all three searches.
 */
package com.lanlatra.galaxy.community.activity;

import android.view.View;

import com.umeng.comm.core.beans.Topic;
import com.umeng.comm.core.constants.ErrorCode;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.TopicResponse;

import java.util.ArrayList;

/**
 * Topics found for the keyword; their block is hidden when none is found.
 */
final class SearchTopicListener implements Listeners.FetchListener<TopicResponse> {

    private final UmengSearchActivity activity;

    SearchTopicListener(UmengSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete(TopicResponse response) {
        // A fresh list each time, so an error or null result shows as no topics rather than
        // keeping the old ones.
        ArrayList<Topic> topics = new ArrayList<Topic>();
        if (response.errCode == ErrorCode.NO_ERROR && response.result != null) {
            topics.addAll(response.result);
        }
        activity.topicAdapterView.setTopics(topics);
        activity.topicAdapterView.notifyDataSetChanged();
        // Header and divider follow the same empty test, so they appear and vanish together.
        activity.topicHeaderView.setVisibility(topics.isEmpty() ? View.GONE : View.VISIBLE);
        activity.topicDivider.setVisibility(topics.isEmpty() ? View.GONE : View.VISIBLE);
        // topicDone is true when no topic was found, including after a failed search.
        activity.topicDone = topics.isEmpty();
        activity.updateEmptyState();
    }
}
