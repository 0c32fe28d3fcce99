/*
 * Declares one call that delivers a PayRepository.OrderList through its callback.
 */
package com.lanlatra.galaxy.discount.pay;

import com.lanlatra.galaxy.discount.core.callback.Callbacks;

public interface ConfigApi {
    void fetchConfig(Callbacks.Callback<PayRepository.OrderList> callback);
}
