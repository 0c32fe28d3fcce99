package com.cyvelix.model.parser;

import org.json.JSONObject;

public class JsonUtil {

    /**
     * The int under key, or 0 when it is missing or not a number.
     */
    public static int optInteger(JSONObject object, String key) {
        return object.optInt(key);
    }
}
