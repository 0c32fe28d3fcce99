package com.lanlatra.galaxy.discount.pay;

import com.lanlatra.galaxy.discount.core.callback.Callbacks;

import java.util.HashMap;

/**
 * Only isLoggedIn returns a value directly. clearToken, saveToken and reportError take no
 * callback, so they report nothing back. The deprecated register methods differ in their
 * parameters: the legacy one adds amount, tradeType and payWay.
 */
public interface AccountApi {
    void changePassword(String oldPassword, String newPassword, Callbacks.Callback<String> callback);

    void clearToken(String token);

    void fetchUserInfo(String token, Callbacks.Callback<String> callback);

    boolean isLoggedIn();

    @Deprecated
    void loginLegacy(String account, String password, Callbacks.Callback<String> callback);

    void queryBalance(String token, Callbacks.Callback<String> callback);

    @Deprecated
    void registerAccountLegacy(long id, String name, String phone, String address, long time, String channel, long amount, String tradeType, String payWay, String remark, Callbacks.Callback<String> callback);

    @Deprecated
    void registerAccountOld(long id, String name, String phone, String address, long time, String channel, String remark, Callbacks.Callback<String> callback);

    void removeAccount(long id, Callbacks.Callback<Boolean> callback);

    void reportError(String message);

    void requestCode(String phone, Callbacks.Callback<String> callback);

    void saveToken(String token);

    void submitForm(HashMap<String, String> params, Callbacks.Callback<String> callback);

    void updateProfile(HashMap<String, String> params, Callbacks.Callback<String> callback);

    void uploadData(HashMap<String, String> params, Callbacks.Callback<String> callback);

    void verifyAccount(Callbacks.Callback<Boolean> callback);
}
