/*
 * Declares the app's asynchronous pay, order, shop and account operations. Every method except
 * clear returns nothing and takes, as its last argument, a Callback typed to its result.
 * PayServiceImpl, obtained through its getInstance, is the implementation here and hands each call
 * to one of three helpers. Several operations exist twice: once with separate typed arguments and
 * once with a HashMap of string request parameters.
 */
package com.lanlatra.galaxy.discount.core;

import android.content.Context;

import com.lanlatra.galaxy.discount.core.callback.Callbacks.Callback;
import com.lanlatra.galaxy.discount.pay.ChannelRepository.Results.ChannelDetail;
import com.lanlatra.galaxy.discount.pay.ChannelRepository.Results.ExtendedChannelDetail;
import com.lanlatra.galaxy.discount.pay.PayRepository;
import com.lanlatra.galaxy.discount.pay.TradeServiceImpl;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The pay facade: every shop, order, payment and account call of the app, answered through the
 * callback.
 */
public interface DiscountCore {

    /**
     * queryPayResult and checkPayment take identical arguments, but PayServiceImpl routes them to
     * different CheckoutPayment methods, queryPaymentStatus and queryPayment.
     */
    void queryPayResult(String checkoutId, String channel, String type, String paySource, Callback<String> callback);

    void checkPayment(String checkoutId, String channel, String type, String paySource, Callback<String> callback);

    /**
     * The result type is the WeChat open SDK's PayReq, as for fetchWeixinPayReq and
     * fetchContractCheckoutByWeixin; the Alipay counterparts give a String.
     */
    void createPayRequestLegacy(long skuId, String name, String mobile, String address, long receiveTime, String remark, String groupStyle, Callback<PayReq> callback);

    void createOrderLegacy(long skuId, String name, String mobile, String address, long receiveTime, String remark, long prepayPrice, String orderItemName, String qrCodeId, String groupStyle, Callback<String> callback);

    void fetchAlipayOrder(HashMap<String, String> params, Callback<String> callback);

    void fetchWeixinPayReq(HashMap<String, String> params, Callback<PayReq> callback);

    void fetchContractCheckoutByWeixin(String checkoutId, Callback<PayReq> callback);

    void fetchContractCheckoutByAlipay(String checkoutId, Callback<String> callback);

    /**
     * The legacy form takes an order id and a remark; fetchContractCheckoutId below takes a
     * parameter map instead.
     */
    void fetchContractCheckoutIdLegacy(String orderId, String remark, Callback<String> callback);

    void fetchCheckoutId(String orderId, String payType, Callback<String> callback);

    void fetchQrCodeInfo(String qrCodeId, Callback<String> callback);

    void createCheckout(HashMap<String, String> params, Callback<String> callback);

    void fetchContractCheckoutId(HashMap<String, String> params, Callback<String> callback);

    /**
     * Implemented by CheckoutPayment.checkAvailable, not by the user helper.
     */
    void verifyAccount(Callback<Boolean> callback);

    /**
     * The channel methods are answered by OrderRepository's product list, product detail and
     * channel info loads.
     */
    void fetchChannels(Callback<ArrayList<ChannelDetail>> callback);

    void fetchChannelDetail(String skuId, String qrCodeId, Callback<ExtendedChannelDetail> callback);

    void fetchChannelInfo(Callback<String> callback);

    /**
     * This method and the trade methods down to queryTradeOrder are all answered by
     * OrderRepository.
     */
    void queryTradeList(int groupId, int page, Callback<TradeServiceImpl.TradeResult> callback);

    void queryTradeDetail(long orderId, int sourceType, Callback<TradeServiceImpl.TradeDetail> callback);

    void queryTradeBill(String orderId, Callback<TradeServiceImpl.TradeBill> callback);

    void cancelTrade(long orderId, String reason, Callback<Boolean> callback);

    void updateTradeRemark(long orderId, int sourceId, int targetId, String note, Callback<Boolean> callback);

    void updateTradeStatus(long orderId, int type, int status, Callback<Boolean> callback);

    void confirmOfflinePay(long orderId, Callback<Boolean> callback);

    void queryTradeOrders(String itemName, Callback<ArrayList<TradeServiceImpl.TradeOrder>> callback);

    void queryTradeOrder(String thirdId, Callback<TradeServiceImpl.TradeOrder> callback);

    void fetchConfig(Callback<PayRepository.OrderList> callback);

    /**
     * Shorter login form. The longer overload below adds userType and cardNum, and each form goes
     * to the matching UserApiClient overload.
     */
    void login(String account, String password, String nickName, String realName, Callback<PayRepository.Receipt> callback);

    void login(String account, String password, String nickName, String realName, String userType, String cardNum, Callback<PayRepository.Receipt> callback);

    void addPoint(Callback<PayRepository.EmptyResult> callback);

    /**
     * The one method without a callback; PayServiceImpl only calls UserApiClient.clearToken.
     */
    void clear();

    /**
     * The only method that takes a Context on each call.
     */
    void submitUserInfo(Context context, HashMap<String, String> params, Callback<Boolean> callback);

    void getSkuItem(HashMap<String, String> params, Callback<TradeServiceImpl.TradeOrder> callback);

    void createOrder(HashMap<String, String> params, Callback<TradeServiceImpl.TradeOrder> callback);

    void applyFreeDesign(HashMap<String, String> params, Callback<Boolean> callback);

    void like(String skuId, int status, Callback<PayRepository.PayStatus> callback);

    void fetchLikeStatus(String skuId, Callback<PayRepository.PayStatus> callback);

    void checkSiteMenu(Callback<Boolean> callback);

    void queryTags(String name, Callback<ArrayList<PayRepository.QueryResult>> callback);

    void loadBrandTopics(String name, Callback<ArrayList<PayRepository.QueryResult>> callback);

    void loadPingJiaTags(long orderId, Callback<PayRepository.CheckoutParams> callback);
}
