/*
 * Requests a phone verification code through a lazily created singleton: the parameters gain an
 * action key and go to the user endpoint, and each success or failure callback reports through
 * dispatchResult under code 2056.
 */
package com.lanlatra.lib.api.user;

import android.content.Context;

import com.lanlatra.lib.api.BaseApi;
import com.lanlatra.lib.api.RequestCallbacks;

import java.util.HashMap;

import org.json.JSONObject;

public class PhoneCodeApi extends BaseApi implements PhoneCodeRequester {

    private static PhoneCodeApi instance;
    private static Object lock = new Object();

    /**
     * Creation happens under the static lock, so concurrent first calls still yield one instance;
     * only the first call's context reaches the constructor, and later contexts are ignored here.
     */
    public static PhoneCodeApi getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new PhoneCodeApi(context);
            }
            return instance;
        }
    }

    private PhoneCodeApi(Context context) {
        super(context);
    }

    @Override
    public void requestPhoneCode(Context context, HashMap<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        // Writes into the caller's map, replacing any existing action entry; a null map is swapped
        // for a new one first.
        params.put("action", "getPhoneCode");

        sendRequest(context, buildUrl(context, "/UserApi.php?version=1", params), new RequestCallbacks.ResultListener<String>() {
            @Override
            public void onSuccess(String response) {
                PhoneCodeApi.this.parseResponse(response, new BaseApi.JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        super.onSuccess(result);
                        PhoneCodeApi.this.dispatchResult(2056, null, 0, null);
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        // JSON-level failures and transport failures below both report under 2056,
                        // so listeners tell them apart only by code and message.
                        PhoneCodeApi.this.dispatchResult(2056, null, errorCode, message);
                    }
                });
            }

            @Override
            public void onFailure(int code, String message) {
                PhoneCodeApi.this.dispatchResult(2056, null, code, message);
            }
        });
    }
}
