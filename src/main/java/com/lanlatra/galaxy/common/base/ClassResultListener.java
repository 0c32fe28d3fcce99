/*
 * A single method takes a Class and a raw, untyped Callbacks.Callback.
 */
package com.lanlatra.galaxy.common.base;

/**
 * 类结果监听器
 */

public interface ClassResultListener {
    void dispatch(Class cls, Callbacks.Callback cb);
}
