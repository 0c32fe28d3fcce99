/*
 * Appends a further page of comments to FeedDetailActivity.comments and advances nextPageCursor,
 * then redraws through FetchCommentsCallback.showComments.
 */
package com.lanlatra.galaxy.community.activity;

import com.umeng.comm.core.constants.ErrorCode;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.CommentResponse;

/**
 * A further page of comments, added below those shown.
 */
final class LoadMoreCommentsCallback implements Listeners.FetchListener<CommentResponse> {

    private final FeedDetailActivity activity;

    LoadMoreCommentsCallback(FeedDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete(CommentResponse response) {
        if (response.errCode == ErrorCode.NO_ERROR && response.result != null) {
            activity.comments.addAll(response.result);
            activity.nextPageCursor = response.nextPageUrl;
        }
        // Runs on failure too, redrawing from the unchanged comments with the cursor left where it
        // was.
        FetchCommentsCallback.showComments(activity);
    }
}
