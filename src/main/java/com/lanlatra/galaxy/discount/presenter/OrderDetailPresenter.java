/*
 * Loads and changes a single trade for a ProductView through TradeServiceImpl. Every public method
 * checks checkLogin(context) before calling the repository. On remote errors, redirectToLogin
 * decides whether a login redirect handles the error, and only if it does not does the view show a
 * fallback such as showEmpty or showMessage. setChecked converts a TradeDetail into the
 * DiscountDetail model that the view renders. updateOrder calls setChecked again after a
 * successful update, so the screen reloads with refresh set.
 */
package com.lanlatra.galaxy.discount.presenter;

import android.content.Context;
import android.view.View;

import com.lanlatra.galaxy.discount.base.LoginRedirector;
import com.lanlatra.galaxy.discount.core.callback.Callbacks.Callback;
import com.lanlatra.galaxy.discount.pay.TradeApi;
import com.lanlatra.galaxy.discount.pay.TradeServiceImpl;
import com.lanlatra.galaxy.discount.model.CouponBrief;
import com.lanlatra.galaxy.discount.model.CouponLimit;
import com.lanlatra.galaxy.discount.model.CouponRule;
import com.lanlatra.galaxy.discount.model.DiscountDetail;
import com.lanlatra.galaxy.discount.view.ProductView;
import com.lanlatra.lib.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailPresenter extends LoginRedirector implements CartActions {
    private ProductView view;
    private TradeApi repository;
    private Context context;

    /**
     * The view, repository and context are kept for the presenter's lifetime because the callbacks
     * use them after each request returns.
     */
    public OrderDetailPresenter(Context context, ProductView view) {
        this.context = context;
        this.view = view;
        this.repository = new TradeServiceImpl(context);
    }

    /**
     * This constructor leaves view unset. Of the methods here, only setRemark checks view for null
     * before using it.
     */
    public OrderDetailPresenter(Context context) {
        this.context = context;
        this.repository = new TradeServiceImpl(context);
    }

    @Override
    public void setChecked(final long orderNo, int type, final boolean refresh) {
        // When not logged in, showNoNet is called and no request is made.
        if (checkLogin(context)) {

            // This is paired with hideLoading in onSuccess, and for refresh loads also in
            // onFinish.
            view.showLoading();

            repository.queryTradeDetail(orderNo, type, new Callback<TradeServiceImpl.TradeDetail>() {
                @Override
                public void onFinish() {
                    // hideLoading runs here only for refresh loads. updateOrder reloads with refresh
                    // true.
                    if (refresh) {
                        view.hideLoading();
                    }
                }

                @Override
                public void onSuccess(final TradeServiceImpl.TradeDetail result) {
                    view.hideLoading();
                    if (result == null) {
                        view.showEmpty();
                        return;
                    }
                    // These assignments are the only link between TradeDetail and DiscountDetail,
                    // and the field names do not match: baseName fills code, baseCode fills name,
                    // note fills startDate, and so on. A change to either model has to be mirrored
                    // here line by line.
                    DiscountDetail detail = new DiscountDetail();
                    detail.code = result.baseName;
                    detail.name = result.baseCode;
                    detail.startDate = result.note;
                    detail.description = result.extra;
                    detail.endDate = result.reason;
                    detail.endTime = result.startTime;
                    detail.createTime = result.endTime;
                    detail.count = result.voucherCount;
                    detail.state = result.state;
                    detail.updateTime = result.updateTime;
                    detail.maxCount = result.kind;
                    detail.ruleType = result.level;
                    detail.threshold = result.baseTime;
                    detail.weight = result.score;
                    detail.priority = result.rank;
                    detail.level = result.total;
                    LogUtil.error("yi", "fetchOrderDetail >> result.factPrice : " + result.total);
                    {
                        CouponLimit limit = new CouponLimit();
                        // Requires result.voucher to be set. Only its itemType is copied.
                        limit.limitType = result.voucher.itemType;
                        detail.limit = limit;
                    }
                    {
                        // limits is assigned only when vouchers has items; with a null or empty
                        // list, detail.limits keeps the DiscountDetail default. Null entries are
                        // skipped and do not count toward the padding.
                        ArrayList<CouponLimit> limitList = new ArrayList<>();
                        ArrayList<TradeServiceImpl.TradeItem> infoList = result.vouchers;
                        if (infoList != null && !infoList.isEmpty()) {
                            for (TradeServiceImpl.TradeItem info : infoList) {
                                if (info != null) {
                                    CouponLimit limit = new CouponLimit();
                                    limit.limitType = info.itemType;
                                    limit.limitValue = info.itemName;
                                    limit.limitTime = info.itemTime;
                                    limit.limitCount = info.itemCount;
                                    limit.limitMax = info.itemPrice;
                                    limit.shareable = info.selected;
                                    limitList.add(limit);
                                }
                            }

                            // 补充列表
                            int count1 = limitList.size();
                            // Pads the list to a multiple of three with placeholder entries marked
                            // exclusive. For example, 4 real limits give 4 % 3 = 1, so 3 - 1 = 2
                            // placeholders are added for 6 entries in all. With 3 or 6 real
                            // limits, none are added.
                            int count2 = count1 % 3;
                            if (count2 != 0) {
                                int zeroCount = 3 - count2;
                                for (int j = 0; j < zeroCount; j++) {
                                    CouponLimit limit = new CouponLimit();
                                    limit.exclusive = true;
                                    limitList.add(limit);
                                }
                            }
                            detail.limits = limitList;
                        }
                    }
                    {
                        // Summaries and records are copied only when the lists are present and
                        // non-empty; otherwise rules and items are left unset.
                        List<TradeServiceImpl.TradeSummary> summaryList = result.summaries;
                        if (summaryList != null && !summaryList.isEmpty()) {
                            ArrayList<CouponBrief> briefList = new ArrayList<>();
                            for (TradeServiceImpl.TradeSummary summary : summaryList) {
                                CouponBrief brief = new CouponBrief();
                                brief.briefCode = summary.title;
                                brief.briefId = summary.amount;
                                brief.briefName = summary.name;
                                brief.briefType = summary.level;
                                briefList.add(brief);
                            }
                            detail.rules = briefList;
                        }
                    }
                    {
                        List<TradeServiceImpl.TradeRecord> recordList = result.records;
                        if (recordList != null && !recordList.isEmpty()) {
                            ArrayList<CouponRule> ruleList = new ArrayList<>();
                            for (TradeServiceImpl.TradeRecord record : recordList) {
                                CouponRule rule = new CouponRule();
                                rule.ruleName = record.code;
                                rule.ruleId = record.id;
                                rule.effectiveTime = record.time;
                                rule.ruleDesc = record.remark;
                                rule.level = record.count;
                                rule.ruleType = record.type;
                                rule.priority = record.status;
                                ruleList.add(rule);
                            }
                            detail.items = ruleList;
                        }
                    }
                    view.showOrderDetail(detail);
                }

                @Override
                public void onError(int error, String message) {
                    // A true return means a login redirect handled the error, so the empty state
                    // is not shown on top of it.
                    if (!redirectToLogin(context, error)) {
                        view.showEmpty();
                    }
                }
            });
        } else {
            view.showNoNet();
        }
    }

    @Override
    public void setRemark(long orderNo, String remark) {
        if (checkLogin(context)) {
            // setRemark never calls showLoading itself; each callback hides loading and checks
            // view for null, because the context-only constructor leaves view unset.
            repository.cancelTrade(orderNo, remark, new Callback<Boolean>() {
                @Override
                public void onFinish() {
                    if (view != null) {
                        view.hideLoading();
                    }
                }

                @Override
                public void onSuccess(Boolean result) {
                    if (view != null) {
                        view.hideLoading();
                        view.onCancelResult(result);
                    }
                }

                @Override
                public void onError(int error, String message) {
                    if (view != null) {
                        view.hideLoading();
                        view.onCancelResult(false);
                    }
                }
            });
        } else {
            // Unlike setChecked, the not-logged-in case reports onNetworkUnavailable rather than
            // showNoNet.
            if (view != null) {
                view.onNetworkUnavailable();
            }
        }
    }

    @Override
    public void updateOrder(final long orderNo, final int type, int status, int turnNo, String orderDate) {
        if (checkLogin(context)) {
            // status, turnNo and orderDate go to updateTradeRemark; orderNo and type are also kept
            // so the detail can be reloaded afterwards.
            repository.updateTradeRemark(orderNo, status, turnNo, orderDate, new Callback<Boolean>() {
                @Override
                public void onFinish() {
                    view.hideLoading();
                }

                @Override
                public void onSuccess(Boolean result) {
                    view.hideLoading();
                    // A true result reloads the detail with refresh true, so setChecked shows
                    // loading again and its onFinish hides it.
                    if (result) {
                        setChecked(orderNo, type, true);
                    }
                }

                @Override
                public void onError(int error, String message) {
                    if (!redirectToLogin(context, error)) {
                        view.showMessage(message);
                    }
                }
            });
        } else {
            view.onNetworkUnavailable();
        }
    }

    @Override
    public void updateCount(long orderNo, int awardMode, int awardTimes) {
        // Without a login nothing is requested and the view gets no call; removeItem behaves the
        // same way.
        if (checkLogin(context)) {
            repository.updateTradeStatus(orderNo, awardMode, awardTimes, new Callback<Boolean>() {
                @Override
                public void onFinish() {
                    view.hideLoading();
                }

                @Override
                public void onSuccess(Boolean result) {
                    view.hideLoading();
                    // True shows the egg with VISIBLE; false removes it from layout with GONE.
                    view.setGoldenEggVisibility(result ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onError(int error, String message) {
                    if (!redirectToLogin(context, error)) {
                        view.showMessage(message);
                    }
                }
            });
        }
    }

    @Override
    public void removeItem(long orderNo) {
        if (checkLogin(context)) {
            repository.confirmOfflinePay(orderNo, new Callback<Boolean>() {
                @Override
                public void onFinish() {
                    view.hideLoading();
                }

                @Override
                public void onSuccess(Boolean result) {
                    view.hideLoading();
                    // The Boolean from confirmOfflinePay is passed to onTurnResult unchanged.
                    view.onTurnResult(result);
                }

                @Override
                public void onError(int error, String message) {
                    if (!redirectToLogin(context, error)) {
                        view.showMessage(message);
                    }
                }
            });
        }
    }
}
