/*
 * Lets the user cancel an order by choosing one of five reasons and confirming in a dialog. Each
 * of the first four radio buttons copies its own label into the shared reason field and locks it,
 * while the fifth unlocks the field for free text. The title bar's right button checks the choice,
 * picks the dialog message and opens showCancelDialog. That dialog's confirm button passes the
 * field's text and the order id to OrderDetailPresenter.setRemark. The presenter reports back
 * through onCancelResult, which shows a toast and closes the screen whether or not the cancel
 * worked.
 */
package com.lanlatra.galaxy.discount.view;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.discount.model.DiscountDetail;
import com.lanlatra.galaxy.discount.presenter.OrderDetailPresenter;
import com.lanlatra.lib.api.base.BaseActivity;
import com.lanlatra.lib.log.DialogUtil;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.ToastUtil;

public class OrderCancelActivity extends BaseActivity implements View.OnClickListener,ProductView {

    private RadioGroup mReasonRg;
    private RadioButton mFirstRadioButton;
    private RadioButton mSecondRadioButton;
    private RadioButton mThirdRadioButton;
    private RadioButton mFourthRadioButton;
    private RadioButton mFifthRadioButton;
    /**
     * Holds the reason sent on confirm: a copied button label for reasons one to four, typed text
     * for the fifth.
     */
    private EditText mOtherEt;

