// Stand-in for the Umeng community SDK's ResFinder: finds the app's resources by name. The
// SDK's entry points (CommunityFactory, the presenters) give it the context first.
package com.umeng.comm.core.utils;

import android.content.Context;

public class ResFinder {

    static Context context;

    public static void initContext(Context context) {
        ResFinder.context = context.getApplicationContext();
    }

    public static String getString(String name) {
        return context.getString(find(name, "string"));
    }

    public static int getStyle(String name) {
        return find(name, "style");
    }

    private static int find(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
