/*
 * Validation helpers that report failure by throwing IllegalStateException; validateJson returns
 * true or throws, so callers never see false.
 */
package com.lanlatra.galaxy.discount.base;

import com.lanlatra.lib.log.ToastUtil;

public class JsonValidator extends PaymentConstants {
    public boolean validateJson(String jsonString) {
        if (!ToastUtil.isValidJson(jsonString)) {
            throw new IllegalStateException(" json data error.");
        }
        return true;
    }

    public void throwError(String msg) {
        throw new IllegalStateException(msg);
    }
}
