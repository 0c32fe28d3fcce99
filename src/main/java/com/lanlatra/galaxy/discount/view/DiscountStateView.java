package com.lanlatra.galaxy.discount.view;

import com.lanlatra.galaxy.discount.model.Counter;

/**
 * The cashier's view: pay channels and their buttons, the pay state (a counter), the POS QR code
 * and the result.
 */
public interface DiscountStateView  {

    void setWxPayEnabled(boolean enabled);

    void setPosPayEnabled(boolean enabled);

    void showPayState(Counter counter);

    void showLoading();

    void hideLoading();

    void showPayChannel(String channel);

    void onPaySuccess(String channel);

    void disableConfirm();

    void showZxingCode();

    void setCheckoutId(String checkoutId);

    void disableConfirmButton();

    void finishPayment();

    void showToast(String message);

    void showPayError();
}
