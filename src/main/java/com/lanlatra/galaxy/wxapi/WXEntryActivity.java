/*
 * Acts as the WeChat callback entry screen by extending Umeng's WXCallbackActivity. Every
 * lifecycle method, along with onReq and onResp, calls the superclass first and then calls
 * LogUtil.error. LogUtil's methods are empty, so the behaviour is that of WXCallbackActivity
 * alone.
 */
package com.lanlatra.galaxy.wxapi;

import android.os.Bundle;

import com.lanlatra.lib.log.LogUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.error("yi", "WXEntryActivity >> onCreate......");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.error("yi", "WXEntryActivity >> onDestroy......");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mWxHandler is inherited from WXCallbackActivity; the message string is still built even
        // though the log call writes nothing.
        LogUtil.error("yi", "WXEntryActivity >> onResume...... >>  mWxHandler : " + mWxHandler);

    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.error("yi", "WXEntryActivity >> onPause......");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.error("yi", "WXEntryActivity >> onStop......");
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.error("yi", "WXEntryActivity >> onStart......");
    }

    @Override
    public void onReq(BaseReq req) {
        // Removing the super call would skip whatever WXCallbackActivity does with the request;
        // the same holds for onResp below.
        super.onReq(req);
        LogUtil.error("yi", "WXEntryActivity >> onReq......req : " + req);
    }

    @Override
    public void onResp(BaseResp resp) {
        super.onResp(resp);
        LogUtil.error("yi", "WXEntryActivity >> onResp...... resp : " + resp);
    }
}
