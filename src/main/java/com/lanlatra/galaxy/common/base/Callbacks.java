/*
 * Declares Callback, which reports success, an error code with text, or typed data.
 */
package com.lanlatra.galaxy.common.base;

/**
 * 自定义的 Callback 类
 */
public abstract class Callbacks {
    public interface Callback<T> {
        void onSuccess();

        void onError(int code, String error);

        void onData(T data);
    }
}
