/*
 * Declares asynchronous checkout and payment calls whose results arrive through a Callback, either
 * as a String or as a WeChat open SDK PayReq. Several operations come in variants that differ only
 * by input form: a checkout id string versus a HashMap of parameters, or a long id versus a String
 * id. Three methods are marked @Deprecated, so any code that calls them gets compiler warnings.
 */
package com.lanlatra.galaxy.discount.core.api;

import com.lanlatra.galaxy.discount.core.callback.Callbacks.Callback;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.HashMap;

public interface WechatPayApi {

    void fetchContractCheckoutId(HashMap<String, String> params, Callback<String> callback);

    void getAlipayOrder(long checkoutId, Callback<String> callback);

    /**
     * The long orderId variant yields the same PayReq type as the String checkoutId and HashMap
     * variants below.
     */
    void getPayRequest(long orderId, Callback<PayReq> callback);

    void createPayRequest(String checkoutId, Callback<PayReq> callback);

    void createAlipayOrder(String checkoutId, Callback<String> callback);

    void createAlipayOrderFromMap(HashMap<String, String> params,Callback<String> callback);

    void fetchCheckoutId(String orderId, String payType, Callback<String> callback);

    /**
     * This has exactly the same parameter list and result type as queryPayment further down.
     */
    void queryPaymentStatus(String checkoutId, String channel, String type, String paymentSource, Callback<String> callback);


    void createPayRequestFromMap(HashMap<String, String> params, Callback<PayReq> callback);

    /**
     * Callers of this method and the two legacy methods at the end get deprecation warnings at
     * compile time.
     */
    @Deprecated
    void fetchContractCheckoutIdLegacy(String orderId, String remark, Callback<String> callback);

    void queryPayment(String checkoutId, String channel, String type, String paymentSource,Callback<String> callback);

    void checkAvailable(Callback<Boolean> callback);

    void fetchQrCodeInfo(String qrCodeId,Callback<String> callback);

    void createCheckout(HashMap<String, String> map,Callback<String> callback);

    /**
     * receiveTime is passed as a long, and the consignee details are passed as separate String
     * fields.
     */
    @Deprecated
    void createPayRequestLegacy(long skuId, String consigneeName, String mobile, String address, long receiveTime, String remark, String groupStyle, Callback<PayReq> callback);
    /**
     * This extends the createPayRequestLegacy arguments with prepayPrice, orderItemName and
     * qrCodeId, and yields a String instead of a PayReq.
     */
    @Deprecated
    void createOrderLegacy(long skuId, String consigneeName, String mobile, String address, long receiveTime, String remark, long prepayPrice, String orderItemName, String qrCodeId, String groupStyle, Callback<String> callback);
}
