package com.lanlatra.lib.api;

/**
 * Callback types of the API clients.
 */
public class RequestCallbacks {

    /**
     * Outcome of one request. code is the HTTP status, or -1 when no reply arrived.
     */
    public interface ResultListener<T> {
        void onSuccess(T result);

        void onFailure(int code, String message);
    }
}
