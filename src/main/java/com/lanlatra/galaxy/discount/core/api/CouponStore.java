/*
 * Declares asynchronous calls for trade orders, bills, channel details and order status changes.
 * Every method returns void and takes a Callback as its last parameter, typed to its result, so a
 * caller gets data only when an implementation invokes that callback. The result types are nested
 * classes of TradeServiceImpl and ChannelRepository, or plain Boolean and String values.
 */
package com.lanlatra.galaxy.discount.core.api;

import com.lanlatra.galaxy.discount.core.callback.Callbacks.Callback;
import com.lanlatra.galaxy.discount.pay.ChannelRepository;
import com.lanlatra.galaxy.discount.pay.TradeServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;

public interface CouponStore {

    void applyFreeDesign(HashMap<String, String> params,Callback<Boolean> callback);

    void queryTradeOrders(String itemName,Callback<ArrayList<TradeServiceImpl.TradeOrder>> callback);

    /**
     * This single-order lookup is keyed by a String thirdId, while cancelTrade, confirmOfflinePay
     * and the status calls take a long orderId.
     */
    void queryTradeOrder(String thirdId, Callback<TradeServiceImpl.TradeOrder> callback);

    /**
     * Here orderId is a String, unlike the long orderId in the calls below it.
     */
    void queryTradeBill(String orderId,Callback<TradeServiceImpl.TradeBill> callback);

    void loadProductList(Callback<ArrayList<ChannelRepository.Results.ChannelDetail>> callback);

    void loadProductDetail(String skuId,String qrCodeId, Callback<ChannelRepository.Results.ExtendedChannelDetail> callback);

    void fetchChannelInfo(Callback<String> callback);

    void cancelTrade(long orderId,String reason,Callback<Boolean> callback);

    void confirmOfflinePay(long orderId,Callback<Boolean> callback);

    /**
     * The order id and a type code are passed together here and in the two status updates below.
     */
    void queryTradeDetail(long orderId,int sourceType, Callback<TradeServiceImpl.TradeDetail> callback);

    /**
     * This has the same shape as updateStatus, with two int codes after the order id, and adds a
     * free-text note.
     */
    void updateStatusWithNote(long orderId, int sourceId, int targetId, String note, Callback<Boolean> callback);

    void updateStatus(long orderId, int type, int status, Callback<Boolean> callback);

    /**
     * The list is chosen by groupId and page.
     */
    void queryOrder(int groupId,int page ,Callback<TradeServiceImpl.TradeResult> callback);

}
