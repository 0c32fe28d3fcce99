/*
 * Shows a toast for the outcome of reporting the feed: success when errCode is NO_ERROR, failure
 * for any other code.
 */
package com.lanlatra.galaxy.community.activity;

import android.widget.Toast;

import com.umeng.comm.core.constants.ErrorCode;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.SimpleResponse;

/**
 * Answer to reporting the feed.
 */
final class ReportCallback implements Listeners.FetchListener<SimpleResponse> {

    private final FeedDetailActivity activity;

    ReportCallback(FeedDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete(SimpleResponse response) {
        // Only the toast changes; no state of the activity is touched.
        Toast.makeText(activity, response.errCode == ErrorCode.NO_ERROR ? "举报成功" : "举报失败", Toast.LENGTH_SHORT).show();
    }
}
