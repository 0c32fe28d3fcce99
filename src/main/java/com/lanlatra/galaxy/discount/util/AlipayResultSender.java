/*
 * Turns the semicolon-separated string returned by an Alipay payment call into a pay result and
 * broadcasts it within the app. sendPayResult parses the string with AlipayResult and reduces the
 * parsed status to an error code. It then sends the code in a broadcast limited to the app's own
 * package. Empty input sends nothing.
 */
package com.lanlatra.galaxy.discount.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanlatra.galaxy.common.AppConstants;

/**
 * 解析支付宝支付返回结果，并发送支付结果广播。
 */
public class AlipayResultSender {

    public static void sendPayResult(Context context, String result) {
        if (TextUtils.isEmpty(result)) return;
        AlipayResult alipayResult = new AlipayResult(result);
        String resultStatus = alipayResult.getResultStatus();

        Bundle responseBundle = new Bundle();
        // Only the exact status "9000" gives error_code 0. Any other value, including a missing
        // status (null), gives -1.
        responseBundle.putInt("error_code", "9000".equals(resultStatus) ? 0 : -1);
        responseBundle.putString("pay_channel", "alipay");

        Intent intent = new Intent();
        intent.setAction(AppConstants.IntentActions.ACTION_ALIPAY_PAY_RESULT);
        intent.setPackage(context.getPackageName());
        intent.putExtra("pay_result", responseBundle);
        context.sendBroadcast(intent);
    }

    public static class AlipayResult {
        private String resultStatus;
        private String result;
        private String memo;

        /**
         * Each segment is checked against all three prefixes. A later segment with the same prefix
         * overwrites the earlier value, and fields never seen stay null.
         */
        public AlipayResult(String rawResult) {
            this.resultStatus = null;
            this.memo = null;
            this.result = null;
            if (!TextUtils.isEmpty(rawResult)) {
                String[] resultParams = rawResult.split(";");
                int len = resultParams.length;
                for (int i = 0; i < len; i++) {
                    String resultParam = resultParams[i];
                    if (resultParam.startsWith("resultStatus")) {
                        this.resultStatus = parseField(resultParam, "resultStatus");
                    }
                    // The "=" is needed because "resultStatus" also starts with "result". Without
                    // it the status segment would overwrite result.
                    if (resultParam.startsWith("result=")) {
                        this.result = parseField(resultParam, "result");
                    }
                    if (resultParam.startsWith("memo")) {
                        this.memo = parseField(resultParam, "memo");
                    }
                }
            }
        }

        @Override
        public String toString() {
            return "resultStatus={" + this.resultStatus + "};memo={" + this.memo + "};result={" + this.result + "}";
        }

        private String parseField(String content, String field) {
            // Takes the text between "field={" and the segment's last "}". For
            // "resultStatus={9000}" the start is 0 + 12 + 2 = 14 and the end is 18, giving "9000".
            int startIndex = field.length() + 2 + content.indexOf(field + "={");
            int endIndex = content.lastIndexOf("}");
            return content.substring(startIndex, endIndex);
        }

        public String getResultStatus() {
            return this.resultStatus;
        }

        public String getMemo() {
            return this.memo;
        }

        public String getResult() {
            return this.result;
        }
    }
}
