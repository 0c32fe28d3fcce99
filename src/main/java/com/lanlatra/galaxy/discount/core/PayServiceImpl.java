/*
 * Implements DiscountCore as one process-wide instance that only delegates. Each method passes its
 * arguments unchanged to one of three helpers built once in the constructor, and adds no checks,
 * caching or threading of its own. Payment, checkout and account-check calls go to
 * CheckoutPayment; product, channel, trade and free-design calls go to OrderRepository; login,
 * settings, token, user info, sku, like, tag and item calls go to UserApiClient. Because callbacks
 * pass straight through, each helper decides when and on which thread they fire. Several facade
 * names differ from the helper methods they reach.
 */
package com.lanlatra.galaxy.discount.core;

import android.content.Context;

import com.lanlatra.galaxy.discount.core.api.CheckoutPayment;
import com.lanlatra.galaxy.discount.core.api.OrderRepository;
import com.lanlatra.galaxy.discount.core.api.UserApiClient;
import com.lanlatra.galaxy.discount.core.callback.Callbacks.Callback;
import com.lanlatra.galaxy.discount.pay.ChannelRepository.Results.ChannelDetail;
import com.lanlatra.galaxy.discount.pay.ChannelRepository.Results.ExtendedChannelDetail;
import com.lanlatra.galaxy.discount.pay.PayRepository;
import com.lanlatra.galaxy.discount.pay.TradeServiceImpl;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The one DiscountCore: payment calls go to CheckoutPayment, user calls to UserApiClient, shop
 * and order calls to OrderRepository.
 */
public class PayServiceImpl implements DiscountCore {

    /**
     * Set only by getInstance and never cleared, so the first caller's application context serves
     * the rest of the process.
     */
    private static PayServiceImpl instance;

    /**
     * The helpers are assigned only in the constructor and shared by every call.
     */
    private CheckoutPayment payment;
    private UserApiClient user;
    private OrderRepository order;

    /**
     * Private and called only from getInstance, so CheckoutPayment and OrderRepository get the
     * application context rather than whatever context the caller passed. UserApiClient takes no
     * context.
     */
    private PayServiceImpl(Context context) {
        payment = new CheckoutPayment(context);
        user = new UserApiClient();
        order = new OrderRepository(context);
    }

