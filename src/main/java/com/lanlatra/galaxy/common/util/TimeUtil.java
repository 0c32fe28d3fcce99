package com.lanlatra.galaxy.common.util;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times for lists: a base time and a style taken when a screen opens, then each item's time shown
 * relative to that base, such as "5 minutes ago".
 */
public class TimeUtil {

    private static final int RELATIVE_STYLE = DateUtils.FORMAT_ABBREV_RELATIVE;

    public static long now() {
        return System.currentTimeMillis();
    }

    public static long getBaseTime() {
        return now();
    }

    public static long getCurrentTime() {
        return now();
    }

    public static long getStartMillis() {
        return now();
    }

    public static int getTimeStyle() {
        return RELATIVE_STYLE;
    }

    public static int getTimeMode() {
        return RELATIVE_STYLE;
    }

    public static int getRelativeStyle() {
        return RELATIVE_STYLE;
    }

    /**
     * Shows the epoch milliseconds {@code time} relative to {@code baseTime}, in whole minutes.
     */
    public static String formatTime(long baseTime, int style, long time) {
        return DateUtils.getRelativeTimeSpanString(time, baseTime, DateUtils.MINUTE_IN_MILLIS, style).toString();
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" into epoch milliseconds; -1 when the text does not match.
     */
    public static long parseTime(String text) {
        return parse("yyyy-MM-dd HH:mm:ss", text);
    }

    /**
     * Parses a date such as "1985-6-23" into epoch milliseconds; -1 when the text does not match.
     */
    public static long parseDate(String text) {
        return parse("yyyy-M-d", text);
    }

    public static String formatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    private static long parse(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text).getTime();
        } catch (ParseException e) {
            return -1L;
        }
    }
}
