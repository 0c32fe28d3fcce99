/*
 * Loads one page of trades for a DiscountDetailListView and converts each TradeBase into a
 * Voucher. setSelection runs only after checkLogin passes. The query result becomes a VoucherList,
 * with the page number copied from the response. A null result, or an error that is not redirected
 * to login, shows the empty state.
 */
package com.lanlatra.galaxy.discount.presenter;

import android.content.Context;

import com.lanlatra.galaxy.discount.base.LoginRedirector;
import com.lanlatra.galaxy.discount.core.callback.Callbacks.Callback;
import com.lanlatra.galaxy.discount.pay.TradeApi;
import com.lanlatra.galaxy.discount.pay.TradeServiceImpl;
import com.lanlatra.galaxy.discount.model.Voucher;
import com.lanlatra.galaxy.discount.model.VoucherList;
import com.lanlatra.galaxy.discount.view.DiscountDetailListView;

import java.util.ArrayList;

public class OrderListPresenter extends LoginRedirector implements SelectionListener {
    private DiscountDetailListView view;
    private TradeApi repository;
    private Context context;

    public OrderListPresenter(Context context, DiscountDetailListView view) {
        this.context = context;
        this.view = view;
        this.repository = new TradeServiceImpl(context);
    }

    @Override
    public void setSelection(int type, int page, final boolean refresh) {
        if (checkLogin(context)) {
            // Loading is hidden again in onSuccess and onError, and also in onFinish for refresh
            // loads.
            view.showLoading();
            repository.queryTradeList(type, page, new Callback<TradeServiceImpl.TradeResult>() {
                @Override
                public void onFinish() {
                    // hideLoading runs here only for refresh loads. hideLoading is called on both the
                    // success and error paths.
                    if (refresh) {
                        view.hideLoading();
                    }
                }

                @Override
                public void onSuccess(TradeServiceImpl.TradeResult result) {
                    view.hideLoading();
                    if (result != null) {
                        // Requires result.orders to be non-null and every entry to carry an item.
                        // An empty list still yields a VoucherList with no vouchers.
                        ArrayList<TradeServiceImpl.TradeBase> dataList = result.orders;
                        VoucherList discountList = new VoucherList();
                        {
                            ArrayList<Voucher> infoList = new ArrayList<>();
                            for (TradeServiceImpl.TradeBase data : dataList) {
                                Voucher info = new Voucher();
                                // Voucher fields come from differently named trade fields:
                                // item.itemName fills type, item.itemType fills amount, and
                                // baseType fills minAmount.
                                info.id = data.baseId;
                                info.name = data.baseName;
                                info.type = data.item.itemName;
                                info.amount = data.item.itemType;
                                info.code = data.baseCode;
                                info.expireTime = data.baseTime;
                                info.minAmount = data.baseType;
                                info.status = data.baseStatus;
                                infoList.add(info);
                            }
                            discountList.vouchers = infoList;
                            // The page comes from the response, not from the page argument, so the
                            // view sees the page the server reports.
                            discountList.page = result.page;
                        }
                        view.onOrderListLoaded(discountList);
                    } else {
                        view.showEmpty();
                    }
                }

                @Override
                public void onError(int error, String message) {
                    view.hideLoading();
                    // hideLoading above runs for every error; showEmpty is skipped only when
                    // redirectToLogin handled the code.
                    if (!redirectToLogin(context, error)) {
                        view.showEmpty();
                    }
                }
            });
        } else {
            view.showNoNet();
        }
    }
}
