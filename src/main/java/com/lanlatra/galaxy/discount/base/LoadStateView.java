package com.lanlatra.galaxy.discount.base;

/**
 * The load states every list and detail screen of the shop shows: loading, empty and no network.
 */
public interface LoadStateView {

    void showLoading();

    void hideLoading();

    void showEmpty();

    void hideEmpty();

    void showNoNet();

    void hideNoNet();
}
