/*
 * Handles the answer to unfollowing a topic on TopicDetailActivity. On success it clears the
 * topic's focus flag, lowers fansCount and redraws the follow state through
 * TopicDetailFollowListener.showFollowState.
 */
package com.lanlatra.galaxy.community.activity;

import android.widget.Toast;

import com.umeng.comm.core.beans.Topic;
import com.umeng.comm.core.constants.ErrorCode;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.SimpleResponse;

/**
 * Answer to no longer following the topic: one follower fewer and the follow button back.
 */
final class TopicDetailCancelFollowListener implements Listeners.FetchListener<SimpleResponse> {

    private final TopicDetailActivity activity;
    private final Topic topic;

    TopicDetailCancelFollowListener(TopicDetailActivity activity, Topic topic) {
        this.activity = activity;
        this.topic = topic;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete(SimpleResponse response) {
        if (response.errCode == ErrorCode.NO_ERROR) {
            // Changes the Topic object passed in, so any holder of the same instance sees it
            // unfollowed.
            topic.isFocused = false;
            // Not lowered below 0: a count of 0 stays 0, while 5 becomes 4.
            if (activity.fansCount > 0) {
                activity.fansCount--;
            }
            // false draws the not-followed state.
            TopicDetailFollowListener.showFollowState(activity, false);
        } else {
            Toast.makeText(activity, "取消关注失败", Toast.LENGTH_SHORT).show();
        }
    }
}
