/*
 * Handles the first page of the user list. It stops the loading and refresh indicators, then
 * replaces the held list with the result and stores the next page URL. It then updates the
 * adapter, the load-more footer and the empty state.
 */
package com.lanlatra.galaxy.community.activity;

import android.text.TextUtils;

import com.umeng.comm.core.constants.ErrorCode;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.FansResponse;

/**
 * First page of the user's fans, or of the users the user follows: replaces the list shown.
 */
final class FansCallback implements Listeners.FetchListener<FansResponse> {

    private final MyComFansActivity activity;

    FansCallback(MyComFansActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete(FansResponse response) {
        // These run before the error check, so a failed or empty response still stops the
        // spinners.
        activity.hideLoading();
        activity.refreshLayout.refreshComplete();
        if (response.errCode != ErrorCode.NO_ERROR || response.result == null) {
            return;
        }
        // The list is cleared before adding, so a refresh replaces the rows rather than adding to
        // them.
        activity.fans.clear();
        activity.fans.addAll(response.result);
        activity.nextPageUrl = response.nextPageUrl;
        activity.fansAdapter.setData(activity.fans);
        activity.fansAdapter.notifyDataSetChanged();
        // There are more pages only when nextPageUrl is not empty. This value and the empty flag
        // drive the footer.
        activity.loadMoreContainer.loadMoreFinish(activity.fans.isEmpty(), !TextUtils.isEmpty(activity.nextPageUrl));
        if (activity.fans.isEmpty()) {
            activity.showEmpty();
        }
    }
}
