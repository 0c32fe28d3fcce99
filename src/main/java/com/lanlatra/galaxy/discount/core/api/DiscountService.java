package com.lanlatra.galaxy.discount.core.api;

import android.content.Context;

import com.lanlatra.galaxy.discount.core.callback.Callbacks.Callback;
import com.lanlatra.galaxy.discount.pay.PayRepository;
import com.lanlatra.galaxy.discount.pay.TradeServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every method returns void and reports only through its callback, including initialize.
 */
public interface DiscountService {

    void loadConfig(Callback<PayRepository.EmptyResult> callback);

    /**
     * The final modifier on an interface parameter does not bind implementations; they may declare
     * it either way.
     */
    void initialize(final Context context, HashMap<String, String> params,Callback<Boolean> callback);

    void loadCouponsByParams(HashMap<String, String> params, Callback<TradeServiceImpl.TradeOrder> callback);

    void loadSummary(String amount, String ccy, String fee, String type,Callback<PayRepository.Receipt> callback);

    void loadSettings(Callback<PayRepository.OrderList> callback);
    
    void searchItems(String query, Callback<ArrayList<PayRepository.QueryResult>> callback);
    
    void loadItem(long id, Callback<PayRepository.CheckoutParams> callback);

    void loadRecommendations(String tags, Callback<ArrayList<PayRepository.QueryResult>> callback);

    void loadPageByKey(String key, Callback<PayRepository.PayStatus> callback);

    /**
     * This takes the same four leading arguments as loadSummary plus code and desc, and yields the
     * same Receipt type.
     */
    void loadDetail(String amount, String ccy, String fee, String type, String code, String desc, Callback<PayRepository.Receipt> callback);
    
    void loadHomeSection(String section, int count,Callback<PayRepository.PayStatus> callback);

    void loadUser(Callback<PayRepository.ErrorCode> callback);

    void checkLogin(Callback<Boolean> callback);

    void reportEvent(String type,String desc,Callback<String> callback);

}
