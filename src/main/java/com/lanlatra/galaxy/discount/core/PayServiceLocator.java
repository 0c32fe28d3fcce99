package com.lanlatra.galaxy.discount.core;

import android.content.Context;

/**
 * 获取支付服务
 */
public class PayServiceLocator {

  /**
   * 获取服务
   * @param context Context
   * @return DiscountCore
   */
  public static DiscountCore getService(Context context) {
    // Every pay class gets its DiscountCore through this one lookup.
    DiscountCore service = PayServiceImpl.getInstance(context);
    return service;
  }
}
