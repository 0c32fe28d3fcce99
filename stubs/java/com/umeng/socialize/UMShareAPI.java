// Stand-in for the Umeng share SDK's com.umeng.socialize.UMShareAPI (not served by any registry).
// No share target app is started, so no share result ever comes back to an activity.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * Takes the result of a share target app; there is none, so nothing is handled.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
