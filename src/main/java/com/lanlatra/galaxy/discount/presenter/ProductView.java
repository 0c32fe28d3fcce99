package com.lanlatra.galaxy.discount.presenter;

/**
 * 视图接口定义.
 *
 */
public interface ProductView {

  /**
   * View contract; the sku id, prepay price and receive time are passed as long.
   */
  void showLoading();

  void showProduct(long skuId);

  void showSku(long skuId, String remark, String groupStyle);

  void showDetail(long skuId, String remark, long prepayPrice, String orderItemName, String qrCodeId, String groupStyle, boolean isSelected);

  void showCount(String comeTime, long receiveTime);

  void setRefreshing(boolean isRefreshing);

  void hideLoading();

  void showError();
}
