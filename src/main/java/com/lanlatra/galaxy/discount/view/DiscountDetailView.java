/*
 * Product-detail screen callbacks: open a pre-order for a ProductInfo, toggle loading, show a
 * toast.
 */
package com.lanlatra.galaxy.discount.view;

import com.lanlatra.galaxy.discount.model.ProductInfo;

public interface DiscountDetailView {
    void openPreOrder(ProductInfo info);
    void showLoading();
    void hideLoading();
    void showToast(String message);
}
