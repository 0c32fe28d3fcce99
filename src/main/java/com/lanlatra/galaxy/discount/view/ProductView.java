package com.lanlatra.galaxy.discount.view;

import com.lanlatra.galaxy.discount.base.LoadStateView;
import com.lanlatra.galaxy.discount.model.DiscountDetail;

/**
 * Order screens: show an order's DiscountDetail and the results of cancelling and transferring it,
 * on top of load states.
 */
public interface ProductView extends LoadStateView {

    void onNetworkUnavailable();

    void showOrderDetail(DiscountDetail detail);

    void showMessage(String text);

    void onCancelResult(boolean result);

    void onTurnResult(boolean result);

    void setGoldenEggVisibility(int visibility);

}
