package com.lanlatra.galaxy.discount.core;

import com.lanlatra.galaxy.discount.base.PaymentClient;
import com.lanlatra.lib.api.RequestCallbacks;

import java.util.HashMap;

/**
 * Sends the pay facade's form requests. A url without a scheme is taken as a path under the pay
 * base URL (the key_test_host preference, else PaymentClient.getBaseUrl()). Results come back on
 * the main thread; a reply with HTTP status 400 or more is an error with that code, no reply at
 * all an error with code -1.
 */
public class HttpClient extends PaymentClient {

    private static HttpClient instance;

    private com.lanlatra.lib.api.HttpClient client = new com.lanlatra.lib.api.HttpClient();

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public void post(String url, HashMap<String, String> params, final ResultCallback<String> callback) {
        if (!url.startsWith("http")) {
            url = buildUrl(url);
        }
        client.requestString(null, url, params, new RequestCallbacks.ResultListener<String>() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    public void request(String url, HashMap<String, String> params, ResultCallback<String> callback) {
        post(url, params, callback);
    }

    public interface ResultCallback<T> {
        void onSuccess(T result);

        void onError(int code, String message);
    }
}
