/*
 * Fills OtherHomeActivity's header with a fetched user's name and avatar; Universal Image Loader
 * loads the avatar from its URL.
 */
package com.lanlatra.galaxy.community.activity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.constants.ErrorCode;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.ProfileResponse;

/**
 * Shows the user's name and avatar in the home header.
 */
final class UserProfileListener implements Listeners.FetchListener<ProfileResponse> {

    private final OtherHomeActivity activity;

    UserProfileListener(OtherHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete(ProfileResponse response) {
        // Hidden first so the loading indicator goes away even on an error or a null user, both of
        // which leave the header as it was.
        activity.hideLoading();
        CommUser user = response.result;
        if (response.errCode == ErrorCode.NO_ERROR && user != null) {
            activity.nameText.setText(user.name);
            ImageLoader.getInstance().displayImage(user.iconUrl, activity.avatarImage);
        }
    }
}
