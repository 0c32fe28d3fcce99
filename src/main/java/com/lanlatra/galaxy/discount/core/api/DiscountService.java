/*
 * Declares asynchronous calls for points, user data, login, settings, tag queries, items and
 * likes. Results come back as PayRepository or TradeServiceImpl nested types, or as Boolean and
 * String values.
 */
package com.lanlatra.galaxy.discount.core.api;

import android.content.Context;

import com.lanlatra.galaxy.discount.core.callback.Callbacks.Callback;
import com.lanlatra.galaxy.discount.pay.PayRepository;
import com.lanlatra.galaxy.discount.pay.TradeServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every method returns void and reports only through its callback, including submitUserInfo.
 */
public interface DiscountService {

    void addPoint(Callback<PayRepository.EmptyResult> callback);

    /**
     * This is the only method here that takes an Android Context, and the only one that has a
     * final parameter.
     */
    void submitUserInfo(final Context context, HashMap<String, String> params,Callback<Boolean> callback);

    /**
     * This takes loose string pairs in a HashMap and returns one TradeServiceImpl.TradeOrder.
     */
    void getSkuItem(HashMap<String, String> params, Callback<TradeServiceImpl.TradeOrder> callback);

    void login(String account, String password, String nickName, String realName,Callback<PayRepository.Receipt> callback);

    void loadSettings(Callback<PayRepository.OrderList> callback);
    
    /**
     * Both queryTags and loadBrandTopics take a single String and yield a list of the same
     * PayRepository.QueryResult type.
     */
    void queryTags(String query, Callback<ArrayList<PayRepository.QueryResult>> callback);
    
    void loadItem(long id, Callback<PayRepository.CheckoutParams> callback);

    void loadBrandTopics(String tags, Callback<ArrayList<PayRepository.QueryResult>> callback);

    /**
     * Both fetchLikeStatus and like key on a String skuId and report a PayRepository.PayStatus, so
     * callers can treat their results the same way.
     */
    void fetchLikeStatus(String skuId, Callback<PayRepository.PayStatus> callback);

    /**
     * This takes the same four leading arguments as the other login plus userType and cardNum, and yields the
     * same Receipt type.
     */
    void login(String account, String password, String nickName, String realName, String userType, String cardNum, Callback<PayRepository.Receipt> callback);
    
    void like(String skuId, int status,Callback<PayRepository.PayStatus> callback);

    void loadUser(Callback<PayRepository.ErrorCode> callback);

    void checkSiteMenu(Callback<Boolean> callback);

    /**
     * This is one of two methods here that yield a raw String result, with checkSiteMenu yielding
     * a Boolean.
     */
    void reportEvent(String type,String desc,Callback<String> callback);

}
