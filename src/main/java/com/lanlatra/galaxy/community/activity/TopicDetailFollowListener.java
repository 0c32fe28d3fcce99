/*
 * Handles the answer to a follow request for a topic, and holds the routine that draws the follow
 * state in TopicDetailActivity's header. This listener and TopicDetailFetchTopicListener both go
 * through showFollowState, which reads activity.fansCount, so callers update that count before
 * calling it. On failure the topic and the header are left as they were and only a short toast
 * appears.
 */
package com.lanlatra.galaxy.community.activity;

import android.graphics.Color;
import android.widget.Toast;

import com.lanlatra.galaxy.R;
import com.umeng.comm.core.beans.Topic;
import com.umeng.comm.core.constants.ErrorCode;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.SimpleResponse;

/**
 * Answer to following the topic: the header counts one more follower and shows the followed
 * button.
 */
final class TopicDetailFollowListener implements Listeners.FetchListener<SimpleResponse> {

    private final TopicDetailActivity activity;
    private final Topic topic;

    TopicDetailFollowListener(TopicDetailActivity activity, Topic topic) {
        this.activity = activity;
        this.topic = topic;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete(SimpleResponse response) {
        if (response.errCode == ErrorCode.NO_ERROR) {
            // The topic passed in is marked followed in place, so every holder of the same
            // reference sees the change.
            topic.isFocused = true;
            // Raised before showFollowState so the new number is drawn; for example, a header
            // showing 12 followers now shows 13.
            activity.fansCount++;
            showFollowState(activity, true);
        } else {
            Toast.makeText(activity, "关注失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets the follow flag, the follow button and the follower count of the header.
     */
    static void showFollowState(TopicDetailActivity activity, boolean focused) {
        // Records which state the button now shows.
        activity.focused = focused;
        if (focused) {
            activity.attentionButton.setBackgroundResource(R.drawable.bg_attention);
            activity.attentionButton.setText(activity.getResources().getString(R.string.topic_tv_focuse));
            activity.attentionButton.setTextColor(activity.getResources().getColor(R.color.topic_forcuse));
        } else {
            activity.attentionButton.setBackgroundColor(activity.getResources().getColor(R.color.lanlatra_orange));
            activity.attentionButton.setText(activity.getResources().getString(R.string.attention));
            activity.attentionButton.setTextColor(Color.WHITE);
        }
        // Rewritten in both branches from activity.fansCount, formatted as a decimal string into
        // the string resource.
        activity.attentionCountView.setText(activity.getResources().getString(R.string.topic_attentioin_num, String.valueOf(activity.fansCount)));
    }
}
