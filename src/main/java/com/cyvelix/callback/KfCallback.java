package com.cyvelix.callback;

/**
 * The result of an SDK request, called on the main thread: the server's answer, or why it failed.
 */
public interface KfCallback {

    void onSuccess(String result);

    void onFailure(String message);
}
