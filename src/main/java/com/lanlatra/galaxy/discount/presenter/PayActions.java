package com.lanlatra.galaxy.discount.presenter;

import android.content.Context;

/**
 * 付款相关业务接口.
 *
 */
public interface PayActions {
  void close();

  void submitPayment(String phone, String code);

  /**
   * Implemented by PayPresenter; parameter names here differ from the implementation, e.g.
   * payOrder takes an order id there.
   */
  void payOrder(String phone);

  void payWeixin(String phone, String password, boolean bindRequired);

  void payAlipay(String phone, String password, boolean bindRequired);

  void queryOrder(String phone, boolean payChannel);

  void showPayResult(boolean payChannel, String phone);

  void queryPayStatus(long orderId);

  boolean isPayAvailable(Context context);

  void payWithCoupon(String feeBatchId);
}
