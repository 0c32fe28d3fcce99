package com.lanlatra.galaxy.discount.core.api;

import com.lanlatra.galaxy.discount.core.callback.Callbacks.Callback;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.HashMap;

/**
 * Results come back only through callbacks. The PayReq values are the WeChat Open SDK payment
 * request type.
 */
public interface WechatPayApi {

    void notifyPayment(HashMap<String, String> params, Callback<String> callback);

    void getAlipayOrder(long checkoutId, Callback<String> callback);

    void getPayRequest(long orderId, Callback<PayReq> callback);

    void createPayRequest(String tradeNoType, Callback<PayReq> callback);

    void queryOrderStatus(String id, Callback<String> callback);

    void queryOrderByParams(HashMap<String, String> params,Callback<String> callback);

    void fetchCheckoutId(String orderId, String payType, Callback<String> callback);

    void queryPaymentStatus(String checkoutId, String channel, String type, String paymentSource, Callback<String> callback);


    void createPayRequestFromMap(HashMap<String, String> params, Callback<PayReq> callback);

    /**
     * Deprecated members are still abstract, so every implementation must keep providing them
     * until they are removed from this interface.
     */
    @Deprecated
    void queryOrderStatusLegacy(String transaction_id, String out_trade_no, Callback<String> callback);

    void queryPayment(String checkoutId, String channel, String type, String paymentSource,Callback<String> callback);

    void checkAvailable(Callback<Boolean> callback);

    void fetchQrCodeInfo(String qrCodeId,Callback<String> callback);

    void verifySignature(HashMap<String, String> map,Callback<String> callback);

    @Deprecated
    void createPayRequestLegacy(long amountBody, String total_fee, String title, String productCode, long id, String appId, String category, Callback<PayReq> callback);
    @Deprecated
    void createOrderLegacy(long total_fee, String title, String currency, String contact, long productItemId, String subject, long webOrderCode, String productCode, String appId, String category, Callback<String> callback);
}
