/*
 * One order call, which PaymentDelegate implements as an order remark request.
 */
package com.lanlatra.lib.api.common.payment;

import android.content.Context;

import java.util.HashMap;

public interface PaymentApi {
    void requestPayment(Context context, HashMap<String, String> params);
}
