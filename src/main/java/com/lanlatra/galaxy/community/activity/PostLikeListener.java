package com.lanlatra.galaxy.community.activity;

import android.widget.TextView;
import android.widget.Toast;

import com.umeng.comm.core.beans.FeedItem;
import com.umeng.comm.core.constants.ErrorCode;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.SimpleResponse;

/**
 * Answer to a like from the user's home: the row shows the feed as liked, one more like.
 */
final class PostLikeListener implements Listeners.FetchListener<SimpleResponse> {

    private final OtherHomeActivity activity;
    private final TextView likeView;
    private final FeedItem item;

    PostLikeListener(OtherHomeActivity activity, TextView likeView, FeedItem item) {
        this.activity = activity;
        this.likeView = likeView;
        this.item = item;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete(SimpleResponse response) {
        if (response.errCode == ErrorCode.NO_ERROR) {
            // The community may hand back the very item it changed.
            if (!item.isLiked) {
                item.isLiked = true;
                item.likeCount++;
            }
            likeView.setSelected(true);
            likeView.setText(String.valueOf(item.likeCount));
        } else {
            Toast.makeText(activity, "点赞失败", Toast.LENGTH_SHORT).show();
        }
    }
}
