package com.lanlatra.galaxy.discount.view;

import com.lanlatra.galaxy.discount.model.StatusInfo;

import java.util.ArrayList;

/**
 * The view keeps the cart id passed to setCartId and supplies the user id through getUserId.
 */
public interface CartView  {
    void clearCart();

    String getUserId();

    void setCartId(String freezyCartId);

    void showStatus(ArrayList<StatusInfo> statusList);

    void showError(String error);

    void refreshCart();

    void showToast(String error);

    void showEmpty();

    void hideEmpty();

    void submitCart();
}
