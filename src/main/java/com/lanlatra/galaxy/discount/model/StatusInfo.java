/*
 * Public-field holder of a code, message, success flag and retry count.
 */
package com.lanlatra.galaxy.discount.model;

public class StatusInfo {
    public int code;
    public String message;
    public boolean success;
    public int retryCount;
}
