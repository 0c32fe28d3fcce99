package com.cyvelix.utils;

import android.content.Context;

/**
 * Looks up the help desk's resources by name in the host package, so the screens need no R class.
 * A name that does not exist gives 0.
 */
public class ResourceHelper {

    private static Context context;

    public static void init(Context context) {
        ResourceHelper.context = context.getApplicationContext();
    }

    private static int getIdentifier(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getViewId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getId(String name) {
        return getViewId(name);
    }

    public static int getDrawableId(String name) {
        return getIdentifier(name, "drawable");
    }

    public static int getStringId(String name) {
        return getIdentifier(name, "string");
    }

    public static int getColorId(String name) {
        return getIdentifier(name, "color");
    }

    public static int getDimenId(String name) {
        return getIdentifier(name, "dimen");
    }

    public static int getAnimId(String name) {
        return getIdentifier(name, "anim");
    }
}
