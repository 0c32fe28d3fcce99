/*
 * Fills the like area of FeedDetailActivity from a likes response. On a usable answer it rebuilds
 * the avatar row in fansContainer and sets the count text. After every answer it sets likesLoaded
 * and has the activity refresh its favorite menu.
 */
package com.lanlatra.galaxy.community.activity;

import android.view.View;
import android.widget.ImageView;

import com.lanlatra.galaxy.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.comm.core.beans.Like;
import com.umeng.comm.core.constants.ErrorCode;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.LikesResponse;

/**
 * Shows who liked the feed: the count and up to seven avatars. A pull-to-refresh that finds no
 * likes keeps the avatars shown.
 */
final class FetchLikesCallback implements Listeners.FetchListener<LikesResponse> {

    private static final int MAX_AVATARS = 7;

    private final FeedDetailActivity activity;
    private final boolean pullToRefresh;

    FetchLikesCallback(FeedDetailActivity activity, boolean pullToRefresh) {
        this.activity = activity;
        this.pullToRefresh = pullToRefresh;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete(LikesResponse response) {
        // Skipped on an error, on a null list, or on an empty list during pull-to-refresh. An
        // empty list on a first load still clears the avatars and shows a count of 0.
        if (response.errCode == ErrorCode.NO_ERROR && response.result != null
                && !(pullToRefresh && response.result.isEmpty())) {
            activity.fansContainer.removeAllViews();
            // Counts avatars added, not likes read, so a like with no creator does not use up one
            // of the seven places.
            int shown = 0;
            for (Like like : response.result) {
                if (shown == MAX_AVATARS) {
                    break;
                }
                if (like.creator != null) {
                    ImageView avatar = (ImageView) View.inflate(activity, R.layout.comm_like_user, null);
                    ImageLoader.getInstance().displayImage(like.creator.iconUrl, avatar);
                    activity.fansContainer.addView(avatar);
                    shown++;
                }
            }
            // The count is the size of the whole list, not the number of avatars: 12 likes show 12
            // next to seven avatars.
            activity.likeCountText.setText(activity.getString(R.string.feed_detail_num, String.valueOf(response.result.size())));
        }
        // Set after failures too, so the menu is refreshed once the first answer arrives, whatever
        // its outcome.
        activity.likesLoaded = true;
        activity.updateFavoriteMenu();
    }
}
