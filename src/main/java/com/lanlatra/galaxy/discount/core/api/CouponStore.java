package com.lanlatra.galaxy.discount.core.api;

import com.lanlatra.galaxy.discount.core.callback.Callbacks.Callback;
import com.lanlatra.galaxy.discount.pay.ChannelRepository;
import com.lanlatra.galaxy.discount.pay.TradeServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every operation returns void, so its result arrives only through the callback. Callers must not
 * read the outcome right after the call returns.
 */
public interface CouponStore {

    void saveCoupons(HashMap<String, String> params,Callback<Boolean> callback);

    void searchCoupons(String keyword,Callback<ArrayList<TradeServiceImpl.TradeOrder>> callback);

    void loadCoupon(String couponTitle, Callback<TradeServiceImpl.TradeOrder> callback);

    void loadCouponInfo(String tradeNo,Callback<TradeServiceImpl.TradeBill> callback);

    void loadProductList(Callback<ArrayList<ChannelRepository.Results.ChannelDetail>> callback);

    void loadProductDetail(String productName,String businessId, Callback<ChannelRepository.Results.ExtendedChannelDetail> callback);

    void fetchToken(Callback<String> callback);

    void updateName(long couponId,String name,Callback<Boolean> callback);

    void deleteCoupon(long couponId,Callback<Boolean> callback);

    /**
     * Coupon id and position are passed together here and in the two status updates below.
     */
    void loadPayResult(long couponId,int position, Callback<TradeServiceImpl.TradeDetail> callback);

    void updateStatusWithNote(long couponId, int position, int flag, String note, Callback<Boolean> callback);

    void updateStatus(long couponId, int position, int status, Callback<Boolean> callback);

    /**
     * Paging is chosen by position and pageSize.
     */
    void queryOrder(int position,int pageSize ,Callback<TradeServiceImpl.TradeResult> callback);

}
