package com.cyvelix.config;

/**
 * Holds what the host app configures for the help desk screens. This app configures none of it,
 * so every value stays null and each screen keeps its layout's own look and its built-in handling.
 */
public class UserManager {

    private static AppConfig config;
    private static UiConfig uiConfig;
    private static ActivityConfig activityConfig;
    private static MessageTextStyle textStyle;
    private static UserInfo userInfo;

    public static AppConfig getConfig() {
        return config;
    }

    public static UiConfig getUiConfig() {
        return uiConfig;
    }

    public static ActivityConfig getActivityConfig() {
        return activityConfig;
    }

    public static MessageTextStyle getTextStyle() {
        return textStyle;
    }

    public static UserInfo getUserInfo() {
        return userInfo;
    }
}
