package com.lanlatra.galaxy.discount.view;

import com.lanlatra.galaxy.discount.model.DiscountDetail;

/**
 * The product detail view that ProductPresenter fills: load states, the product and its refresh.
 */
public interface DisDetailView {

    void showEmptyView();

    void hideEmptyView();

    void showLoading();

    void hideLoading();

    void showNoNetView();

    void hideNoNetView();

    void onRefreshComplete();

    void onProductLoaded(DiscountDetail detail);

    void onProductRefreshed(DiscountDetail detail);

    void showErrorMessage(String message);
}
