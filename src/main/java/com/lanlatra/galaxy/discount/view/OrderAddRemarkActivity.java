/*
 * Collects text and submits it either as a reply on a site track or as a remark on an order,
 * choosing the mode from the update_type extra. An update_type of 2 sends code 2044 with the two
 * reply ids; any other value sends code 2043 with the order id, and both add the typed message.
 * handleMessage dismisses the loading indicator for any code and closes the screen with a toast on
 * either success code.
 */
package com.lanlatra.galaxy.discount.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.lib.api.base.BaseActivity;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.ToastUtil;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class OrderAddRemarkActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the order_id extra, -1 when absent; only remark mode sends it, as a decimal
     * string.
     */
    private long orderId;
    private EditText remarkEt;
    private TextView sureToFinish;

    private String replyParentId;
    private String replyId;
    /**
     * 2 selects reply mode. It is read from update_type in createView, and a missing extra gives
     * -1, which falls to remark mode.
     */
    private int updateType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderId = getIntent().getLongExtra("order_id",-1);
        replyParentId = getIntent().getStringExtra("reply_parent_id");
        replyId = getIntent().getStringExtra("reply_id");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if(v !=null){
            switch (v.getId()){
                case R.id.remark_confirm:
                    // The text watcher updates the button only when the text changes, so the empty
                    // check is still needed here.
                    String remark = remarkEt.getText().toString();
                    if(TextUtils.isEmpty(remark)){
                        //edit text input remark first
                        ToastUtil.show(this,"请输入内容");
                    }else{
                        displayLoading();
                        ParamsResult paramsResult = new ParamsResult();

                        HashMap<String,String> params = new HashMap<>();
                        // 2: reply mode (2044), otherwise order remark (2043)
                        if(updateType == 2){
                            paramsResult.code = 2044;
                            // In reply mode buildingId comes from reply_parent_id and trackId from
                            // reply_id; either is null if the caller left that extra out.
                            params.put("buildingId",replyParentId);
                            params.put("trackId",replyId);
                        }else{
                            paramsResult.code = 2043;
                            params.put("orderId",String.valueOf(orderId));
                        }
                        params.put("message",remark);
                        paramsResult.params = params;
                        sendRequest(paramsResult);
                        break;
                    }
                default:
                    break;
            }
        }
    }

    @Override
    protected View createView(LayoutInflater layoutInflater) {
        setBackVisibility(View.VISIBLE);
        getRightView().setVisibility(View.GONE);
        View v = View.inflate(this, R.layout.app_order_activity_add_remark, null);
        remarkEt = v.findViewById(R.id.add_remark_et);
        sureToFinish = v.findViewById(R.id.remark_confirm);
        sureToFinish.setOnClickListener(this);

        updateType = getIntent().getIntExtra("update_type",-1);
        LogUtil.error("yi","type "+updateType);
        // The title and hint follow the same update_type test that onClick uses to choose the
        // request code.
        if(updateType == 2){
            getTitleView().setText("回复");
            remarkEt.setHint("请输入内容...");
        }else{
            getTitleView().setText("备注");
            remarkEt.setHint("请输入备注");
        }
        remarkEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Confirm stays enabled only while the field holds at least one character.
                if(!TextUtils.isEmpty(charSequence)){
                    sureToFinish.setEnabled(true);
                }else{
                    sureToFinish.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        return v;
    }

    @Override
    protected void handleMessage(int what, Object data) {
        // Loading is dismissed for every message code, but the screen closes only on 2043 or 2044.
        dismissLoading();
        if(what == 2043){
            ToastUtil.show(this,"添加备注成功");
            finish();
        }else if(what == 2044){
            ToastUtil.show(this,"添加评论成功");
            finish();
        }
    }
}
