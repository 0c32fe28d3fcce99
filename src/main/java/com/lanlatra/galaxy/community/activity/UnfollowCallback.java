package com.lanlatra.galaxy.community.activity;

import android.view.View;
import android.widget.Toast;

import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.constants.ErrorCode;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.SimpleResponse;

/**
 * Answer to no longer following a user: the row's button offers to follow again. The button is enabled again once the answer is in.
 */
final class UnfollowCallback implements Listeners.FetchListener<SimpleResponse> {

    private final MyComFansActivity activity;
    private final View view;
    private final CommUser user;

    UnfollowCallback(MyComFansActivity activity, View view, CommUser user) {
        this.activity = activity;
        this.view = view;
        this.user = user;
    }

    @Override
    public void onStart() {
        view.setEnabled(false);
    }

    @Override
    public void onComplete(SimpleResponse response) {
        activity.hideLoading();
        view.setEnabled(true);
        if (response.errCode == ErrorCode.NO_ERROR) {
            user.isFollowed = false;
            activity.fansAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(activity, "取消关注失败", Toast.LENGTH_SHORT).show();
        }
    }
}
