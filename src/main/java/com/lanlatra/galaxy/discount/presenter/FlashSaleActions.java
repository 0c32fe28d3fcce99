/*
 * Declares the flash-sale screen's countdown load, item load and connectivity-checked load.
 */
package com.lanlatra.galaxy.discount.presenter;

import android.content.Context;

/**
 * 抢购渠道业务接口定义.
 */
public interface FlashSaleActions {

  void loadCountdown();

  void loadItems(boolean refresh);

  void loadIfOnline(Context context);
}
