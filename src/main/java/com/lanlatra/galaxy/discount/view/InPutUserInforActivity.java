/*
 * Collects a name, phone number and detailed address for a booking and hands them back to the
 * screen that opened it. onCreate prefills name and phone from PreferenceHelper, showing a name
 * that is itself a phone number in masked form, and attaches text watchers that pass every edit to
 * AddressFormPresenter. restoreForm runs last, after the watchers exist, so text placed by
 * fillForm also reaches the presenter. The submit button calls saveForm; on success onSaveResult
 * puts the three values into the launching Intent and finishes with result code 21, and
 * setSubmitClickable and showPhoneFormatError switch the button's state and shake the phone field.
 */
package com.lanlatra.galaxy.discount.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.activity.BaseActivity;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.galaxy.discount.presenter.AddressFormPresenter;
import com.lanlatra.lib.log.LogUtil;

/**
 * 填写预约用户信息：姓名、手机号和详细地址
 */
public class InPutUserInforActivity extends BaseActivity implements View.OnClickListener, OrderActionView {

    private Button submitButton;

    // 进度
    private ViewStub loadingStub;
    private View loadingView;

    // 无网络显示
    private ViewStub noNetStub;
    private View noNetView;

    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText addressEdit;

    /**
     * Loaded once in onCreate and replayed on each phone format error.
     */
    private Animation shakeAnimation;

