package com.lanlatra.galaxy.discount.view;

import com.lanlatra.galaxy.discount.model.StatusInfo;

import java.util.ArrayList;

/**
 * The product-name search view: the typed name, its results and the load states.
 */
public interface CartView  {
    void setGoodsName(String name);
    String getGoodsName();
    void onSearchError(String message);
    void showNoNet();
    void hideNoNet();
    void showLoading();
    void hideLoading();
    void showToast(String message);
    void bindEmptyView();
    void showProducts(ArrayList<StatusInfo> products);
}
