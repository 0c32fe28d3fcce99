/*
 * Copies a fetched topic's description and feed count into TopicDetailActivity's header and stores
 * its follower count. It then hands the topic's focus flag to
 * TopicDetailFollowListener.showFollowState, which redraws the follow button and the follower
 * count. An error or a null topic leaves the header untouched.
 */
package com.lanlatra.galaxy.community.activity;

import android.text.TextUtils;

import com.lanlatra.galaxy.R;
import com.umeng.comm.core.beans.Topic;
import com.umeng.comm.core.constants.ErrorCode;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.TopicItemResponse;

/**
 * Fills the topic header with the topic as the community has it now.
 */
final class TopicDetailFetchTopicListener implements Listeners.FetchListener<TopicItemResponse> {

    private final TopicDetailActivity activity;

    TopicDetailFetchTopicListener(TopicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete(TopicItemResponse response) {
        Topic topic = response.result;
        if (response.errCode != ErrorCode.NO_ERROR || topic == null) {
            return;
        }
        // An empty description keeps whatever text the view already had.
        if (!TextUtils.isEmpty(topic.desc)) {
            activity.topicDesView.setText(topic.desc);
        }
        // Must be set before showFollowState, which formats the follower count from this field.
        activity.fansCount = topic.fansCount;
        activity.commentCountView.setText(activity.getResources().getString(R.string.topic_hot_num, String.valueOf(topic.feedCount)));
        TopicDetailFollowListener.showFollowState(activity, topic.isFocused);
    }
}
