/*
 * For return code 3 only, broadcasts the logout action and then starts the login activity,
 * reporting true; any other code changes nothing and reports false.
 */
package com.lanlatra.galaxy.discount.base;

import android.content.Context;
import android.content.Intent;

import com.lanlatra.galaxy.common.AppConstants;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.galaxy.login.activity.LoginActivity;

public class LoginRedirector {
    private static final int RELOGIN_CODE = 3;

    /**
     * Reports only network availability; no session or token is examined.
     */
    protected boolean checkLogin(Context context) {
        return ConnectivityUtils.isNetworkAvailable(context);
    }

    public boolean redirectToLogin(Context context, int returnCode) {
        boolean isRedirect = false;
        if (RELOGIN_CODE == returnCode) {
            // 发送下线广播
            Intent baseIntent = new Intent();
            baseIntent.setAction(AppConstants.IntentActions.ACTION_LOGOUT);
            context.sendBroadcast(baseIntent);
            // 启动登录页面
            Intent offlineIntent = new Intent();
            // The intent names LoginActivity explicitly and sets no extras or flags.
            offlineIntent.setClass(context, LoginActivity.class);
            context.startActivity(offlineIntent);
            isRedirect = true;
        }

        return isRedirect;
    }
}
