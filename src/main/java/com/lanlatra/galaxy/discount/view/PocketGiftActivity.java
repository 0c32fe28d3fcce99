/*
 * Runs a code-verified payment screen: the launching intent supplies the amount, checkout id,
 * source ("counter" or "scan") and whether the coupon box is shown. The fetch-code button sends
 * request 2068 and starts a one-second countdown on a handler, which keeps the button disabled.
 * The pay button sends the typed code as request 2069, and handleResult finishes the screen with
 * RESULT_OK when that request succeeds. The checkout id and source travel as view tags on both
 * buttons rather than as fields, so onClick reads them back from whichever view was clicked.
 */
package com.lanlatra.galaxy.discount.view;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlatra.galaxy.R;
import com.lanlatra.lib.api.base.BaseActivity;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.StringUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class PocketGiftActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Message id used only by CountdownHandler, both for posting the tick and for removing pending
     * ticks when the countdown ends.
     */
    private static final int MSG_WHAT_COUNT_DOWN = 128;

    private View couponContainer;
    private TextView couponConfirm, giftContent, fetchCodeButton, skuPriceValue, integralValue;
    private TextView couponValue, payDisplay, payConfirm;
    private View couponLayout, integralLayout;
    private EditText giftCodeInput, couponContentInput;
    /**
     * Seconds left before the fetch-code button is re-enabled; decremented before display, so the
     * first tick shows "59s", and after a reset to 59 the next run starts at "58s".
     */
    private int countdown = 60;

    /**
     * Holds the activity only weakly, so pending delayed ticks do not keep a finished activity in
     * memory.
     */
    private CountdownHandler handler;

    @Override
    protected View createContentView(LayoutInflater inflater) {
        // Created before any click listener is attached, so onClick can always post to it.
        handler = new CountdownHandler(this);
        View view = inflater.inflate(R.layout.pocket_gift_layout, null);
        getTitleView().setText("兜礼支付");
        String from = getIntent().getStringExtra("from");
        String checkoutId = getIntent().getStringExtra("checkout_id");
        String orderId = getIntent().getStringExtra("order_id");
        long realPay = getIntent().getLongExtra("real_pay",0);
        couponContainer = view.findViewById(R.id.pocket_coupon_container);
        couponContentInput = (EditText) view.findViewById(R.id.pocket_gift_coupon_content);
        couponConfirm = (TextView) view.findViewById(R.id.pocket_coupon_confirm);
        couponConfirm.setOnClickListener(this);
        giftContent = (TextView) view.findViewById(R.id.pocket_gift_content);
        giftCodeInput = (EditText) view.findViewById(R.id.pocket_gift_code_content);
        fetchCodeButton = (TextView) view.findViewById(R.id.pocket_gift_fetch_code);
        fetchCodeButton.setOnClickListener(this);
        // Tags are set on the view rather than kept in fields; onClick reads them back from the
        // clicked view.
        fetchCodeButton.setTag(R.id.tag_pocket_checkout_id, checkoutId);
        fetchCodeButton.setTag(R.id.tag_pocket_from, from);
        skuPriceValue = (TextView) view.findViewById(R.id.pocket_sku_price_value);
        integralValue = (TextView) view.findViewById(R.id.pocket_integral_value);
        couponValue = (TextView) view.findViewById(R.id.pocket_coupon_value);
        couponLayout = view.findViewById(R.id.pocket_item_coupon_layout);
        integralLayout = view.findViewById(R.id.pocket_item_integral_layout);
        payConfirm = (TextView) view.findViewById(R.id.pocket_pay_confirm);
        payConfirm.setTag(R.id.tag_pocket_checkout_id, checkoutId);
        payConfirm.setTag(R.id.tag_pocket_from, from);
        payConfirm.setOnClickListener(this);
        payDisplay = (TextView) view.findViewById(R.id.pocket_pay_display);
        // The intent default of 0 means a missing "real_pay" extra is formatted as a zero price
        // instead of failing.
        String realPayDesc = StringUtils.formatPrice(realPay);
        String supportFlag = getIntent().getStringExtra("support_coupon");
        // Only the exact string "1" reveals the coupon container; a missing or other value leaves
        // the layout's own visibility in place.
        if(TextUtils.equals(supportFlag,"1")) {
            couponContainer.setVisibility(View.VISIBLE);
        }
        // The same amount fills four views: the pay summary, the item price, the integral line and
        // the gift text.
        payDisplay.setText(StringUtils.formatPriceSpan(this, realPay, 40f, R.string.pocket_pay_display));
        skuPriceValue.setText(StringUtils.getPriceSpan(this, realPay, 40f));
        integralValue.setText(StringUtils.formatPriceSpan(this, realPay, 40f, R.string.lib_integal_txt_flag));
        giftContent.setText(realPayDesc);
        return view;
    }

    /**
     * Sends request code 2068 with only the checkout id, with no progress dialog, so the result is
     * not awaited on screen.
     */
    private void fetchCounterCode(String checkoutId) {
        ParamsResult result = new ParamsResult();
        result.code = 2068;
        HashMap<String,String> params = new HashMap<>();
        params.put("checkoutId",checkoutId);
        result.params = params;
        sendRequest(result);
    }

    /**
     * Shows a progress dialog that is dismissed only in handleResult for code 2069.
     */
    private void submitCounterCode(String checkoutId, String code) {
        showProgressDialog();
        ParamsResult result = new ParamsResult();
        result.code = 2069;
        HashMap<String,String> params = new HashMap<>();
        params.put("checkoutId",checkoutId);
        params.put("identify",code);
        result.params = params;
        sendRequest(result);
    }

    /**
     * Sends the same request code and parameters as fetchCounterCode.
     */
    private void fetchScanCode(String checkoutId) {
        ParamsResult result = new ParamsResult();
        result.code = 2068;
        HashMap<String,String> params = new HashMap<>();
        params.put("checkoutId",checkoutId);
        result.params = params;
        sendRequest(result);
    }

    /**
     * Sends the same request code and parameters as submitCounterCode, including the progress
     * dialog.
     */
    private void submitScanCode(String checkoutId, String code) {
        showProgressDialog();
        ParamsResult result = new ParamsResult();
        result.code = 2069;
        HashMap<String,String> params = new HashMap<>();
        params.put("checkoutId",checkoutId);
        params.put("identify",code);
        result.params = params;
        sendRequest(result);
    }

    /**
     * Only code 2069 is handled; a reply to 2068 reaches this method but causes no change on
     * screen.
     */
    @Override
    protected void handleResult(int code, Object result) {
        switch(code) {
            case 2069:
                dismissProgressDialog();
                setResult(RESULT_OK);
                // The source is read from the pay button's tag, set in createContentView, so the
                // thank-you toast appears only for the "scan" flow.
                if(TextUtils.equals("scan",(String) payConfirm.getTag(R.id.tag_pocket_from))) {
                    StringUtils.showToast(this, "已成功支付，感谢您使用示例应用！");
                }
                finish();
                break;
        }
    }

    /**
     * Errors, including for 2069, go to the base class unchanged.
     */
    @Override
    protected void handleError(int code, String msg) {
        super.handleError(code, msg);
    }

    @Override
    public void onClick(View view) {
        if(view == null) {
            return;
        }
        int id = view.getId();
        if(id == R.id.pocket_coupon_confirm) {
            // coupon confirm has no action
        } else if(id == R.id.pocket_gift_fetch_code) {
            String checkoutId = (String) view.getTag(R.id.tag_pocket_checkout_id);
            String from = (String) view.getTag(R.id.tag_pocket_from);
            LogUtil.error("yi","R.id.pocket_gift_fetch_code >> checkoutId : " + checkoutId + " ; from : " + from);
            // An empty checkout id leaves the button enabled and sends nothing.
            if(!TextUtils.isEmpty(checkoutId)) {
                // A source other than "counter" or "scan" sends no request, yet the button is
                // still disabled and the countdown still runs.
                if(TextUtils.equals(from, "counter")) {
                    fetchCounterCode(checkoutId);
                } else if(TextUtils.equals(from, "scan")) {
                    fetchScanCode(checkoutId);
                }
                // The countdown is posted after the request call. The button is disabled at once
                // and stays disabled until the countdown ends.
                view.setEnabled(false);
                handler.sendEmptyMessageDelayed(MSG_WHAT_COUNT_DOWN, 1000);
            }
        } else if(id == R.id.pocket_pay_confirm) {
            // The checkout id is not checked here, unlike the fetch-code branch.
            String checkoutId = (String) view.getTag(R.id.tag_pocket_checkout_id);
            String from = (String) view.getTag(R.id.tag_pocket_from);
            String code = giftCodeInput.getText().toString();
            // An empty code shows a toast and sends nothing.
            if(TextUtils.isEmpty(code)) {
                Toast.makeText(this,"请输入验证码",Toast.LENGTH_SHORT).show();
                return;
            }
            if(TextUtils.equals("counter", from)) {
                submitCounterCode(checkoutId,code);
            } else if(TextUtils.equals("scan", from)) {
                submitScanCode(checkoutId,code);
            }
        }
    }

    /**
     * Static with a weak reference, so the handler holds no implicit reference to the activity.
     */
    private static final class CountdownHandler extends Handler {

        private final WeakReference<PocketGiftActivity> activityRef;

        public CountdownHandler(PocketGiftActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final PocketGiftActivity activity = activityRef.get();
            // Ticks arriving after the activity has been collected are dropped.
            if(activity == null || msg.getData() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_WHAT_COUNT_DOWN :
                    activity.countdown--;
                    // Example: starting at 60, ticks show 59s down to 1s; the sixtieth tick
                    // reaches 0 and ends the countdown.
                    if(activity.countdown <= 0) {
                        // Reset for the next fetch-code click.
                        activity.countdown = 59;
                        if(activity.fetchCodeButton != null && !activity.fetchCodeButton.isEnabled()) {
                            activity.fetchCodeButton.setEnabled(true);
                            activity.fetchCodeButton.setText("获取验证码");
                        }
                        // Clears any extra pending tick so a second chain cannot keep counting.
                        activity.handler.removeMessages(MSG_WHAT_COUNT_DOWN);
                        return;
                    }
                    // Re-disables the button in case it was enabled while a countdown is still
                    // running.
                    if(activity.fetchCodeButton != null) {
                        if(activity.fetchCodeButton.isEnabled()){
                            activity.fetchCodeButton.setEnabled(false);
                        }
                        activity.fetchCodeButton.setText(String.valueOf(activity.countdown) + "s");
                    }
                    // Each tick posts the next one, so the countdown continues only while this
                    // branch is reached.
                    this.sendEmptyMessageDelayed(MSG_WHAT_COUNT_DOWN, 1000);
                    break;
            }

        }
    }
}