    /**
     * Synchronized so that racing first calls build only one instance; later calls ignore their
     * context and return the existing one.
     */
    public static synchronized DiscountCore getInstance(Context context) {
        if (instance == null) {
            instance = new PayServiceImpl(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void queryPayResult(String checkoutId, String channel, String type, String paySource, Callback<String> callback) {
        // Goes to queryPaymentStatus, while checkPayment below goes to queryPayment with the same
        // four strings in the same order.
        payment.queryPaymentStatus(checkoutId, channel, type, paySource, callback);
    }

    @Override
    public void checkPayment(String checkoutId, String channel, String type, String paySource, Callback<String> callback) {
        payment.queryPayment(checkoutId, channel, type, paySource, callback);
    }

    @Override
    public void createPayRequestLegacy(long skuId, String name, String mobile, String address, long receiveTime, String remark, String groupStyle, Callback<PayReq> callback) {
        payment.createPayRequestLegacy(skuId, name, mobile, address, receiveTime, remark, groupStyle, callback);
    }

    @Override
    public void createOrderLegacy(long skuId, String name, String mobile, String address, long receiveTime, String remark, long prepayPrice, String orderItemName, String qrCodeId, String groupStyle, Callback<String> callback) {
        // Ten positional arguments plus the callback, several of them Strings and three of them
        // longs. The helper must keep this order, since swapping two arguments of the same type
        // would still compile.
        payment.createOrderLegacy(skuId, name, mobile, address, receiveTime, remark, prepayPrice, orderItemName, qrCodeId, groupStyle, callback);
    }

    @Override
    public void fetchAlipayOrder(HashMap<String, String> params, Callback<String> callback) {
        // The map form reaches createAlipayOrderFromMap; fetchContractCheckoutByAlipay below
        // reaches createAlipayOrder with only a checkout id.
        payment.createAlipayOrderFromMap(params, callback);
    }

    @Override
    public void fetchWeixinPayReq(HashMap<String, String> params, Callback<PayReq> callback) {
        // Likewise, the map form reaches createPayRequestFromMap, and
        // fetchContractCheckoutByWeixin reaches createPayRequest.
        payment.createPayRequestFromMap(params, callback);
    }

    @Override
    public void fetchContractCheckoutByWeixin(String checkoutId, Callback<PayReq> callback) {
        payment.createPayRequest(checkoutId, callback);
    }

    @Override
    public void fetchContractCheckoutByAlipay(String checkoutId, Callback<String> callback) {
        payment.createAlipayOrder(checkoutId, callback);
    }

    @Override
    public void fetchContractCheckoutIdLegacy(String orderId, String remark, Callback<String> callback) {
        payment.fetchContractCheckoutIdLegacy(orderId, remark, callback);
    }

    @Override
    public void fetchCheckoutId(String orderId, String payType, Callback<String> callback) {
        payment.fetchCheckoutId(orderId, payType, callback);
    }

    @Override
    public void fetchQrCodeInfo(String qrCodeId, Callback<String> callback) {
        payment.fetchQrCodeInfo(qrCodeId, callback);
    }

    @Override
    public void createCheckout(HashMap<String, String> params, Callback<String> callback) {
        payment.createCheckout(params, callback);
    }

    @Override
    public void fetchContractCheckoutId(HashMap<String, String> params, Callback<String> callback) {
        payment.fetchContractCheckoutId(params, callback);
    }

    @Override
    public void verifyAccount(Callback<Boolean> callback) {
        // The account check is answered by the payment helper, not by UserApiClient.
        payment.checkAvailable(callback);
    }

    @Override
    public void fetchChannels(Callback<ArrayList<ChannelDetail>> callback) {
        // fetchChannels and fetchChannelDetail map onto OrderRepository's loadProductList and
        // loadProductDetail.
        order.loadProductList(callback);
    }

    @Override
    public void fetchChannelDetail(String skuId, String qrCodeId, Callback<ExtendedChannelDetail> callback) {
        order.loadProductDetail(skuId, qrCodeId, callback);
    }

    @Override
    public void fetchChannelInfo(Callback<String> callback) {
        order.fetchChannelInfo(callback);
    }

    @Override
    public void queryTradeList(int groupId, int page, Callback<TradeServiceImpl.TradeResult> callback) {
        // queryTradeList maps to queryOrder with groupId and page unchanged.
        order.queryOrder(groupId, page, callback);
    }

    @Override
    public void queryTradeDetail(long orderId, int sourceType, Callback<TradeServiceImpl.TradeDetail> callback) {
        order.queryTradeDetail(orderId, sourceType, callback);
    }

    @Override
    public void queryTradeBill(String orderId, Callback<TradeServiceImpl.TradeBill> callback) {
        order.queryTradeBill(orderId, callback);
    }

    @Override
    public void cancelTrade(long orderId, String reason, Callback<Boolean> callback) {
        order.cancelTrade(orderId, reason, callback);
    }

    @Override
    public void updateTradeRemark(long orderId, int sourceId, int targetId, String note, Callback<Boolean> callback) {
        // Maps to updateStatusWithNote with sourceId, targetId and note in this order;
        // updateTradeStatus below maps to updateStatus with type and status.
        order.updateStatusWithNote(orderId, sourceId, targetId, note, callback);
    }

    @Override
    public void updateTradeStatus(long orderId, int type, int status, Callback<Boolean> callback) {
        order.updateStatus(orderId, type, status, callback);
    }

    @Override
    public void confirmOfflinePay(long orderId, Callback<Boolean> callback) {
        order.confirmOfflinePay(orderId, callback);
    }

    @Override
    public void queryTradeOrders(String itemName, Callback<ArrayList<TradeServiceImpl.TradeOrder>> callback) {
        order.queryTradeOrders(itemName, callback);
    }

    @Override
    public void queryTradeOrder(String thirdId, Callback<TradeServiceImpl.TradeOrder> callback) {
        order.queryTradeOrder(thirdId, callback);
    }

    @Override
    public void fetchConfig(Callback<PayRepository.OrderList> callback) {
        // fetchConfig is answered by UserApiClient.loadSettings.
        user.loadSettings(callback);
    }

    @Override
    public void login(String account, String password, String nickName, String realName, Callback<PayRepository.Receipt> callback) {
        user.login(account, password, nickName, realName, callback);
    }

    @Override
    public void login(String account, String password, String nickName, String realName, String userType, String cardNum, Callback<PayRepository.Receipt> callback) {
        user.login(account, password, nickName, realName, userType, cardNum, callback);
    }

    @Override
    public void addPoint(Callback<PayRepository.EmptyResult> callback) {
        user.addPoint(callback);
    }

    @Override
    public void clear() {
        // Only the UserApiClient token is touched; the other two helpers and the singleton itself
        // stay as they are.
        user.clearToken();
    }

    @Override
    public void submitUserInfo(Context context, HashMap<String, String> params, Callback<Boolean> callback) {
        // UserApiClient receives the per-call Context, not the application context given at
        // construction.
        user.submitUserInfo(context, params, callback);
    }

    @Override
    public void getSkuItem(HashMap<String, String> params, Callback<TradeServiceImpl.TradeOrder> callback) {
        user.getSkuItem(params, callback);
    }

    @Override
    public void createOrder(HashMap<String, String> params, Callback<TradeServiceImpl.TradeOrder> callback) {
        user.getSkuItem(params, callback);
    }

    @Override
    public void applyFreeDesign(HashMap<String, String> params, Callback<Boolean> callback) {
        // The one map-based call sent to OrderRepository; every other map call here goes to
        // CheckoutPayment or UserApiClient.
        order.applyFreeDesign(params, callback);
    }

    @Override
    public void like(String skuId, int status, Callback<PayRepository.PayStatus> callback) {
        // like and fetchLikeStatus both go to UserApiClient with the sku id passed unchanged.
        user.like(skuId, status, callback);
    }

    @Override
    public void fetchLikeStatus(String skuId, Callback<PayRepository.PayStatus> callback) {
        user.fetchLikeStatus(skuId, callback);
    }

    @Override
    public void checkSiteMenu(Callback<Boolean> callback) {
        user.checkSiteMenu(callback);
    }

    @Override
    public void queryTags(String name, Callback<ArrayList<PayRepository.QueryResult>> callback) {
        // queryTags and loadBrandTopics each reach the UserApiClient method of the same name.
        user.queryTags(name, callback);
    }

    @Override
    public void loadBrandTopics(String name, Callback<ArrayList<PayRepository.QueryResult>> callback) {
        user.loadBrandTopics(name, callback);
    }

    @Override
    public void loadPingJiaTags(long orderId, Callback<PayRepository.CheckoutParams> callback) {
        // Maps to UserApiClient.loadItem with the order id unchanged.
        user.loadItem(orderId, callback);
    }
}
