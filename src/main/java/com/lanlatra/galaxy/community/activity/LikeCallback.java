package com.lanlatra.galaxy.community.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.umeng.comm.core.constants.ErrorCode;
import com.umeng.comm.core.impl.CommunityFactory;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.SimpleResponse;

/**
 * Answer to liking the feed: it shows as liked, one more like, and the new liker among the avatars. The screens that opened it hear of it (message 408).
 */
final class LikeCallback implements Listeners.FetchListener<SimpleResponse> {

    private final FeedDetailActivity activity;

    LikeCallback(FeedDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete(SimpleResponse response) {
        if (response.errCode == ErrorCode.NO_ERROR) {
            activity.isLiked = true;
            activity.likeButton.setSelected(true);
            // The community may hand back the very item it counted the like on.
            if (activity.feedItem != null) {
                if (!activity.feedItem.isLiked) {
                    activity.feedItem.isLiked = true;
                    activity.feedItem.likeCount++;
                }
                activity.likeButton.setText(String.valueOf(activity.feedItem.likeCount));
            }
            CommunityFactory.getCommSDK(activity).fetchFeedLikes(activity.feedId, new FetchLikesCallback(activity, false));
            Bundle data = new Bundle();
            data.putBoolean("isZhan", true);
            data.putString("backTile", activity.backTitle);
            activity.sendMessage(408, data);
        } else {
            Toast.makeText(activity, "点赞失败", Toast.LENGTH_SHORT).show();
        }
    }
}
