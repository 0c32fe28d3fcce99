package com.cyvelix.config;

/**
 * Colour values that mean "not configured": a screen keeps its layout's own colour then.
 */
public class ThemeDefaults {

    public static final int DEFAULT_COLOR = 0;
    public static final int NO_COLOR = DEFAULT_COLOR;
    public static final int DEFAULT_BACKGROUND_COLOR = DEFAULT_COLOR;
    public static final int DEFAULT_TEXT_COLOR = DEFAULT_COLOR;
    public static final int DEFAULT_HINT_COLOR = DEFAULT_COLOR;
}
