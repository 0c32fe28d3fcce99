package com.lanlatra.galaxy.discount.view;

import com.lanlatra.galaxy.discount.model.PromotionInfo;

/**
 * The contract view that ImagePresenter fills: load states, the contract and its two picture
 * groups.
 */
public interface ContractDetailView {

    void showEmptyView();

    void hideEmptyView();

    void showLoading();

    void hideLoading();

    void showNoNet();

    void hideNoNet();

    void onDetailEmpty();

    void hidePicViews();

    void hideDescPicViews();

    void showContract(PromotionInfo info);
}
