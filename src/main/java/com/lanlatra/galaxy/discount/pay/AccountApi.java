package com.lanlatra.galaxy.discount.pay;

import com.lanlatra.galaxy.discount.core.callback.Callbacks;

import java.util.HashMap;

/**
 * Only isWxPaySupported returns a value directly. queryPosPayResult, queryAlipayPayResult and
 * queryWeixinPayResult take no callback, so they report nothing back. The deprecated register
 * methods differ in their parameters: the legacy one adds amount, tradeType and payWay.
 */
public interface AccountApi {
    void fetchCheckoutId(String orderId, String payType, Callbacks.Callback<String> callback);

    void queryPosPayResult(String checkoutId);

    void payContractByAlipay(String contractId, Callbacks.Callback<String> callback);

    boolean isWxPaySupported();

    @Deprecated
    void loginLegacy(String account, String password, Callbacks.Callback<String> callback);

    void fetchQrCodeInfo(String qrCodeId, Callbacks.Callback<String> callback);

    @Deprecated
    void registerAccountLegacy(long id, String name, String phone, String address, long time, String channel, long amount, String tradeType, String payWay, String remark, Callbacks.Callback<String> callback);

    @Deprecated
    void registerAccountOld(long id, String name, String phone, String address, long time, String channel, String remark, Callbacks.Callback<String> callback);

    void removeAccount(long id, Callbacks.Callback<Boolean> callback);

    void queryWeixinPayResult(String checkoutId);

    void payContractByWeixin(String contractId, Callbacks.Callback<String> callback);

    void queryAlipayPayResult(String checkoutId);

    void submitForm(HashMap<String, String> params, Callbacks.Callback<String> callback);

    void updateProfile(HashMap<String, String> params, Callbacks.Callback<String> callback);

    void uploadData(HashMap<String, String> params, Callbacks.Callback<String> callback);

    void verifyAccount(Callbacks.Callback<Boolean> callback);
}
