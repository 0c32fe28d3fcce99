/*
 * Builds the maps for the two budget calls. One is a one-entry action map that buildUrl turns into
 * a query suffix. The other is a body map that holds the JSON, the budget session and, when given,
 * the session token.
 */
package com.lanlatra.galaxy.common.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Budget requests of SetMyBudgetActivity, sent to IndexApi through MessageService (255 and 258),
 * with the same actions and fields as the ApiParams budget builders.
 */
public class RequestUtil {

    public static HashMap<String, String> getSyncBudgetPath() {
        return action("actionBudget");
    }

    public static HashMap<String, String> getOtherBudgetPath() {
        return action("getBudgetList");
    }

    /**
     * The query string MessageService appends: {action=getBudgetList} gives "&action=getBudgetList".
     */
    public static String buildUrl(HashMap<String, String> path) {
        StringBuilder query = new StringBuilder();
        // Entries come out in HashMap order, which is not fixed. Each path map here holds a single
        // action entry, so its output is stable. An empty map gives "".
        for (Map.Entry<String, String> entry : path.entrySet()) {
            query.append("&").append(entry.getKey()).append("=").append(entry.getValue());
        }
        return query.toString();
    }

    public static HashMap<String, String> buildSyncBudgetParams(String json, String sessionToken, String sessionBudget) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("json", json);
        // A null or empty token leaves the sessionToken key out of the map. json and sessionBudget
        // are always put, even when they are null.
        if (!TextUtils.isEmpty(sessionToken)) {
            map.put("sessionToken", sessionToken);
        }
        map.put("sessionBudget", sessionBudget);
        return map;
    }

    public static HashMap<String, String> buildOtherBudgetParams(String sessionBudget) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("sessionBudget", sessionBudget);
        return map;
    }

    private static HashMap<String, String> action(String action) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", action);
        return map;
    }
}
