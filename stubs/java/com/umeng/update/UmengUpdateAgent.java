// Stand-in for Umeng update (com.umeng.update.UmengUpdateAgent): there is no update server,
// so every check answers "no update" (status 1) to the listener, and no download or dialog
// ever starts.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    private static final int STATUS_NO_UPDATE = 1;

    private static UmengUpdateListener updateListener;

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void setDownloadListener(UmengDownloadListener listener) {
    }

    public static void setDefault() {
        updateListener = null;
    }

    public static void forceUpdate(Context context) {
        answerNoUpdate();
    }

    public static void silentUpdate(Context context) {
        answerNoUpdate();
    }

    public static void startDownload(Context context, UpdateResponse response) {
    }

    public static void showUpdateDialog(Context context, UpdateResponse response) {
    }

    private static void answerNoUpdate() {
        if (updateListener != null) {
            updateListener.onUpdateReturned(STATUS_NO_UPDATE, null);
        }
    }
}
