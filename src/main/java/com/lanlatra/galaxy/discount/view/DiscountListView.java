/*
 * Callbacks DiscountFragment implements: header image and update time, the item list and the
 * load-more outcome, plus load states from LoadStateView.
 */
package com.lanlatra.galaxy.discount.view;

import com.lanlatra.galaxy.discount.base.LoadStateView;
import com.lanlatra.galaxy.discount.model.DiscountItem;
import com.lanlatra.galaxy.discount.model.KeyValuePair;

import java.util.ArrayList;

public interface DiscountListView extends LoadStateView {
    void showCountdown(KeyValuePair keyValuePair);

    void showItems(ArrayList<DiscountItem> itemArrayList);

    void setLoadMoreState(boolean success, boolean isEmpty);

}
