/*
 * Validates and stores a delivery form for an OrderActionView. Each on*Changed method sets a
 * non-empty flag and then recomputes whether submit is clickable, so the button is enabled only
 * after name, phone and address have all been reported non-empty. saveForm reads the current
 * values from the view and writes them under the pre_order_* preference keys, which
 * PaymentPresenter also reads. It then either reports a phone format error or passes the values
 * back through onSaveResult. restoreForm fills the form from those keys and falls back to login
 * details.
 */
package com.lanlatra.galaxy.discount.presenter;

import android.text.TextUtils;

import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.discount.view.OrderActionView;
import com.lanlatra.lib.log.StringUtils;

public class AddressFormPresenter {
    private OrderActionView view;
    /**
     * All three flags start false, so submit stays disabled until every field has reported a
     * non-empty value at least once.
     */
    private boolean nameValid = false, phoneValid = false, addressValid = false;
    String receiverName, receiverPhone, receiverAddress;

    public AddressFormPresenter(OrderActionView v) {
        this.view = v;
    }

    public void onUserNameChanged(String value) {
        if (TextUtils.isEmpty(value)) {
            nameValid = false;
        } else {
            nameValid = true;
        }
        updateSubmitState();
    }

    public void onMobileChanged(String value) {
        if (TextUtils.isEmpty(value)) {
            phoneValid = false;
        } else {
            phoneValid = true;
        }
        updateSubmitState();
    }

    public void onAddressChanged(String value) {
        if (TextUtils.isEmpty(value)) {
            addressValid = false;
        } else {
            addressValid = true;
        }
        updateSubmitState();
    }

    /**
     * Both branches push a state to the view, so the clickable value always matches the latest
     * flags.
     */
    public void updateSubmitState() {
        if (addressValid && nameValid && phoneValid) {
            view.setSubmitClickable(true);
        } else {
            view.setSubmitClickable(false);
        }
    }

    public void saveForm() {
        receiverName = view.getUserName();
        receiverPhone = view.getPhoneNumber();
        receiverAddress = view.getDetailAddress();

        // The values are stored before the phone check, so a badly formatted phone is still saved
        // and comes back in restoreForm.
        PreferenceHelper.getInstance().putValue("pre_order_user_name", receiverName);
        PreferenceHelper.getInstance().putValue("pre_order_phone_num", receiverPhone);
        PreferenceHelper.getInstance().putValue("pre_order_detail_adress", receiverAddress);

        if (!StringUtils.isPhoneNumber(receiverPhone)) {
            view.showPhoneFormatError();
        } else {
            view.onSaveResult(true, receiverName, receiverPhone, receiverAddress);
        }
    }

    public void restoreForm() {
        String userName = PreferenceHelper.getInstance().getString2("pre_order_user_name", null);
        String phone = PreferenceHelper.getInstance().getString2("pre_order_phone_num", null);
        String address = PreferenceHelper.getInstance().getString2("pre_order_detail_adress", null);

        // A saved name wins. Otherwise the login name is used, passed through maskPhone first when
        // it is a phone number. The address has no fallback and can reach fillForm as null.
        if (TextUtils.isEmpty(userName)) {
            String loginName = PreferenceHelper.getInstance().getString2("key_user_name", "");
            if (!TextUtils.isEmpty(loginName)) {
                userName = StringUtils.isPhoneNumber(loginName) ? StringUtils.maskPhone(loginName) : loginName;
            }
        }

        if (TextUtils.isEmpty(phone)) {
            String loginMobile = PreferenceHelper.getInstance().getString2("key_user_mobile", "");
            // The login mobile is used only when it passes isPhoneNumber; otherwise phone stays
            // null or empty.
            if (StringUtils.isPhoneNumber(loginMobile)) {
                phone = loginMobile;
            }
        }

        view.fillForm(userName, phone, address);
    }
}
