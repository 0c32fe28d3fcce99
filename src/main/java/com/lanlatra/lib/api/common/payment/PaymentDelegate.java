/*
 * Sends order remarks through one shared instance, created on the first getInstance call, and
 * delivers the reply's data under code 2044 as a plain Object.
 */
package com.lanlatra.lib.api.common.payment;

import android.content.Context;

import com.lanlatra.lib.api.BaseApi;

import java.util.HashMap;

/**
 * Client for the order endpoint.
 */
public class PaymentDelegate extends BaseApi implements PaymentApi {

    private static PaymentDelegate instance;

    private static Object lock = new Object();

    private PaymentDelegate(Context context) {
        super(context);
    }

    public static PaymentDelegate getInstance(Context context) {
        // Synchronising on lock stops two first calls from building two instances; later calls
        // return the first instance, and their context goes unused.
        synchronized (lock) {
            if (instance == null) {
                instance = new PaymentDelegate(context);
            }
            return instance;
        }
    }

    /**
     * Adds a remark to an order (orderId, buildingId, trackId, message), 2044.
     */
    @Override
    public void requestPayment(Context context, HashMap<String, String> params) {
        requestModel(context, "/order/addRemark", params, true, 2044, Object.class);
    }
}
