/*
 * Replaces OtherHomeActivity.feedItems with the first page of a user's feeds and stores
 * nextPageUrl for later pages. It then tells the load-more footer whether the list is empty and
 * whether a further page exists. An error or a null result only hides the loading indicator and
 * returns.
 */
package com.lanlatra.galaxy.community.activity;

import android.text.TextUtils;

import com.umeng.comm.core.constants.ErrorCode;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.FeedsResponse;

/**
 * First page of the user's own feeds. On a refresh (the feed tab chosen or a pull) the list is
 * switched to the feeds.
 */
final class UserTimelineListener implements Listeners.FetchListener<FeedsResponse> {

    private final OtherHomeActivity activity;
    private final boolean refresh;

    UserTimelineListener(OtherHomeActivity activity, boolean refresh) {
        this.activity = activity;
        this.refresh = refresh;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete(FeedsResponse response) {
        activity.hideLoading();
        if (response.errCode != ErrorCode.NO_ERROR || response.result == null) {
            return;
        }
        activity.feedItems.clear();
        activity.feedItems.addAll(response.result);
        activity.nextPageUrl = response.nextPageUrl;
        activity.feedAdapter.setFeeds(activity.feedItems);
        // On a refresh the adapter is set on the list view again, which binds the list to it and
        // redraws. Otherwise the list already uses it, so a data-change notification is enough.
        if (refresh) {
            activity.listView.setAdapter(activity.feedAdapter);
        } else {
            activity.feedAdapter.notifyDataSetChanged();
        }
        activity.loadMoreContainer.loadMoreFinish(activity.feedItems.isEmpty(), !TextUtils.isEmpty(activity.nextPageUrl));
    }
}
