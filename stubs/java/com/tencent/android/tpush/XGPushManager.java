// Stand-in for Tencent XG push (com.tencent.android.tpush.XGPushManager): no push server is
// reachable, so registration fails through the callback, no notification ever arrives and
// no activity is ever opened from one.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;

public class XGPushManager {

    private static final int ERROR_NO_SERVICE = -1;

    public static void registerPush(Context context) {
    }

    public static void registerPush(Context context, XGIOperateCallback callback) {
        callback.onFail(null, ERROR_NO_SERVICE, "push service not available");
    }

    public static void unregisterPush(Context context) {
    }

    public static XGPushClickedResult onActivityStarted(Activity activity) {
        return null;
    }

    public static void onActivityStoped(Activity activity) {
    }
}
