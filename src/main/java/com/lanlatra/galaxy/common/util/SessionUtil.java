/*
 * Gives the current time in epoch milliseconds and a next code taken from IdGenerator.
 */
package com.lanlatra.galaxy.common.util;

import com.lanlatra.lib.log.IdGenerator;

public class SessionUtil {

    public static long getTimestamp() {
        return TimeUtil.now();
    }

    public static int getCounter() {
        return IdGenerator.nextCode();
    }
}
