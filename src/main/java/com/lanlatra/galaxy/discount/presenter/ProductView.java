package com.lanlatra.galaxy.discount.presenter;

/**
 * 视图接口定义.
 *
 */
public interface ProductView {

  /**
   * View contract; ids and stock are passed as long, and prices as text.
   */
  void showLoading();

  void showProduct(long id);

  void showSku(long id, String image, String type);

  void showDetail(long id, String name, long stock, String image, String branch, String price, boolean isSelected);

  void showCount(String tags, long stock);

  void setRefreshing(boolean isRefreshing);

  void hideLoading();

  void showError();
}
