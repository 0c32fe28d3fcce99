/*
 * Receives WeChat payment results. onCreate builds an IWXAPI and passes the launching intent to
 * handleIntent, which calls back onReq or onResp on this activity; onNewIntent does the same when
 * the running activity receives a new intent. A pay-type response is turned into a broadcast
 * carrying its error code, after which the activity finishes.
 */
package com.lanlatra.galaxy.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.AppConstants;
import com.lanlatra.galaxy.common.base.activity.BaseActivity;
import com.lanlatra.lib.log.LogUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_pay_result);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps later getIntent calls from returning the one that
        // first launched the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        LogUtil.error("yi", "onReq >> 1111111  >> resp.getType() : " + req.getType());

    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtil.error("yi", "onResp >> resp.getType() : " + resp.getType());

        // Other response types leave the activity open.
        if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
            // 微信支付回调
            Bundle data = new Bundle();
            data.putInt("error_code", resp.errCode);
            data.putString("pay_channel", "weixin");
            Intent intent = new Intent();
            intent.setAction(AppConstants.IntentActions.PAY_RESULT);
            // Receivers of the PAY_RESULT broadcast find the bundle under pay_result, with the
            // WeChat errCode under error_code.
            intent.putExtra("pay_result", data);
            sendBroadcast(intent);
            finish();
        }

    }

}
