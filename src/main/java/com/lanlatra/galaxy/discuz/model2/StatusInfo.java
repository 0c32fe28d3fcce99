/*
 * Holds a result code, message and total, plus two code constants.
 */
package com.lanlatra.galaxy.discuz.model2;

public class StatusInfo {
    public static final int STATUS_OK = 10000;
    public static final int STATUS_ERROR = 10001;

    public int code;
    public String message;
    public int total;
}
