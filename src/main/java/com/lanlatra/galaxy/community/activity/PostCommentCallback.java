package com.lanlatra.galaxy.community.activity;

import android.widget.Toast;

import com.umeng.comm.core.beans.Comment;
import com.umeng.comm.core.constants.ErrorCode;
import com.umeng.comm.core.impl.CommunityFactory;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.SimpleResponse;

/**
 * Answer to a comment or reply: on success the comments are loaded again so it shows, and the
 * next send is a plain comment again.
 */
final class PostCommentCallback implements Listeners.FetchListener<SimpleResponse> {

    private final FeedDetailActivity activity;

    PostCommentCallback(FeedDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete(SimpleResponse response) {
        if (response.errCode == ErrorCode.NO_ERROR) {
            activity.sendButton.setTag(null);
            Toast.makeText(activity, "评论成功", Toast.LENGTH_SHORT).show();
            CommunityFactory.getCommSDK(activity).fetchFeedComments(activity.feedId, Comment.CommentOrder.DESC,
                    new FetchCommentsCallback(activity, false, false));
        } else {
            Toast.makeText(activity, "评论失败", Toast.LENGTH_SHORT).show();
        }
    }
}