    private AddressFormPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_user_info);
        // Must exist before the prefill below, which reports the name and phone to it right away.
        presenter = new AddressFormPresenter(this);
        //标题栏
        initHeaderLayout("", getString(R.string.input_info), "");
        //提交按钮
        submitButton = (Button) findViewById(R.id.btn_act_input_user_info_sure);
        submitButton.setOnClickListener(this);
        //加载抖动动画
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);

        // 底部加载布局
        loadingStub = (ViewStub) findViewById(R.id.loading_stub);
        noNetStub = (ViewStub) findViewById(R.id.no_net_stub);

        // 存入名字
        nameEdit = (EditText) findViewById(R.id.edit_act_input_user_name);
        // Missing preference yields an empty string, which skips the prefill.
        String userName = PreferenceHelper.getInstance().getString2("key_user_name", "");
        if (!TextUtils.isEmpty(userName)) {
            String displayName;
            //判断是否为手机号
            if (ToastUtil.isPhoneNumber(userName)) {
                // The masked form is what the field shows and what the presenter receives, not the
                // stored value.
                displayName = ToastUtil.maskPhoneNumber(userName);
            } else {
                displayName = userName;
            }
            //设置界面展示名字
            nameEdit.setText(displayName);
            nameEdit.setSelection(displayName.length());
            // The watcher is attached only after this, so setText above does not notify the
            // presenter; this call reports the prefilled name explicitly.
            presenter.onUserNameChanged(displayName);
        }

        nameEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                presenter.onUserNameChanged(s.toString());
                // At 10 or more characters a toast appears on every further change; the input
                // itself is not cut.
                if (s.length() >= 10) {
                    ToastUtil.showToast(InPutUserInforActivity.this, getString(R.string.no_more_than_ten_word));
                }
            }
        });

        // 存入手机号
        phoneEdit = (EditText) findViewById(R.id.edit_act_input_user_phone_num);
        String userMobile = PreferenceHelper.getInstance().getString2("key_user_mobile", "");
        LogUtil.error("yi", "InPutUserInforActivity >> mobile : " + userMobile + " ; userName : " + userName);
        if (!TextUtils.isEmpty(userMobile)) {
            //设置手机号到界面
            phoneEdit.setText(userMobile);
            phoneEdit.setSelection(userMobile.length());
            // Reported by hand for the same reason as the name: the phone watcher is added
            // afterwards.
            presenter.onMobileChanged(userMobile);
        }

        phoneEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including clearing the field, is passed on as the full current text.
                presenter.onMobileChanged(s.toString());
            }
        });

        // 保存详细的地址
        addressEdit = (EditText) findViewById(R.id.edit_act_input_detail_adress);
        addressEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                presenter.onAddressChanged(s.toString());
            }
        });

        // Called after all three watchers are attached, so fields it fills are reported to the
        // presenter through them.
        presenter.restoreForm();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_act_input_user_info_sure:
                // Validation and saving are left to the presenter, which answers through
                // onSaveResult or showPhoneFormatError.
                presenter.saveForm();
                break;
            default:
                break;
        }
    }

    /**
     * No-op, as is loadMore: this form has no list to refresh or page through.
     */
    @Override
    public void refreshView() {
    }

    @Override
    public void loadMore() {
    }

    @Override
    public void showLoading() {
        //展示加载界面
        if (loadingStub != null && loadingView == null) {
            // The stub can be inflated only once, so the result is cached.
            loadingView = loadingStub.inflate();
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        //隐藏加载界面
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showNoNetView() {
        //断网时显示
        if (noNetStub != null && noNetView == null) {
            // Inflated on first use; later calls only make the cached view visible.
            noNetView = noNetStub.inflate();
        }

        noNetView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideNoNetView() {
        if (noNetView != null && noNetView.getVisibility() == View.VISIBLE) {
            noNetView.setVisibility(View.GONE);
        }
    }


    /**
     * No-op; pull-to-refresh does not apply to this form.
     */
    @Override
    public void pullDownRefresh() {
    }

    @Override
    public String getUserName() {
        // Reads the current field text, which may be the masked form of a phone-number name.
        return nameEdit.getText().toString();
    }

    @Override
    public String getPhoneNumber() {
        return phoneEdit.getText().toString();
    }

    @Override
    public String getDetailAddress() {
        return addressEdit.getText().toString();
    }

    @Override
    public void onSaveResult(boolean success, String userName, String phoneNum, String detailAdress) {
        if (success) {
            ToastUtil.showToast(InPutUserInforActivity.this, "保存成功");
            // The launching Intent is reused as result data, so its original extras travel back
            // together with the three new ones.
            Intent intent = getIntent();
            intent.putExtra("pre_order_user_name", userName);
            intent.putExtra("pre_order_phone_num", phoneNum);
            intent.putExtra("pre_order_detail_adress", detailAdress);
            // The caller has to check for result code 21 to read the saved values.
            setResult(21, intent);
            finish();
        } else {
            ToastUtil.showToast(InPutUserInforActivity.this, "保存失败");
        }

    }


    @Override
    public void showPhoneFormatError() {
        ToastUtil.showToast(InPutUserInforActivity.this, "你输入的手机号格式不正确，请重新填写");
        phoneEdit.startAnimation(shakeAnimation);
    }

    @Override
    public void fillForm(String name, String phone, String address) {
        // Empty values are skipped, so a field that was already prefilled is not wiped.
        if (!TextUtils.isEmpty(name)) {
            nameEdit.setText(name);
            nameEdit.setSelection(name.length());
        }

        if (!TextUtils.isEmpty(phone)) {
            phoneEdit.setText(phone);
            phoneEdit.setSelection(phone.length());
        }

        if (!TextUtils.isEmpty(address)) {
            addressEdit.setText(address);
            addressEdit.setSelection(address.length());
        }
    }

    @Override
    public void setSubmitClickable(boolean canBeClickable) {
        LogUtil.error("TAG", "ISClickAble"+canBeClickable);
        if (canBeClickable) {
            // Acts only on a real change of state, so the background is not reset on every call; a
            // non-clickable button stays visible but no longer fires onClick.
            if (!submitButton.isClickable()) {
                LogUtil.error("TAG", "可点击状态");
                submitButton.setClickable(true);
                submitButton.setBackgroundResource(R.drawable.order_btn_clickable);
            }
        } else {
            if (submitButton.isClickable()) {
                LogUtil.error("TAG", "不可点击状态");
                submitButton.setClickable(false);
                submitButton.setBackgroundResource(R.drawable.order_btn_unclickable);
            }
        }
    }

    /**
     * No-op; resetting the form needs no view change here.
     */
    @Override
    public void onFormReset() {
    }
}
