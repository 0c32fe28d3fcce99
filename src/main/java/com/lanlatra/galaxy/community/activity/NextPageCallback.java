/*
 * Appends a further page of users to MyComFansActivity.fans and moves nextPageUrl on. Both the
 * fans and followed-user lists share this path.
 */
package com.lanlatra.galaxy.community.activity;

import android.text.TextUtils;

import com.umeng.comm.core.constants.ErrorCode;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.FansResponse;

/**
 * A further page of users, added below those shown.
 */
final class NextPageCallback implements Listeners.FetchListener<FansResponse> {

    private final MyComFansActivity activity;

    NextPageCallback(MyComFansActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete(FansResponse response) {
        // A failed answer adds nothing and keeps the old cursor.
        if (response.errCode == ErrorCode.NO_ERROR && response.result != null) {
            activity.fans.addAll(response.result);
            activity.nextPageUrl = response.nextPageUrl;
            activity.fansAdapter.notifyDataSetChanged();
        }
        // Called after every answer, so the load-more container always hears back; "more" holds
        // while nextPageUrl is non-empty.
        activity.loadMoreContainer.loadMoreFinish(activity.fans.isEmpty(), !TextUtils.isEmpty(activity.nextPageUrl));
    }
}
