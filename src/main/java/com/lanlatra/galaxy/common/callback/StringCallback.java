/*
 * Callback type that passes one string result, named as a JSON value, back to its caller.
 */
package com.lanlatra.galaxy.common.callback;

/**
 * 获取字符串后的回调
 */
public interface StringCallback {

    void onResult(String jsonVal);
}
