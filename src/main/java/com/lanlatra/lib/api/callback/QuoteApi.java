/*
 * Declares two quote requests, each taking an Android context and a string-to-string parameter map
 * and returning nothing.
 */
package com.lanlatra.lib.api.callback;

import android.content.Context;

import java.util.HashMap;

public interface QuoteApi {

    /**
     * 预估单
     */
    void requestEstimate(Context context, HashMap<String, String> params);

    /**
     * 合同单
     */
    void requestContract(Context context, HashMap<String, String> params);
}
