/*
 * Lets the user enter a phone number and confirm it with the header's right text view. Empty or
 * badly formatted input shows a toast and shakes the field. Valid input is trimmed, saved in
 * preferences under key_weixin_phoneNum and returned to the caller under the same key with result
 * code 18, and the activity then finishes.
 */
package com.lanlatra.galaxy.picture.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.activity.BaseActivity;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.lib.log.ToastUtil;

/**
 * is responsible for setting the phone number
 *
 */
public class SetPhoneActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneNumberEditText;
    private Animation shakeAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_phone);
        this.shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        // The left text is empty. The right header view carries the finish action, so it is made
        // visible and wired to onClick.
        this.initHeaderLayout("", getString(R.string.set_phone_num), getString(R.string.finish));
        this.mHeadRightView.setVisibility(View.VISIBLE);
        this.mHeadRightView.setOnClickListener(this);
        this.phoneNumberEditText = (EditText)this.findViewById(R.id.edit_act_setphone_editor);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_right_textview:
                String phoneStr;
                // Trimmed first, so input of only spaces counts as empty.
                phoneStr = phoneNumberEditText.getText().toString().trim();
                // determine whether the value is empty
                if (TextUtils.isEmpty(phoneStr)) {
                    ToastUtil.showToast(this, "手机号码不能为空");
                    // The shake marks the field that failed, and return keeps the screen open for
                    // another try.
                    phoneNumberEditText.startAnimation(shakeAnimation);
                    return;
                }
                // check the format of the phone number
                if (!ToastUtil.isPhoneNumber(phoneStr)) {
                    ToastUtil.showToast(this, "你输入的手机号格式不正确，请重新填写");
                    phoneNumberEditText.startAnimation(shakeAnimation);
                    return;
                }
                // save the phone number
                PreferenceHelper.getInstance().putValue("key_weixin_phoneNum", phoneStr);
                // Reuses the launching intent as the result data, so any extras the caller sent
                // come back along with the number. The caller receives code 18 as the result code.
                Intent intent = this.getIntent();
                intent.putExtra("key_weixin_phoneNum", phoneStr);
                this.setResult(18, intent);
                this.finish();
                break;
        }
    }
}
