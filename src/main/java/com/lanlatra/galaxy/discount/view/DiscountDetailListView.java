/*
 * Voucher-list screen callbacks: the loaded VoucherList and a toast, plus load states inherited
 * from LoadStateView.
 */
package com.lanlatra.galaxy.discount.view;

import com.lanlatra.galaxy.discount.base.LoadStateView;
import com.lanlatra.galaxy.discount.model.VoucherList;

public interface DiscountDetailListView extends LoadStateView {
    void onOrderListLoaded(VoucherList vouchers);

    void showToast(String text);
}
