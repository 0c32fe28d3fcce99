/*
 * Implements ResultListener by owning a PayManager, which is built once from the Context in the
 * constructor and reused for every result.
 */
package com.lanlatra.galaxy.discount.presenter;

import android.content.Context;

import com.lanlatra.galaxy.discount.pay.PayManager;

/**
 * Passes each result string straight to PayManager.queryPosPayResult.
 */
public class CheckoutRemoteSource implements ResultListener {
    private PayManager repository;

    public CheckoutRemoteSource(Context context) {
        this.repository = new PayManager(context);
    }

    @Override
    public void onResult(String result) {
        repository.queryPosPayResult(result);
    }
}
