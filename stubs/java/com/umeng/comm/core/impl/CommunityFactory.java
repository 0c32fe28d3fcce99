// Stand-in for the Umeng community SDK's CommunityFactory: hands out the one community,
// held in memory (see CommunitySDKImpl).
package com.umeng.comm.core.impl;

import android.content.Context;

import com.umeng.comm.core.CommunitySDK;
import com.umeng.comm.core.utils.ResFinder;

public class CommunityFactory {

    private static final CommunitySDK SDK = new CommunitySDKImpl();

    public static CommunitySDK getCommSDK(Context context) {
        ResFinder.initContext(context);
        return SDK;
    }
}
