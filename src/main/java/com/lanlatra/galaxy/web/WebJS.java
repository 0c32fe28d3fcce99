/*
 * Exposes methods that page JavaScript calls through the WebView bridge: fixed client identifiers,
 * opening a build-site detail page, saving a community name to preferences, and showing a share
 * dialog from JSON. Methods marked @JavascriptInterface run on a bridge thread rather than the
 * main thread, so UI work is handed to the main thread through a Handler or runOnUiThread. Methods
 * that open pages or dialogs need the constructor that takes a Context.
 */
package com.lanlatra.galaxy.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.lanlatra.decoration.lib.share.ShareBean;
import com.lanlatra.decoration.lib.share.ShareUtil;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.lib.common.constant.ExtraKeys;
import com.lanlatra.lib.log.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WebJS {

    private Context mContext;
    /**
     * Bound to the Looper of the constructing thread, so posted work runs there; construct the
     * object on the main thread so that startActivity runs on it.
     */
    Handler mHandler = new Handler();

    public WebJS() {

    }

    public WebJS(Context context) {
        this.mContext = context;
    }

    /**
     * 客户端的渠道标识
     * <p>
     * 3 - Android
     */
    @JavascriptInterface
    public String getDeviceSource() {
        return "3";
    }

    /**
     * 设置是否来源于客户端
     *
     * @return true
     */
    @JavascriptInterface
    public boolean fromClient() {
        return true;
    }

    /**
     * 跳转到工地详情页
     *
     * @param buildingId
     */
    @JavascriptInterface
    public void loadBuildSiteByBuildingId(String buildingId) {
        LogUtil.error("yi", "loadBuildSiteByBuildingId buildingId " + buildingId);
        // Opens WebActivity as a build-site page whose URL is a fixed site path with the id
        // appended, and posts the start to the Handler's thread.
        final Intent i = new Intent(mContext, WebActivity.class);
        i.putExtra(ExtraKeys.AppConfig.KEY_WEB_TYPE, ExtraKeys.AppConfig.WEB_TYPE_BUILD_SITE);
        i.putExtra("key_web_url", "http://m.site.example/" + "appgongdidetail/" + buildingId);
        i.putExtra(ExtraKeys.AppConfig.KEY_WEB_TITLE, "工地详情");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mContext.startActivity(i);
            }
        });
    }

    /**
     * 保存工地所在小区名称
     * @param buildIdJSON
     */
    @JavascriptInterface
    public void loadBuildSiteByBuild(String buildIdJSON){
        LogUtil.error("yi", "setBuildingId buildingId " + buildIdJSON);
        try {
            // Expects an object with an address field; a missing address stores an empty string,
            // and invalid JSON is only logged. WebActivity2 clears this key in onDestroy.
            JSONObject obj = new JSONObject(buildIdJSON);
            if(obj!=null){
                PreferenceHelper.getInstance().putValue("key_community_name", obj.optString("address"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.error("yi","数据格式错误");
        }
    }

    /**
     *  分享
     * @param shareJSON
     */
    @JavascriptInterface
    public void newShareUrl(String shareJSON){
        LogUtil.error("yi", "setBuildingId buildingId " + shareJSON);
        try {
            // Reads the nested shareContent object, and nothing is shown without it; any missing
            // field becomes an empty string.
            JSONObject obj = new JSONObject(shareJSON);
            JSONObject obj2 = obj.optJSONObject("shareContent");
            final ShareBean share = new ShareBean();
            if(obj2!=null){
                share.title = obj2.optString("title");
                share.targetUrl = obj2.optString("linkUrl");
                share.description = obj2.optString("content");
                share.circleTitle = obj2.optString("news");
                share.imageUrl = obj2.optString("imageUrl");

                // The dialog needs an Activity, so with any other Context the share is skipped
                // without notice.
                if(mContext instanceof Activity){
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShareUtil.getInstance(mContext).showShareDialog((Activity) mContext, share);
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.error("yi","数据格式错误");
        }
    }
}
