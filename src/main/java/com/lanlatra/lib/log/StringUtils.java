package com.lanlatra.lib.log;

import android.content.Context;

public class StringUtils {

    /**
     * dp to whole pixels, rounded: 15dp at density 3 gives 45.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
