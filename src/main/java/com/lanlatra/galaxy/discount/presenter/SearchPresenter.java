/*
 * Looks up a trade order by code through TradeServiceImpl and opens a pre-order screen with its
 * data. A login check gates the request, and without login a network_unavailable toast is shown. A
 * non-null result maps onto a ProductInfo that is passed to openPreOrder.
 */
package com.lanlatra.galaxy.discount.presenter;

import android.content.Context;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.discount.base.LoginRedirector;
import com.lanlatra.galaxy.discount.core.callback.Callbacks;
import com.lanlatra.galaxy.discount.model.ProductInfo;
import com.lanlatra.galaxy.discount.pay.TradeServiceImpl;
import com.lanlatra.galaxy.discount.view.DiscountDetailView;
import com.lanlatra.lib.log.LogUtil;

/**
 * 折扣商品搜索业务实现.
 */
public class SearchPresenter extends LoginRedirector implements Searchable {

  private DiscountDetailView view;
  private Context context;
  private TradeServiceImpl repository;

  public SearchPresenter(DiscountDetailView view, Context context) {
    this.repository = new TradeServiceImpl(context);
    this.view = view;
    this.context = context;
  }

  /**
   * 搜索折扣商品并更新视图.
   *
   * @param code 商品编码
   */
  @Override public void search(String code) {
    if (checkLogin(context)) {
      repository.queryTradeOrder(code, new Callbacks.Callback<TradeServiceImpl.TradeOrder>() {
        // Loading is shown from onFinish rather than before the request is sent.
        @Override public void onFinish() {
          view.showLoading();
        }

        @Override public void onError(int errorCode, String errorMessage) {
          // Both branches toast the message and hide loading, so the redirect result changes
          // nothing else here.
          if (redirectToLogin(context, errorCode)) {
            view.showToast(errorMessage);
            view.hideLoading();
          } else {
            view.showToast(errorMessage);
            view.hideLoading();
          }
        }

        @Override public void onSuccess(TradeServiceImpl.TradeOrder result) {
          // On a null result nothing is shown; loading is hidden either way.
          view.hideLoading();
          if (result != null) {
            ProductInfo p = new ProductInfo();
            // orderType, orderNo, payee and createTime become stock, category, unit and price.
            p.stock = result.orderType;
            p.category = result.orderNo;
            LogUtil.error("yi", "---->itmem" + result.orderNo);

            p.unit = result.payee;

            p.price = result.createTime;
            view.openPreOrder(p);
          }
        }
      });
    }
    else view.showToast(context.getString(R.string.network_unavailable));
  }
}
