/*
 * Declares requestAd, implemented by AdDelegate to fetch the start-up advert.
 */
package com.lanlatra.lib.api.ad;

import android.content.Context;

import java.util.HashMap;

public interface AdApi {
    void requestAd(Context context, HashMap<String, String> params);
}
