/*
 * Payment screen callbacks: address and arrival time, pay button state, order info and updates,
 * cancel and retry, showWxNotSupported and error notices, finishing result, and request and
 * loading indicators.
 */
package com.lanlatra.galaxy.discount.view;

public interface ShopView {

    void showAddress(String name, String phone, String address);

    void showComeTime(String comeTime);

    void resetPayButton(boolean enable, String text);

    void showOrderInfo(String payInfo);

    void onCancelPay();

    void onRetry();

    void onOrderUpdate(String skuId, String payName, long payAmount);

    void showUnconfirmedDialog();

    void showWxNotSupported();

    void finishWithResult(boolean success);

    void showErrorMessage(String msg);

    void onRequestStart();

    void onRequestFinish();

    void showLoading();

    void hideLoading();
}
