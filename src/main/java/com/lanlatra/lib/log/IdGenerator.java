/*
 * Hands out increasing ids from two process-wide counters, one long and one int, and passes time
 * queries and formatting on to TimeUtil. Each counter starts at zero and is incremented before it
 * is read, so the first id of each kind is 1. The alias methods share their counter, so nextId,
 * nextLongId and generateLong draw from one sequence, and nextCode, nextIntId, generateInt and
 * code from the other.
 */
package com.lanlatra.lib.log;

import com.lanlatra.galaxy.common.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Process-wide increasing ids, and the time formats the lists use.
 */
public class IdGenerator {

    /**
     * incrementAndGet is atomic, so callers on different threads each get a different value; after
     * Integer.MAX_VALUE the int counter wraps to negative values.
     */
    private static final AtomicLong LONG_IDS = new AtomicLong();
    private static final AtomicInteger INT_IDS = new AtomicInteger();

    public static long nextId() {
        return LONG_IDS.incrementAndGet();
    }

    public static long nextLongId() {
        return nextId();
    }

    public static long generateLong() {
        return nextId();
    }

    public static int nextCode() {
        return INT_IDS.incrementAndGet();
    }

    public static int nextIntId() {
        return nextCode();
    }

    public static int generateInt() {
        return nextCode();
    }

    public static int code() {
        return nextCode();
    }

    public static long now() {
        return TimeUtil.now();
    }

    public static long stamp() {
        return TimeUtil.now();
    }

    public static long getBaseTime() {
        return TimeUtil.now();
    }

    public static int timeStyle() {
        return TimeUtil.getTimeStyle();
    }

    public static int getTimeStyle() {
        return TimeUtil.getTimeStyle();
    }

    public static int getFlags() {
        return TimeUtil.getTimeStyle();
    }

    /**
     * Epoch milliseconds relative to the base time, see TimeUtil.formatTime.
     */
    public static String formatTime(long baseTime, int style, long time) {
        return TimeUtil.formatTime(baseTime, style, time);
    }

    public static String format(long baseTime, int style, long time) {
        return TimeUtil.formatTime(baseTime, style, time);
    }

    /**
     * Epoch seconds as "yyyy-MM-dd HH:mm".
     */
    public static String formatTime(long seconds) {
        // Seconds become the milliseconds Date expects, so 60 is formatted as 60000 ms.
        return formatDateTime(seconds * 1000);
    }

    public static String format(long seconds) {
        return formatTime(seconds);
    }

    public static String formatDate(long millis) {
        return TimeUtil.formatDate(millis);
    }

    public static String formatDateTime(long millis) {
        // A new SimpleDateFormat is made per call because its instances are not thread-safe; the
        // text is in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }
}
