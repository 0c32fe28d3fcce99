/*
 * Holds the intent key under which a remaining time is passed.
 */
package com.lanlatra.galaxy.common.constant;

public class CommonIntentKeys {

    public static final String REMAIN_TIME_KEY = "key_remain_time";
}
