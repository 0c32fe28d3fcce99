package com.lanlatra.galaxy.discount.view;

/**
 * 订单操作视图接口
 */
public interface OrderActionView {

    void showLoading();

    void showDialog(String title, String content,
                    String button);

    void setButtonEnabled(boolean enabled);

    void showResult(boolean success, String amount, String count, String price);

    void hideLoading();

    void onPaySuccess();

    void onPayFailed();

    void showPending();

    void hidePending();

    void refreshOrder();

    /**
     * These getters let a caller read the order id, user id and token from the screen.
     */
    String getOrderId();

    String getUserId();

    String getToken();

    void finishPage();

    void reloadOrder();
}
