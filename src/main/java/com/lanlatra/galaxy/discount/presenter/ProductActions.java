/*
 * Adds loading a product by tag and id to the PaymentMarker contract.
 */
package com.lanlatra.galaxy.discount.presenter;

import com.lanlatra.galaxy.discount.base.PaymentMarker;

/**
 * 渠道详情业务接口定义.
 *
 */
public interface ProductActions extends PaymentMarker {

  void loadProduct(String tag, String id);
}
