package com.cyvelix.config;

/**
 * The text look of chat messages.
 */
public class MessageTextStyle {

    private int textColor = 0xFF333333;
    private int textSize = 16;
    private int linkTextColor = 0xFF037BFF;

    public int getTextColor() {
        return textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getLinkTextColor() {
        return linkTextColor;
    }
}
