/*
 * Declares the single phone-code request that PhoneCodeApi implements, taking a context and a
 * parameter map.
 */
package com.lanlatra.lib.api.user;

import android.content.Context;

import java.util.HashMap;

public interface PhoneCodeRequester {
    void requestPhoneCode(Context context, HashMap<String, String> params);
}
