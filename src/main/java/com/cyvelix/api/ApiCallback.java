package com.cyvelix.api;

/**
 * The answer of an ApiClient request, called on a worker thread: onSuccess gets the body of any
 * answer the server gave (an error answer carries "error" and "message"), onFailure the reason
 * no answer came.
 */
public interface ApiCallback {

    void onSuccess(String response);

    void onFailure(String message);
}
