/*
 * Contract implemented by MerchantApi: each method takes a Context and a string parameter map and
 * returns nothing, and the implementation delivers its outcome through notifyResult under a
 * RequestCodes constant rather than as a return value.
 */
package com.lanlatra.lib.api.merchant;

import android.content.Context;

import java.util.HashMap;

public interface MerchantCallbacks {
    void addComment(Context cx, HashMap<String, String> params);
    void getGrouponCategories(Context cx, HashMap<String, String> params);
    void getGrouponDetail(Context cx, HashMap<String, String> params);
    void getShopRating(Context cx, HashMap<String, String> params);
    void getNearbyShops(Context cx, HashMap<String, String> params);
    void getProductItem(Context cx, HashMap<String, String> params);
    void getBusinessInfo(Context cx, HashMap<String, String> params);
    void getCityPackages(Context cx, HashMap<String, String> params);
}
