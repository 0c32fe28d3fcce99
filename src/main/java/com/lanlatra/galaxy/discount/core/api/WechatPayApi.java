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

    void cancelOrder(long orderId, Callback<String> callback);

    void getPayRequest(long orderId, Callback<PayReq> callback);

    void createPayRequest(String tradeNoType, Callback<PayReq> callback);

    void queryOrderStatus(String id, Callback<String> callback);

    void queryOrderByParams(HashMap<String, String> params,Callback<String> callback);

    void confirmPayment(String orderId, String orderSign, Callback<String> callback);

    /**
     * These snake_case parameter names follow the WeChat Pay API field names, such as out_trade_no
     * and spbill_create_ip.
     */
    void submitPayment(String pay_mode, String transaction_id, String out_trade_no, String spbill_create_ip, Callback<String> callback);


    void createPayRequestFromMap(HashMap<String, String> params, Callback<PayReq> callback);

    /**
     * Deprecated members are still abstract, so every implementation must keep providing them
     * until they are removed from this interface.
     */
    @Deprecated
    void queryOrderStatusLegacy(String transaction_id, String out_trade_no, Callback<String> callback);

    void requestRefund(String total_fee, String autoId, String orderSign, String systemOrderId,Callback<String> callback);

    void checkAvailable(Callback<Boolean> callback);

    void closeOrder(String orderId,Callback<String> callback);

    void verifySignature(HashMap<String, String> map,Callback<String> callback);

    @Deprecated
    void createPayRequestLegacy(long amountBody, String total_fee, String title, String productCode, long id, String appId, String category, Callback<PayReq> callback);
    @Deprecated
    void createOrderLegacy(long total_fee, String title, String currency, String contact, long productItemId, String subject, long webOrderCode, String productCode, String appId, String category, Callback<String> callback);
}
