package com.lanlatra.galaxy.community.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.umeng.comm.core.constants.ErrorCode;
import com.umeng.comm.core.impl.CommunityFactory;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.SimpleResponse;

/**
 * Answer to taking back the like: it shows as not liked, one like fewer. The screens that opened it hear of it (message 408).
 */
final class UnlikeCallback implements Listeners.FetchListener<SimpleResponse> {

    private final FeedDetailActivity activity;

    UnlikeCallback(FeedDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete(SimpleResponse response) {
        if (response.errCode == ErrorCode.NO_ERROR) {
            activity.isLiked = false;
            activity.likeButton.setSelected(false);
            // The community may hand back the very item it took the like from.
            if (activity.feedItem != null) {
                if (activity.feedItem.isLiked) {
                    activity.feedItem.isLiked = false;
                    if (activity.feedItem.likeCount > 0) {
                        activity.feedItem.likeCount--;
                    }
                }
                activity.likeButton.setText(String.valueOf(activity.feedItem.likeCount));
            }
            CommunityFactory.getCommSDK(activity).fetchFeedLikes(activity.feedId, new FetchLikesCallback(activity, false));
            Bundle data = new Bundle();
            data.putBoolean("isZhan", false);
            data.putString("backTile", activity.backTitle);
            activity.sendMessage(408, data);
        } else {
            Toast.makeText(activity, "取消点赞失败", Toast.LENGTH_SHORT).show();
        }
    }
}
