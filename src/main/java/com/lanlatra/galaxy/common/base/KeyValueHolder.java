/*
 * Abstract holder of public code, message and untyped data fields.
 */
package com.lanlatra.galaxy.common.base;

/**
 * 键值对持有者
 */

public abstract class KeyValueHolder {
    public int code;
    public String message;
    public Object data;
}
