package com.lanlatra.decoration.lib.share;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;

/**
 * Opens the share popup, or shares straight to one platform through the same ShareDialog
 * without showing it.
 */
public class ShareUtil {

    private static ShareUtil instance;

    public static synchronized ShareUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ShareUtil();
        }
        return instance;
    }

    /**
     * Shows the share popup for shareBean at the bottom of the activity.
     */
    public void showShareDialog(Activity activity, ShareBean shareBean) {
        ShareDialog dialog = new ShareDialog(activity);
        dialog.setShareBean(shareBean);
        dialog.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void shareToWeixin(Activity activity, ShareBean shareBean) {
        ShareDialog dialog = new ShareDialog(activity);
        dialog.setShareBean(shareBean);
        dialog.onClick(dialog.wechatButton);
    }

    public void shareToWeixinCircle(Activity activity, ShareBean shareBean) {
        ShareDialog dialog = new ShareDialog(activity);
        dialog.setShareBean(shareBean);
        dialog.onClick(dialog.wechatCircleButton);
    }

    public void shareToQQ(Activity activity, ShareBean shareBean) {
        ShareDialog dialog = new ShareDialog(activity);
        dialog.setShareBean(shareBean);
        dialog.onClick(dialog.qqButton);
    }

    /**
     * Shares shareBean as a WeChat mini program page (miniPath, miniUserName).
     */
    public void launchMiniProgram(Activity activity, ShareBean shareBean) {
        ShareDialog dialog = new ShareDialog(activity);
        dialog.setShareBean(shareBean);
        dialog.onClick(dialog.programButton);
    }
}
