/*
 * Only a NO_ERROR response sets isFavorited to true and redraws the menu. Any other code shows a
 * failure toast and leaves the state as it was.
 */
package com.lanlatra.galaxy.community.activity;

import android.widget.Toast;

import com.umeng.comm.core.constants.ErrorCode;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.SimpleResponse;

/**
 * Answer to adding the feed to the favourites: the menu then offers to take it out.
 */
final class FavoriteCallback implements Listeners.FetchListener<SimpleResponse> {

    private final FeedDetailActivity activity;

    FavoriteCallback(FeedDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete(SimpleResponse response) {
        // Other codes leave isFavorited and the menu unchanged.
        if (response.errCode == ErrorCode.NO_ERROR) {
            activity.isFavorited = true;
            activity.updateFavoriteMenu();
            Toast.makeText(activity, "收藏成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, "收藏失败", Toast.LENGTH_SHORT).show();
        }
    }
}
