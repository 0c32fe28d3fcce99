/*
 * Static logging entry points at verbose, debug, info, warn and error levels, plus short d and e
 * forms, each taking a tag, a message and, in some overloads, a Throwable.
 */
package com.lanlatra.lib.log;

/**
 * Logging is disabled; every method is a no-op.
 */

public class LogUtil {

    /**
     * Callers still evaluate their arguments, so message concatenation runs even though nothing is
     * written.
     */
    public static final void verbose(String tag, String msg) {
    }

    public static final void verbose(String tag, String msg, Throwable tr) {
    }

    public static final void debug(String tag, String msg) {
    }

    public static final void debug(String tag, String msg, Throwable tr) {
    }

    public static final void info(String tag, String msg) {
    }

    public static final void info(String tag, String msg, Throwable tr) {
    }

    public static final void warn(String tag, String msg) {
    }

    public static final void warn(String tag, String msg, Throwable tr) {
    }

    public static final void error(String tag, String msg) {
    }

    public static final void error(String tag, String msg, Throwable tr) {
    }

    public static final void d(String tag, String msg) {
    }

    public static final void e(String tag, String msg) {
    }

    public static final void e(String tag, String msg, Throwable tr) {
    }
}
