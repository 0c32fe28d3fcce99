package com.lanlatra.galaxy.discount.view;

import com.lanlatra.galaxy.discount.base.LoadStateView;
import com.lanlatra.galaxy.discount.model.DiscountDetail2;

/**
 * Product screen: shows DiscountDetail2 plus favorite state and cart count, on top of load states.
 */
public interface ProductView extends LoadStateView {

    void refreshProduct();

    void showDetail(DiscountDetail2 detail);

    void showError(String text);

    void setLoading(boolean loading);

    void setFavorite(boolean favorite);

    void updateCartCount(int count);

}
