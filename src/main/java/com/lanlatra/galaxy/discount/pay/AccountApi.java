/*
 * Declares payment and account operations for implementations to supply: getting checkout ids,
 * paying contracts, polling results, creating orders, submitting forms and checking or removing
 * the account.
 */
package com.lanlatra.galaxy.discount.pay;

import com.lanlatra.galaxy.discount.core.callback.Callbacks;

import java.util.HashMap;

/**
 * Only isWxPaySupported returns a value directly. queryPosPayResult, queryAlipayPayResult and
 * queryWeixinPayResult take no callback, so they report nothing back. The deprecated
 * payByWeixinLegacy and createOrderLegacy differ in their parameters: createOrderLegacy adds
 * prepayPrice, orderItemName and qrCodeId.
 */
public interface AccountApi {
    /**
     * Results of the String-typed methods come back as raw strings, so any parsing happens on the
     * caller's side.
     */
    void fetchCheckoutId(String orderId, String payType, Callbacks.Callback<String> callback);

    void queryPosPayResult(String checkoutId);

    void payContractByAlipay(String contractId, Callbacks.Callback<String> callback);

    boolean isWxPaySupported();

    /**
     * Takes orderId and remark as separate arguments, while fetchContractCheckoutId takes a single
     * parameter map.
     */
    @Deprecated
    void fetchContractCheckoutIdLegacy(String orderId, String remark, Callbacks.Callback<String> callback);

    void fetchQrCodeInfo(String qrCodeId, Callbacks.Callback<String> callback);

    @Deprecated
    void createOrderLegacy(long skuId, String name, String mobile, String address, long receiveTime, String remark, long prepayPrice, String orderItemName, String qrCodeId, String groupStyle, Callbacks.Callback<String> callback);

    @Deprecated
    void payByWeixinLegacy(long skuId, String name, String mobile, String address, long receiveTime, String remark, String groupStyle, Callbacks.Callback<String> callback);

    /**
     * removeAccount and verifyAccount report a Boolean, unlike the String results of the other
     * callback methods.
     */
    void removeAccount(long id, Callbacks.Callback<Boolean> callback);

    void queryWeixinPayResult(String checkoutId);

    void payContractByWeixin(String contractId, Callbacks.Callback<String> callback);

    void queryAlipayPayResult(String checkoutId);

    /**
     * These map-based methods take a HashMap specifically, so callers can pass the result of
     * addCommonParams directly.
     */
    void submitForm(HashMap<String, String> params, Callbacks.Callback<String> callback);

    void createCheckout(HashMap<String, String> params, Callbacks.Callback<String> callback);

    void fetchContractCheckoutId(HashMap<String, String> params, Callbacks.Callback<String> callback);

    void verifyAccount(Callbacks.Callback<Boolean> callback);
}
