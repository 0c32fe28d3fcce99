/*
 * Implements TradeApi by handing every call straight to the DiscountCore that PayServiceLocator
 * returns for the context, passing the caller's callback itself rather than wrapping it, so
 * results, errors and finish events come directly from the core. The nested static classes are the
 * result types named in TradeApi: TradeBase carries the fields shared by TradeDetail and
 * TradeOrder, and TradeResult pairs a list of TradeBase with a Pager.
 */
package com.lanlatra.galaxy.discount.pay;

import android.content.Context;

import com.lanlatra.galaxy.discount.base.JsonValidator;
import com.lanlatra.galaxy.discount.core.DiscountCore;
import com.lanlatra.galaxy.discount.core.PayServiceLocator;
import com.lanlatra.galaxy.discount.core.callback.Callbacks;
import com.lanlatra.lib.api.common.Pager;

import java.util.ArrayList;

public class TradeServiceImpl extends JsonValidator implements TradeApi {
    private DiscountCore service;

    /**
     * Looked up once; every method below uses this same core.
     */
    public TradeServiceImpl(Context context) {
        this.service = PayServiceLocator.getService(context);
    }

    /**
     * Used as TradeBase.item and, in TradeDetail, as the single voucher and the vouchers list.
     */
    public static final class TradeItem {
        public String itemName;
        public int itemType;
        public int itemCount;
        public int itemPrice;
        public long itemTime;
        public boolean selected;
    }

    /**
     * Element type of TradeDetail.summaries.
     */
    public static class TradeSummary {
        public long amount;
        public int level;
        public String name;
        public String title;
    }

    /**
     * Element type of TradeDetail.records.
     */
    public static class TradeRecord {
        public int count;
        public long id;
        public String remark;
        public int status;
        public long time;
        public int type;
        public String code;
    }

    /**
     * Delivered by queryTradeList; orders is typed as TradeBase, so reading TradeDetail or
     * TradeOrder fields needs a cast that only succeeds if the core stored those subclasses.
     */
    public static class TradeResult {
        public ArrayList<TradeBase> orders;
        public Pager page;
    }

    public static class TradeBase {
        public TradeItem item;
        public long baseTime;
        public String baseName;
        public int baseStatus;
        public long baseId;
        public String baseCode;
        public int baseType;

        @Deprecated
        public int legacyType;

        @Deprecated
        public long legacyEnd;

        @Deprecated
        public long legacyTime;

        @Deprecated
        public long legacyStart;
    }

    /**
     * Delivered by queryTradeDetail for an id and type.
     */
    public static final class TradeDetail extends TradeBase {
        public int rank;
        public int score;
        public int state;
        public int total;
        public int level;
        public ArrayList<TradeSummary> summaries;
        public String reason;
        public int voucherCount;
        public String note;
        public ArrayList<TradeItem> vouchers;
        public ArrayList<TradeRecord> records;
        public int kind;
        public String extra;
        public TradeItem voucher;
        public long startTime;
        public long endTime;
        public long updateTime;
    }

    /**
     * Delivered by queryTradeBill for an orderNo; unlike the other results it does not extend
     * TradeBase.
     */
    public static final class TradeBill {
        public ArrayList<String> attachments;
        public ArrayList<String> details;
        public long billId;
        public int billType;
        public long billTime;
        public String billNo;
    }

    /**
     * Delivered singly by queryTradeOrder and in lists by queryTradeOrders.
     */
    public static final class TradeOrder extends TradeBase {
        public long createTime;
        public String orderNo;
        public int quantity;
        public String payee;
        public String payer;
        public int orderType;
        public int payStatus;
        public int fee;
    }

    /**
     * groupId and page are passed on without any range check.
     */
    @Override
    public void queryTradeList(int groupId, int page, Callbacks.Callback<TradeResult> callback) {
        this.service.queryTradeList(groupId, page, callback);
    }

    @Override
    public void queryTradeDetail(long id, int type, Callbacks.Callback<TradeDetail> callback) {
        this.service.queryTradeDetail(id, type, callback);
    }

    @Override
    public void cancelTrade(long id, String reason, Callbacks.Callback<Boolean> callback) {
        // The reason string goes to the core as given, including null.
        this.service.cancelTrade(id, reason, callback);
    }

    @Override
    public void queryTradeBill(String orderNo, Callbacks.Callback<TradeBill> callback) {
        this.service.queryTradeBill(orderNo, callback);
    }

    @Override
    public void updateTradeRemark(long id, int type, int status, String remark, Callbacks.Callback<Boolean> callback) {
        // Differs from updateTradeStatus only by the extra remark argument passed to the core.
        this.service.updateTradeRemark(id, type, status, remark, callback);
    }

    @Override
    public void updateTradeStatus(long id, int type, int status, Callbacks.Callback<Boolean> callback) {
        this.service.updateTradeStatus(id, type, status, callback);
    }

    @Override
    public void confirmOfflinePay(long id, Callbacks.Callback<Boolean> callback) {
        // No checks on id; zero or negative values reach the core unchanged.
        this.service.confirmOfflinePay(id, callback);
    }

    /**
     * Like queryTradeOrder, but it is keyed by itemName and delivers a list.
     */
    @Override
    public void queryTradeOrders(String itemName, Callbacks.Callback<ArrayList<TradeOrder>> callback) {
        this.service.queryTradeOrders(itemName, callback);
    }

    @Override
    public void queryTradeOrder(String thirdId, Callbacks.Callback<TradeOrder> callback) {
        this.service.queryTradeOrder(thirdId, callback);
    }
}
