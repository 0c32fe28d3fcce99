// Stand-in for Tencent XG push's XGPushConfig; the stand-in push service has no log to switch.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

    public static void enableDebug(Context context, boolean debug) {
    }
}
