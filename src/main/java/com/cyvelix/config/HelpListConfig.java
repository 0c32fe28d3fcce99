package com.cyvelix.config;

import com.cyvelix.config.callback.ItemViewProvider;

/**
 * The look of the rows of a help list, or a provider that makes the rows itself.
 */
public class HelpListConfig {

    private int textColor = 0xFF333333;
    private int textSize = 16;
    private ItemViewProvider itemViewProvider;

    public int getTextColor() {
        return textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public ItemViewProvider getItemViewProvider() {
        return itemViewProvider;
    }
}
