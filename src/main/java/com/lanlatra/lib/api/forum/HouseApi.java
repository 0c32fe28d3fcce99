/*
 * Declares the house request surface: listings, search, details, comments, agents, orders,
 * messages, user profile, news, subscriptions and app support calls. Every method takes an Android
 * context and a string-to-string parameter map and returns void, so results come back by another
 * route; PhoneCodeApi shows one such route, adding an action key to the map and dispatching the
 * outcome under a numeric code.
 */
package com.lanlatra.lib.api.forum;

import android.content.Context;

import java.util.HashMap;

public interface HouseApi {

    /**
     * Parameters travel only as map entries, so the key names an implementation reads are the
     * whole contract between caller and implementation.
     */
    void requestHouseShare(Context context, HashMap<String, String> params);

    void requestHouseCollect(Context context, HashMap<String, String> params);

    void requestHouseDetail(Context context, HashMap<String, String> params);

    void requestHouseList(Context context, HashMap<String, String> params);

    void requestHouseReport(Context context, HashMap<String, String> params);

    void requestHouseSearch(Context context, HashMap<String, String> params);


    void requestBanner(Context context, HashMap<String, String> params);

    void requestCityList(Context context, HashMap<String, String> params);

    void requestDistrictList(Context context, HashMap<String, String> params);


    void requestCommentList(Context context, HashMap<String, String> params);

    /**
     * Submissions use the same string map as queries, so numbers or other values must be turned
     * into text before they are put in.
     */
    void requestCommentSubmit(Context context, HashMap<String, String> params);


    void requestFavorite(Context context, HashMap<String, String> params);

    void requestCategoryList(Context context, HashMap<String, String> params);

    void requestAgentList(Context context, HashMap<String, String> params);

    void requestAgentDetail(Context context, HashMap<String, String> params);

    void requestOrderList(Context context, HashMap<String, String> params);

    void requestOrderCreate(Context context, HashMap<String, String> params);

    void requestOrderCancel(Context context, HashMap<String, String> params);


    void requestMessageList(Context context, HashMap<String, String> params);

    void requestMessageRead(Context context, HashMap<String, String> params);

    void requestUserProfile(Context context, HashMap<String, String> params);

    void requestUserUpdate(Context context, HashMap<String, String> params);


    void requestFeedback(Context context, HashMap<String, String> params);

    void requestVersionCheck(Context context, HashMap<String, String> params);

    void requestAdvertList(Context context, HashMap<String, String> params);

    void requestNewsList(Context context, HashMap<String, String> params);

    void requestNewsDetail(Context context, HashMap<String, String> params);

    void requestSubscribe(Context context, HashMap<String, String> params);

    void requestUnsubscribe(Context context, HashMap<String, String> params);

    void requestHotWords(Context context, HashMap<String, String> params);
}
