/*
 * Declares twelve callbacks for login, logout, registration, phone binding and unbinding, password
 * reset, avatar, feedback, profile loading and updating, update checks and banner loading.
 */
package com.lanlatra.lib.api.model2;

import android.content.Context;

import java.util.HashMap;

/**
 * Each callback takes a Context and a string map and returns void, so callers get nothing back
 * from these calls directly.
 */
public interface RequestHandler {

    void onLogin(Context context, HashMap<String, String> params);

    void onLogout(Context context, HashMap<String, String> params);

    void onRegister(Context context, HashMap<String, String> params);

    void onBindPhone(Context context, HashMap<String, String> params);

    void onUnbindPhone(Context context, HashMap<String, String> params);

    void onResetPassword(Context context, HashMap<String, String> params);

    void onChangeAvatar(Context context, HashMap<String, String> params);

    void onSubmitFeedback(Context context, HashMap<String, String> params);

    void onLoadProfile(Context context, HashMap<String, String> params);

    void onUpdateProfile(Context context, HashMap<String, String> params);

    void onCheckUpdate(Context context, HashMap<String, String> params);

    void onLoadBanner(Context context, HashMap<String, String> params);
}
