/*
 * Declares the operations the payment page drives through PayPresenter: closing, obtaining a
 * checkout id, paying by WeChat or Alipay, querying an order or pay status, and reporting a
 * channel's result.
 */
package com.lanlatra.galaxy.discount.presenter;

import android.content.Context;

/**
 * 付款相关业务接口.
 *
 */
public interface PayActions {
  void close();

  void submitPayment(String orderId, String remark);

  /**
   * Implemented by PayPresenter; payOrder takes a checkout id.
   */
  void payOrder(String checkoutId);

  void payWeixin(String checkoutId, String orderId, boolean paySucceeded);

  void payAlipay(String checkoutId, String orderId, boolean paySucceeded);

  void queryOrder(String orderId, boolean bindRequired);

  void showPayResult(boolean returnCode, String channel);

  void queryPayStatus(long orderId);

  boolean isPayAvailable(Context context);

  void payByAlipay(String checkoutId);
}