    /**
     * Created in onCreate with this activity as the context and as the ProductView it reports to.
     */
    private OrderDetailPresenter presenter;
    /**
     * Taken from the order_id extra, -1 when absent, and passed unchanged to setRemark.
     */
    private long orderId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new OrderDetailPresenter(this,this);
        orderId = getIntent().getLongExtra("order_id",-1);
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.activity_order_cancel,null);
        initViews(view);
        return view;
    }

    @Override
    protected void handleMessage(int what, Object payload) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.lib_api_right:
                // order only chooses the dialog message and is not sent to the presenter, which
                // gets the reason text instead.
                int order = -1;
                String message ="";
                switch (mReasonRg.getCheckedRadioButtonId()){
                    case R.id.order_cancel_reason_first:
                        order = 1;
                        LogUtil.error("yi","onCheckedChanged 1 first ");
                        break;
                    case R.id.order_cancel_reason_second:
                        order = 2;
                        LogUtil.error("yi","onCheckedChanged 2 second ");
                        break;
                    case R.id.order_cancel_reason_third:
                        order = 3;
                        LogUtil.error("yi","onCheckedChanged 3 third ");
                        break;
                    case R.id.order_cancel_reason_fourth:
                        order = 4;
                        LogUtil.error("yi","onCheckedChanged 4 fourth ");
                        break;
                    case R.id.order_cancel_reason_fifth:
                        order = 5;
                        LogUtil.error("yi","onCheckedChanged 5 fifth ");
                        // Only the free-text reason needs this check, since the other buttons fill
                        // the field with their label when checked.
                        if(TextUtils.isEmpty(mOtherEt.getText().toString())){
                            ToastUtil.show(this,"请输入取消订单的原因");
                            return;
                        }
                        break;
                    // With no button checked, getCheckedRadioButtonId returns -1, so the user is
                    // told to pick a reason and nothing else happens.
                    default:
                        ToastUtil.show(this,"请选择取消订单的原因");
                        return;
                }
                // Reason one gets a warning about giving up platform protection for an offline
                // deal, and every other reason gets a plain confirmation. For example, checking
                // the third button sets order to 3 and shows the plain prompt.
                if(order == 1){
                    message = "如因与商家沟通选择线下交易，安居家园则不能为再为您提供第三方平台保障，仍确认取消该订单？";
                }else{
                    message = "确认要取消订单吗？";
                }
                showCancelDialog(message);
                break;
        }
    }

    private void initViews(View v){
        getRightView().setText("确认");
        getTitleView().setText("取消订单");
        // The right title view, labelled for confirming, is the only view routed to onClick.
        getRightView().setOnClickListener(this);
        setBackVisibility(View.VISIBLE);
        mReasonRg = (RadioGroup) v.findViewById(R.id.order_cancel_reason_rg);
        mFirstRadioButton = (RadioButton) v.findViewById(R.id.order_cancel_reason_first);
        mSecondRadioButton = (RadioButton) v.findViewById(R.id.order_cancel_reason_second);
        mThirdRadioButton = (RadioButton) v.findViewById(R.id.order_cancel_reason_third);
        mFourthRadioButton = (RadioButton) v.findViewById(R.id.order_cancel_reason_fourth);
        mFifthRadioButton = (RadioButton) v.findViewById(R.id.order_cancel_reason_fifth);
        mOtherEt = (EditText) v.findViewById(R.id.order_cancel_reason_other);

        // Each of the first four listeners acts only when its button becomes checked. It disables
        // the field and overwrites it with the button's text, so anything typed for the fifth
        // reason is replaced.
        mFirstRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                LogUtil.error("yi","onCheckedChanged checked "+b);
                if(b){
                    mOtherEt.setEnabled(false);
                    mOtherEt.setText(compoundButton.getText());
                }
            }
        });
        mSecondRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                LogUtil.error("yi","onCheckedChanged checked "+b);
                if(b){
                    mOtherEt.setEnabled(false);
                    mOtherEt.setText(compoundButton.getText());
                }
            }
        });
        mThirdRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                LogUtil.error("yi","onCheckedChanged mThirdRadioButton checked "+b);
                if(b){
                    mOtherEt.setEnabled(false);
                    mOtherEt.setText(compoundButton.getText());
                }
            }
        });
        mFourthRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                LogUtil.error("yi","onCheckedChanged mFourthRadioButton checked "+b);
                if(b){
                    mOtherEt.setEnabled(false);
                    mOtherEt.setText(compoundButton.getText());
                }
            }
        });
        mFifthRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                LogUtil.error("yi","onCheckedChanged mFifthRadioButton checked "+b);
                // When checked, this clears the field, sets a hint asking for at most 100
                // characters, enables the field and focuses it. Losing the check only disables it,
                // and the next button's listener overwrites the text.
                if(b){
                    LogUtil.error("yi","change edit text state");
                    mOtherEt.setHint("请输入取消订单的原因，不超过100个字");
                    mOtherEt.setText("");
                    mOtherEt.setEnabled(true);
                    mOtherEt.requestFocus();
                }else{
                    mOtherEt.setEnabled(false);
                }
            }
        });
    }

    private void showCancelDialog(String message) {
        LogUtil.error("yi","showCancelDialog message "+message);
        // The dialog comes from DialogUtil with a shared confirm layout and style; its title,
        // message view and buttons are looked up by id in that layout.
        final Dialog dialog = DialogUtil.showDialogWithStyle(this, R.layout.dialog_feed_detail_activiyt_sign_confirm, R.style.selectorDialog);
        ((TextView)dialog.findViewById(R.id.dialog_title)).setText("订单取消原因");
        final TextView msgView = ((TextView) dialog.findViewById(R.id.dialog_msg));
        // The message is set to 16sp normal-weight text, overriding the layout's styling.
        msgView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        Typeface typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
        msgView.setTypeface(typeface);
        msgView.setText(message);
        // multi-line messages are left aligned, single lines centered
        msgView.post(new Runnable() {
            @Override
            public void run() {
                // The line count is only known after layout, so the check runs in a posted
                // runnable; before layout, getLineCount returns 0.
                if (msgView.getLineCount() > 1) {
                    msgView.setGravity(Gravity.LEFT );
                } else {
                    msgView.setGravity(Gravity.CENTER );
                }
            }
        });
        dialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The remark is read when confirm is tapped, not when the dialog opens.
                String mRemarkMsg = mOtherEt.getText().toString();
                // The result arrives later through onCancelResult; the dialog is dismissed at once
                // without waiting for it.
                presenter.setRemark(orderId,mRemarkMsg);
                dialog.dismiss();
            }
        });

    }

    @Override
    public void showOrderDetail(DiscountDetail discountDetail2) {

    }

    @Override
    public void onCancelResult(boolean isSucceed) {
        // Both results finish the activity, so a failed cancel sends the user back instead of
        // leaving the form open.
        if(isSucceed){
            ToastUtil.show(this,"订单已经成功取消，待客服处理");
        }else{
            ToastUtil.show(this,"订单取消失败，请稍后重试");
        }
        finish();
    }

    @Override
    public void onNetworkUnavailable() {

    }

    @Override
    public void showMessage(String message) {

    }

    @Override
    public void setGoldenEggVisibility(int code) {

    }

    @Override
    public void showLoading() {
        // Showing and hiding the loading indicator is left to BaseActivity.
        super.showLoading();
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void hideEmpty() {

    }

    @Override
    public void showNoNet() {

    }

    @Override
    public void hideNoNet() {

    }

    @Override
    public void onTurnResult(boolean isComplete) {

    }
}
