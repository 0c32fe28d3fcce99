package com.cyvelix.config;

import com.cyvelix.config.callback.ImagePickerProvider;

/**
 * The look of a help desk screen's top bar: its colour and height, the title, the button on the
 * right (connect us, ticket or detail) and the return button. The screens read the same settings
 * under the names of their own bars. Values left at their defaults keep the layout's look.
 */
public class ActivityConfig {

    private int topBarBackgroundColor = ThemeDefaults.DEFAULT_COLOR;
    private int topBarHeight;
    private int titleTextColor = -1;
    private int titleTextSize = 22;
    private int rightTextColorRes;
    private int rightTextSize = 20;
    private int rightBackgroundRes;
    private int returnImageRes;
    private ImagePickerProvider imagePickerProvider;

    public int getTopBarBackgroundColor() {
        return topBarBackgroundColor;
    }

    public int getBackgroundColor() {
        return topBarBackgroundColor;
    }

    public int getTitleBarColor() {
        return topBarBackgroundColor;
    }

    public int getTopBarHeight() {
        return topBarHeight;
    }

    public int getTopHeight() {
        return topBarHeight;
    }

    public int getTitleBarHeight() {
        return topBarHeight;
    }

    public int getTitleTextColor() {
        return titleTextColor;
    }

    public int getTitleColor() {
        return titleTextColor;
    }

    public int getTitleTextSize() {
        return titleTextSize;
    }

    public int getTitleSize() {
        return titleTextSize;
    }

    public int getRightTextColorRes() {
        return rightTextColorRes;
    }

    public int getConnectUsColorRes() {
        return rightTextColorRes;
    }

    public int getTicketTextColorRes() {
        return rightTextColorRes;
    }

    public int getRightTextSize() {
        return rightTextSize;
    }

    public int getConnectUsSize() {
        return rightTextSize;
    }

    public int getTicketTextSize() {
        return rightTextSize;
    }

    public int getRightBackgroundRes() {
        return rightBackgroundRes;
    }

    public int getConnectUsBackgroundRes() {
        return rightBackgroundRes;
    }

    public int getTicketBackgroundRes() {
        return rightBackgroundRes;
    }

    public int getReturnImageRes() {
        return returnImageRes;
    }

    public int getBackImageRes() {
        return returnImageRes;
    }

    public int getReturnButtonBackground() {
        return returnImageRes;
    }

    public ImagePickerProvider getImagePickerProvider() {
        return imagePickerProvider;
    }
}
