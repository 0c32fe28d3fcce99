package com.lanlatra.galaxy.community.activity;

import android.text.TextUtils;

import com.lanlatra.galaxy.R;
import com.umeng.comm.core.constants.ErrorCode;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.CommentResponse;

/**
 * First page of the feed's comments, newest first: replaces the comments shown, or adds to them
 * when asked to load more.
 */
final class FetchCommentsCallback implements Listeners.FetchListener<CommentResponse> {

    private final FeedDetailActivity activity;
    private final boolean pullToRefresh;
    private final boolean loadMore;

    FetchCommentsCallback(FeedDetailActivity activity, boolean pullToRefresh, boolean loadMore) {
        this.activity = activity;
        this.pullToRefresh = pullToRefresh;
        this.loadMore = loadMore;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete(CommentResponse response) {
        if (response.errCode != ErrorCode.NO_ERROR || response.result == null) {
            return;
        }
        if (pullToRefresh && response.result.isEmpty() && !activity.comments.isEmpty()) {
            return;
        }
        if (!loadMore) {
            activity.comments.clear();
        }
        activity.comments.addAll(response.result);
        activity.nextPageCursor = response.nextPageUrl;
        showComments(activity);
    }

    /**
     * Puts the comments held by the screen on the list, the count above it and the footer state.
     */
    static void showComments(FeedDetailActivity activity) {
        activity.commentAdapter.setComments(activity.comments);
        activity.commentAdapter.notifyDataSetChanged();
        activity.commentCountText.setText(activity.getString(R.string.comment_feed_tab, String.valueOf(activity.comments.size())));
        activity.loadMoreContainer.loadMoreFinish(activity.comments.isEmpty(), !TextUtils.isEmpty(activity.nextPageCursor));
    }
}
