package com.lanlatra.galaxy.discount.view;

import com.lanlatra.galaxy.discount.base.LoadStateView;

public interface ShopView extends LoadStateView {

    void showError(String error);

    /**
     * Both counts arrive as strings; countDown is a long.
     */
    void showCountdown(String count, String serverle_count, long countDown);

    void showShopInfo(String title,String rate,String startTime);

    void setLoading(boolean loading);

    void showStatus(boolean success, String text);

    void showMessage(String hint);

    void showWarning(String text);

    void refreshShop();

    void reloadShop();
}
