/*
 * A single callback that delivers the loaded list of PayRepository.OrderDetail.
 */
package com.lanlatra.galaxy.discount.view;

import com.lanlatra.galaxy.discount.pay.PayRepository;

import java.util.ArrayList;

public interface SubCategoryView {

    void onDataLoaded(ArrayList<PayRepository.OrderDetail> orders);
}
