/*
 * The state changes only when errCode is NO_ERROR. In that case isFavorited becomes false and the
 * menu is redrawn. Any other code just shows a failure toast.
 */
package com.lanlatra.galaxy.community.activity;

import android.widget.Toast;

import com.umeng.comm.core.constants.ErrorCode;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.SimpleResponse;

/**
 * Answer to taking the feed out of the favourites: the menu then offers to add it.
 */
final class CancelFavoriteCallback implements Listeners.FetchListener<SimpleResponse> {

    private final FeedDetailActivity activity;

    CancelFavoriteCallback(FeedDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete(SimpleResponse response) {
        // On failure isFavorited keeps its old value, so the menu still matches the server.
        if (response.errCode == ErrorCode.NO_ERROR) {
            activity.isFavorited = false;
            activity.updateFavoriteMenu();
            Toast.makeText(activity, "已取消收藏", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, "取消收藏失败", Toast.LENGTH_SHORT).show();
        }
    }
}
