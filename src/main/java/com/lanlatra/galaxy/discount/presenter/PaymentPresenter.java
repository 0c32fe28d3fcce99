/*
 * Drives a checkout screen for a ShopView and implements ProductView so the view layer can call in
 * with its events. Receiver name, phone and address are cached in fields from the pre_order_*
 * preferences that AddressFormPresenter writes, with the login name and mobile as fallbacks.
 * showProduct and showCount enable pay only when those fields are complete. showSku and showDetail
 * send the cached fields to PayManager along with a skuId and a deadline, so showLoading or
 * showProduct must run first to fill them. setRefreshing queries a WeChat pay result by a stored
 * checkout id, and loadSkuDetail reads the sku and amount behind a QR code.
 */
package com.lanlatra.galaxy.discount.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.discount.base.LoginRedirector;
import com.lanlatra.galaxy.discount.core.callback.Callbacks.Callback;
import com.lanlatra.galaxy.discount.pay.PayManager;
import com.lanlatra.galaxy.discount.view.ShopView;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentPresenter extends LoginRedirector implements ProductView {
    private ShopView view;
    private PayManager repository;
    /**
     * These stay null until showLoading or showProduct reads them; showSku and showDetail send
     * whatever the fields hold at that moment.
     */
    private String userName = null, userPhone = null, userAddress = null;
    /**
     * orderTimestamp is the deadline sent with orders. skuId is replaced by showProduct, showSku,
     * showDetail and setField.
     */
    private long orderTimestamp, skuId;
    private int targetType;
    private Context context;

    public PaymentPresenter(Context context, ShopView view) {
        this.view = view;
        this.repository = new PayManager(context);
        this.context = context;
    }

    @Override
    public void showLoading() {
        // Here the login name and mobile serve only as display fallbacks. The fields keep the
        // stored pre_order values, which may stay null.
        String userName2 = PreferenceHelper.getInstance().getString2("key_user_name", null);
        String userPhone2 = PreferenceHelper.getInstance().getString2("key_user_mobile", null);
        {
            userName = PreferenceHelper.getInstance().getString2("pre_order_user_name", null);
            userPhone = PreferenceHelper.getInstance().getString2("pre_order_phone_num", null);
            userAddress = PreferenceHelper.getInstance().getString2("pre_order_detail_adress", null);

            LogUtil.error("yi", "initServiceInfo >> userName : " + userName
                    + " ; userPhone : " + userPhone
                    + " ; userAddress : " + userAddress
                    + " ; loginUserName : " + userName2
                    + " ; loginUserMobile : " + userPhone2);
        }

        view.showAddress(!TextUtils.isEmpty(userName) ? userName : userName2,
                !TextUtils.isEmpty(userPhone) ? userPhone : userPhone2, userAddress);

        // The WeChat notice comes after the fields are filled, so the form is populated either way.
        if (!repository.isWxPaySupported()) {
            view.showWxNotSupported();
        }
    }

    @Override
    public void showProduct(long skuId) {
        this.skuId = skuId;

        userName = PreferenceHelper.getInstance().getString2("pre_order_user_name", null);
        userPhone = PreferenceHelper.getInstance().getString2("pre_order_phone_num", null);
        userAddress = PreferenceHelper.getInstance().getString2("pre_order_detail_adress", null);

        // Unlike showLoading, this writes the fallbacks into the fields, so later payment calls
        // send them. A login name that is a phone number is masked with maskPhone first.
        if (TextUtils.isEmpty(userName)) {
            String loginName = PreferenceHelper.getInstance().getString2("key_user_name", "");
            if (!TextUtils.isEmpty(loginName)) {
                userName = StringUtils.isPhoneNumber(loginName) ? StringUtils.maskPhone(loginName) : loginName;
            }
        }

        if (TextUtils.isEmpty(userPhone)) {
            String loginMobile = PreferenceHelper.getInstance().getString2("key_user_mobile", "");
            if (StringUtils.isPhoneNumber(loginMobile)) {
                userPhone = loginMobile;
            }
        }

        view.showAddress(userName, userPhone, userAddress);
        // Pay is enabled only with a name, a valid phone, an address and a positive skuId.
        // Otherwise the button is left as it was.
        if (!TextUtils.isEmpty(userName)
                && StringUtils.isPhoneNumber(userPhone)
                && !TextUtils.isEmpty(userAddress)) {
            LogUtil.error("yi", "communityId----->" + this.skuId);
            // A skuId of 0 or less leaves the button untouched even when the form is complete. 0
            // is also the field's value before any skuId is set.
            if (this.skuId > 0) {
                view.resetPayButton(true, context.getResources().getString(R.string.sure_pay));
            }
        }
    }

    @Override
    public void showCount(String comeTime, long receiveTime) {
        // The receiveTime is stored in orderTimestamp, and showSku and showDetail overwrite it.
        this.orderTimestamp = receiveTime;
        view.showComeTime(comeTime);
        // Unlike showProduct, skuId is not checked before enabling pay.
        if (!TextUtils.isEmpty(userName) && StringUtils.isPhoneNumber(userPhone)
                && !TextUtils.isEmpty(userAddress)) {
            view.resetPayButton(true, context.getResources().getString(R.string.sure_pay));
        }
    }

    @Override
    public void showSku(long skuId, String remark, String groupStyle) {
        this.skuId = skuId;
        // Pay is disabled before the request. onError enables it again only when redirectToLogin
        // handled the error.
        view.resetPayButton(false, context.getResources().getString(R.string.sure_pay));
        // The deadline is now plus 30 days: 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms. The 30L
        // makes this long arithmetic, because the product exceeds the int maximum of
        // 2,147,483,647.
        orderTimestamp = System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000;

        repository.payByWeixinLegacy(skuId, userName, userPhone, userAddress, orderTimestamp, remark, groupStyle, new Callback<String>() {
            @Override
            public void onFinish() {
                view.onRequestFinish();
            }

            @Override
            public void onSuccess(String platformNo) {

            }

            @Override
            public void onError(int code, String message) {
                view.hideLoading();
                if (!redirectToLogin(context, code)) {
                    view.showErrorMessage(message);
                } else {
                    view.resetPayButton(true, context.getResources().getString(R.string.sure_pay));
                }
            }
        });
    }

    @Override
    public void showDetail(long skuId, String remark, long prepayPrice, String orderItemName, String qrCodeId, String groupStyle, boolean balance) {
        this.skuId = skuId;
        // The button is disabled only for balance payments; otherwise it keeps its current state
        // during the request.
        if (balance) {
            view.resetPayButton(false, context.getResources().getString(R.string.sure_pay));
        }
        orderTimestamp = System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000;
        repository.createOrderLegacy(skuId, userName, userPhone, userAddress, orderTimestamp, remark, prepayPrice, orderItemName, qrCodeId, groupStyle, new Callback<String>() {
            @Override
            public void onFinish() {
                view.onRequestFinish();
            }

            @Override
            public void onSuccess(String platformNo) {
                // The platform number returned for the new order is handed to the view unchanged.
                view.showOrderInfo(platformNo);
            }

            @Override
            public void onError(int code, String message) {
                view.hideLoading();
                if (!redirectToLogin(context, code)) {
                    view.showErrorMessage(message);
                } else {
                    view.resetPayButton(true, context.getResources().getString(R.string.action_sure_pay));
                }
            }
        });
    }

    @Override
    public void setRefreshing(boolean refresh) {
        if (refresh) {
            // Reads the last checkout id stored under pre_checkout_id. When it is empty, nothing
            // is queried and the view gets no call.
            String lastSpec = PreferenceHelper.getInstance().getString2("pre_checkout_id", "");
            if (!TextUtils.isEmpty(lastSpec)) {
                repository.queryWeixinPayResult(lastSpec);
            }
        } else {
            // A refresh of false has the same effect as hideLoading: it stops loading and enables
            // pay with the sure_pay label.
            view.hideLoading();
            view.resetPayButton(true, context.getResources().getString(R.string.sure_pay));
        }
    }

    @Override
    public void hideLoading() {
        view.hideLoading();
        view.resetPayButton(true, context.getResources().getString(R.string.sure_pay));
    }

    @Override
    public void showError() {
        view.finishWithResult(true);
    }

    /**
     * Key 0 sets targetType and needs an Integer. Key 1 sets skuId and needs a Long. Other
     * keys are ignored. A null or differently boxed value throws.
     */
    public void setField(int key, Object value) {
        switch (key) {
            case 0: {
                targetType = (Integer) value;
                break;
            }
            case 1: {
                skuId = (Long) value;
                break;
            }
        }
    }

    public void loadSkuDetail(String qrCodeId) {
        repository.fetchQrCodeInfo(qrCodeId, new Callback<String>() {
            @Override
            public void onFinish() {
                view.onRequestFinish();
            }

            @Override
            public void onSuccess(String orderNo) {
                // The success string is parsed as JSON. An empty string is ignored, and a parse
                // failure is only logged, so in either case the view gets no update.
                if (!TextUtils.isEmpty(orderNo)) {
                    try {
                        JSONObject obj = new JSONObject(orderNo);
                        if (obj != null) {
                            // optLong and optInt return 0 for missing keys, so a response without
                            // skuId yields the code "0", and a missing payAmount yields 0.
                            String code = String.valueOf(obj.optLong("skuId"));
                            int payType = obj.optInt("payType");
                            long payMount = obj.optLong("payAmount");

                            // payType 1 and 2 each map to a fixed label; any other value,
                            // including a missing key, gives an empty name.
                            String name = payType == 1 ? "预约款" : (
                                    payType == 2 ? "全款" : ""
                            );
                            view.onOrderUpdate(code, name, payMount);
                        }
                    } catch (JSONException e) {
                        LogUtil.error("yi", "", e);
                    }
                }
            }

            @Override
            public void onError(int error, String message) {
                if (!redirectToLogin(context, error)) {
                    view.showErrorMessage(message);
                }
            }
        });
    }
}
