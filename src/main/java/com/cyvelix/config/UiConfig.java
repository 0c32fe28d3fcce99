package com.cyvelix.config;

import com.cyvelix.config.callback.BottomLayoutProvider;

/**
 * The ticket screen's options: title, detail button, the reply bar (or a bar of the host's own)
 * and its images. Defaults keep the layout's look.
 */
public class UiConfig {

    private BottomLayoutProvider bottomLayoutProvider;
    private boolean titleVisible = true;
    private String titleText;
    private boolean detailButtonVisible = true;
    private String detailButtonText;
    private int submitTextColorRes;
    private String submitText;
    private int submitBackgroundRes;
    private String contentHint;
    private int contentTextColor = ThemeDefaults.DEFAULT_TEXT_COLOR;
    private int contentTextSize = 18;
    private int contentHintColor = ThemeDefaults.DEFAULT_HINT_COLOR;
    private int contentBackgroundRes;
    private int chooseImageRes;
    private int selectImageRes;
    private int backImageRes;

    public BottomLayoutProvider getBottomLayoutProvider() {
        return bottomLayoutProvider;
    }

    public boolean isTitleVisible() {
        return titleVisible;
    }

    public String getTitleText() {
        return titleText;
    }

    public boolean isDetailButtonVisible() {
        return detailButtonVisible;
    }

    public String getDetailButtonText() {
        return detailButtonText;
    }

    public int getSubmitTextColorRes() {
        return submitTextColorRes;
    }

    public String getSubmitText() {
        return submitText;
    }

    public int getSubmitBackgroundRes() {
        return submitBackgroundRes;
    }

    public String getContentHint() {
        return contentHint;
    }

    public int getContentTextColor() {
        return contentTextColor;
    }

    public int getContentTextSize() {
        return contentTextSize;
    }

    public int getContentHintColor() {
        return contentHintColor;
    }

    public int getContentBackgroundRes() {
        return contentBackgroundRes;
    }

    public int getChooseImageRes() {
        return chooseImageRes;
    }

    public int getSelectImageRes() {
        return selectImageRes;
    }

    public int getBackImageRes() {
        return backImageRes;
    }
}
