/*
 * Order-action view contract: list refresh and paging, loading and no-network states, and an
 * address form whose fields are read through getters, filled, checked for phone format, saved and
 * reset.
 */
package com.lanlatra.galaxy.discount.view;

/**
 * 订单操作视图接口
 */
public interface OrderActionView {

    void refreshView();

    void loadMore();

    void showLoading();

    void hideLoading();

    void showNoNetView();

    void hideNoNetView();

    void pullDownRefresh();

    String getUserName();

    String getPhoneNumber();

    String getDetailAddress();

    void onSaveResult(boolean success, String userName, String phoneNum, String detailAddress);

    void showPhoneFormatError();

    void fillForm(String name, String phone, String address);

    void setSubmitClickable(boolean clickable);

    void onFormReset();
}
