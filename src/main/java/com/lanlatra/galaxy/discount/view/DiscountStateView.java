package com.lanlatra.galaxy.discount.view;

import com.lanlatra.galaxy.discount.model.Counter;

/**
 * Callbacks for a discount list's states: loading, empty, no network, and error. Also covers
 * refresh and load-more switches and a counter.
 */
public interface DiscountStateView  {

    void showEmptyMessage(String message);

    void refreshData();

    void showToast(String message);

    void showMessage(String hint);

    void showEmpty();

    void hideEmpty();

    void showNoNet();

    void hideNoNet();

    void showError(String error);

    void showLoading();

    void hideLoading();

    void setRefreshing(boolean active);

    void setLoadMoreEnabled(boolean enabled);

    void showCounter(Counter counter);
}
