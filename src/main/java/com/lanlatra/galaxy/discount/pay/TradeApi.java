package com.lanlatra.galaxy.discount.pay;

import com.lanlatra.galaxy.discount.core.callback.Callbacks;

import java.util.ArrayList;

/**
 * Result types are nested in TradeServiceImpl, so this interface depends on that class. Updates
 * and deletes report a Boolean; queryTradeOrder returns one order for the number, queryTradeOrders
 * a list.
 */
public interface TradeApi {
    void deleteTrade(long id, Callbacks.Callback<Boolean> callback);

    void queryTradeBill(String orderNo, Callbacks.Callback<TradeServiceImpl.TradeBill> callback);

    void queryTradeDetail(long id, int type, Callbacks.Callback<TradeServiceImpl.TradeDetail> callback);

    void queryTradeList(int page, int size, Callbacks.Callback<TradeServiceImpl.TradeResult> callback);

    void queryTradeOrder(String orderNo, Callbacks.Callback<TradeServiceImpl.TradeOrder> callback);

    void queryTradeOrders(String orderNo, Callbacks.Callback<ArrayList<TradeServiceImpl.TradeOrder>> callback);

    void updateTradeNote(long id, String note, Callbacks.Callback<Boolean> callback);

    void updateTradeRemark(long id, int type, int status, String remark, Callbacks.Callback<Boolean> callback);

    void updateTradeStatus(long id, int type, int status, Callbacks.Callback<Boolean> callback);
}
