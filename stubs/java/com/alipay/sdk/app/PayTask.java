// Stand-in for the Alipay SDK's PayTask: no Alipay client is present, so every payment
// answers unpaid with resultStatus 4000 (order payment failed); only 9000 counts as paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={4000};memo={Alipay is not available};result={}";
    }
}
