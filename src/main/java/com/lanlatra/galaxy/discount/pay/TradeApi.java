package com.lanlatra.galaxy.discount.pay;

import com.lanlatra.galaxy.discount.core.callback.Callbacks;

import java.util.ArrayList;

/**
 * Result types are nested in TradeServiceImpl, so this interface depends on that class. Updates,
 * cancels and offline pay confirmations report a Boolean; queryTradeOrder returns one order for the thirdId, queryTradeOrders
 * a list.
 */
public interface TradeApi {
    void confirmOfflinePay(long id, Callbacks.Callback<Boolean> callback);

    void queryTradeBill(String orderNo, Callbacks.Callback<TradeServiceImpl.TradeBill> callback);

    void queryTradeDetail(long id, int type, Callbacks.Callback<TradeServiceImpl.TradeDetail> callback);

    void queryTradeList(int groupId, int page, Callbacks.Callback<TradeServiceImpl.TradeResult> callback);

    void queryTradeOrder(String thirdId, Callbacks.Callback<TradeServiceImpl.TradeOrder> callback);

    void queryTradeOrders(String itemName, Callbacks.Callback<ArrayList<TradeServiceImpl.TradeOrder>> callback);

    void cancelTrade(long id, String reason, Callbacks.Callback<Boolean> callback);

    void updateTradeRemark(long id, int type, int status, String remark, Callbacks.Callback<Boolean> callback);

    void updateTradeStatus(long id, int type, int status, Callbacks.Callback<Boolean> callback);
}
