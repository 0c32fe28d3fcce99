/*
 * Receives ParamsResult events from the default EventBus and turns each one into a single call on
 * the ApiFacade, passing this service as the context. The facade is fetched in onCreate before the
 * service registers on the bus, and the service unregisters in onDestroy. Events are therefore
 * handled only while the service is alive; anything posted outside that window has no subscriber
 * here. Binding returns no channel, so components reach the service only by starting it and
 * posting events. Senders such as OssUploadManager pick the request purely by the integer code
 * they put in the event.
 */
package com.lanlatra.galaxy.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.lanlatra.lib.api.ApiFacade;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.log.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 网络请求服务
 */
public class ApiService extends Service {

    /**
     * Set once in onCreate and never cleared; every case in onEventAsync calls through it, so it
     * has to be non-null before the first event can arrive.
     */
    private ApiFacade apiClient;

    public ApiService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The facade is obtained before registering on the bus. Swapping these two lines would let
        // an event posted from another thread right after registration reach a null apiClient.
        apiClient = ApiFacade.getInstance(ApiService.this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops delivery; without it the bus would keep a reference to this
        // destroyed service and keep dispatching requests through it.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public @Nullable IBinder onBind(Intent intent) {
        // Returning null means a bindService call gets no channel, so other components reach this
        // service only through events after starting it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The base implementation returns START_STICKY for apps targeting API 5 and later, so the
        // system may recreate the service after killing it, and onCreate then registers it on the
        // bus again.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 根据事件类型分发到对应的接口请求
     * @param req
     */
    @Subscribe
    public void onEventAsync(ParamsResult req) {
        // @Subscribe without a thread mode uses POSTING, so despite its name this method runs
        // synchronously on whichever thread posted the event, and each facade call starts there; a
        // null event is ignored.
        if (req != null) {
            // req.code alone picks the request, and the facade receives the very params map object
            // the sender put in the event.
            int eventType = req.code;
            // Every event is logged at error level before dispatch, including codes that match no
            // case; the trailing text is fixed and does not change with the code.
            LogUtil.error("yi", "onEventAsync >> eventType : " + eventType + " ; RequestEvent.TYPE_SERVER_FEATCH_AVD_CONFIG : 2072");
            // Each type code maps to exactly one ApiFacade call, with the event's params passed
            // through unchanged. Codes with no case, for example 2015 and 2042, are dropped
            // silently apart from the log line above. A new request type needs a case here as well
            // as a sender.
            switch (eventType) {
                // Every case passes ApiService.this as the context, so the facade always works
                // with the service's context rather than any sender's.
                case 2000:
                    apiClient.requestBanner(ApiService.this, req.params);
                    break;
                case 2001:
                    apiClient.requestDistrictList(ApiService.this, req.params);
                    break;
                case 2002:
                    apiClient.requestAgentDetail(ApiService.this, req.params);
                    break;
                case 2003:
                    apiClient.requestOrderList(ApiService.this, req.params);
                    break;
                case 2004:
                    apiClient.requestCommentList(ApiService.this, req.params);
                    break;
                case 2005:
                    apiClient.requestCommentSubmit(ApiService.this, req.params);
                    break;
                case 2006:
                    apiClient.requestFavorite(ApiService.this, req.params);
                    break;
                case 2007:
                    apiClient.requestCityList(ApiService.this, req.params);
                    break;
                case 2008:
                    apiClient.requestAgentList(ApiService.this, req.params);
                    break;
                case 2009:
                    apiClient.requestCategoryList(ApiService.this, req.params);
                    break;
                case 2010:
                    apiClient.requestHouseReport(ApiService.this, req.params);
                    break;
                case 2011:
                    apiClient.requestNewsDetail(ApiService.this, req.params);
                    break;
                case 2012:
                    apiClient.requestHotWords(ApiService.this, req.params);
                    break;
                // 2013 and 2034 go to two separate facade methods, requestSubscribe and
                // requestUnsubscribe; the sender picks which one by code.
                case 2013:
                    apiClient.requestSubscribe(ApiService.this, req.params);
                    break;
                case 2014:
                    apiClient.requestOrderCreate(ApiService.this, req.params);
                    break;
                case 2016:
                    apiClient.requestOrderCancel(ApiService.this, req.params);
                    break;
                case 2017:
                    apiClient.requestMessageList(ApiService.this, req.params);
                    break;
                case 2018:
                    apiClient.requestMessageRead(ApiService.this, req.params);
                    break;
                case 2019:
                    apiClient.requestNewsList(ApiService.this, req.params);
                    break;
                case 2020:
                    apiClient.requestUserProfile(ApiService.this, req.params);
                    break;
                case 2021:
                    apiClient.requestUserUpdate(ApiService.this, req.params);
                    break;
                case 2022:
                    apiClient.requestFeedback(ApiService.this, req.params);
                    break;
                // From 2023 the cases also call facade methods named with an on prefix; the switch
                // treats them exactly like the request calls, as one pass-through each.
                case 2023:
                    apiClient.onLogin(ApiService.this, req.params);
                    break;
                case 2024:
                    apiClient.onLoadProfile(ApiService.this, req.params);
                    break;
                // Push token unbinding is 2025 while binding is 2066, so these two opposite calls
                // sit far apart in the code range.
                case 2025:
                    apiClient.unbindPushToken(ApiService.this, req.params);
                    break;
                case 2026:
                    apiClient.onLogout(ApiService.this, req.params);
                    break;
                case 2027:
                    apiClient.onUnbindPhone(ApiService.this, req.params);
                    break;
                case 2028:
                    apiClient.onResetPassword(ApiService.this, req.params);
                    break;
                // 2029 and 2035 reach different facade methods, requestVersionCheck and
                // onCheckUpdate; neither case forwards to the other.
                case 2029:
                    apiClient.requestVersionCheck(ApiService.this, req.params);
                    break;
                case 2030:
                    apiClient.requestAdvertList(ApiService.this, req.params);
                    break;
                case 2031:
                    apiClient.onSubmitFeedback(ApiService.this, req.params);
                    break;
                case 2032:
                    apiClient.onChangeAvatar(ApiService.this, req.params);
                    break;
                case 2033:
                    apiClient.syncDeviceSettings(ApiService.this, req.params);
                    break;
                case 2034:
                    apiClient.requestUnsubscribe(ApiService.this, req.params);
                    break;
                case 2035:
                    apiClient.onCheckUpdate(ApiService.this, req.params);
                    break;
                case 2036:
                    apiClient.checkDeviceStatus(ApiService.this, req.params);
                    break;
                case 2037:
                    apiClient.notifyEvent(ApiService.this,req.params);
                    break;
                case 2038:
                    apiClient.requestEstimate(ApiService.this,req.params);
                    break;
                case 2039:
                    apiClient.requestContract(ApiService.this,req.params);
                    break;
                // 2040 and 2045 are the unregisterDevice and registerDevice calls; like every
                // case, neither looks at the outcome of the other before running.
                case 2040:
                    apiClient.unregisterDevice(ApiService.this,req.params);
                    break;
                // 2041 is the code OssUploadManager posts with an empty params map when it has no
                // access key id, so requestDeviceConfig receives empty params from that sender.
                case 2041:
                    apiClient.requestDeviceConfig(ApiService.this,req.params);
                    break;
                case 2043:
                    apiClient.addComment(ApiService.this,req.params);
                    break;
                case 2044:
                    apiClient.requestPayment(ApiService.this,req.params);
                    break;
                case 2045:
                    apiClient.registerDevice(ApiService.this,req.params);
                    break;
                case 2046:
                    apiClient.reportDeviceInfo(ApiService.this,req.params);
                    break;
                case 2047:
                    apiClient.reportCrash(ApiService.this,req.params);
                    break;
                case 2048:
                    apiClient.reportLocation(ApiService.this,req.params);
                    break;
                case 2049:
                    apiClient.reportStartup(ApiService.this,req.params);
                    break;
                // 2050 calls onLoadBanner, a different facade method from requestBanner under
                // 2000; changing one code's target leaves the other untouched.
                case 2050:
                    apiClient.onLoadBanner(ApiService.this,req.params);
                    break;
                case 2051:
                    apiClient.requestHouseList(ApiService.this,req.params);
                    break;
                case 2052:
                    apiClient.requestHouseDetail(ApiService.this,req.params);
                    break;
                case 2053:
                    apiClient.requestHouseSearch(ApiService.this,req.params);
                    break;
                case 2054:
                    apiClient.requestBlockCategories(ApiService.this,req.params);
                    break;
                case 2055:
                    apiClient.requestHouseCollect(ApiService.this,req.params);
                    break;
                case 2056:
                    apiClient.requestPhoneCode(ApiService.this,req.params);
                    break;
                case 2057:
                    apiClient.requestHouseShare(ApiService.this,req.params);
                    break;
                case 2058:
                    apiClient.onBindPhone(ApiService.this,req.params);
                    break;
                // 2059 to 2064 call getter-named facade methods; any value they return is
                // discarded here, as with every other case.
                case 2059:
                    apiClient.getGrouponCategories(ApiService.this, req.params);
                    break;
                case 2060:
                    apiClient.getGrouponDetail(ApiService.this, req.params);
                    break;
                case 2061:
                    apiClient.getShopRating(ApiService.this, req.params);
                    break;
                case 2062:
                    apiClient.getNearbyShops(ApiService.this, req.params);
                    break;
                case 2063:
                    apiClient.getProductItem(ApiService.this, req.params);
                    break;
                case 2064:
                    apiClient.getBusinessInfo(ApiService.this, req.params);
                    break;
                case 2065:
                    apiClient.onRegister(ApiService.this, req.params);
                    break;
                case 2066:
                    apiClient.bindPushToken(ApiService.this, req.params);
                    break;
                case 2067:
                    apiClient.onUpdateProfile(ApiService.this, req.params);
                    break;
                case 2068:
                    apiClient.userIdentify(ApiService.this, req.params);
                    break;
                case 2069:
                    apiClient.userPay(ApiService.this, req.params);
                    break;
                case 2070:
                    apiClient.reportDeviceActive(ApiService.this, req.params);
                    break;
                case 2071:
                    apiClient.uploadDeviceLog(ApiService.this, req.params);
                    break;
                // 2072 is the code quoted in the fixed log text above; it routes to requestAd.
                case 2072:
                    apiClient.requestAd(ApiService.this, req.params);
                    break;
                case 2073:
                    apiClient.getCityPackages(ApiService.this, req.params);
                    break;
                case 2074:
                    apiClient.verifyPayCode(ApiService.this, req.params);
                    break;
                case 2075:
                    apiClient.sendMsgCode(ApiService.this, req.params);
                    break;
                case 2076:
                    apiClient.loginByCode(ApiService.this, req.params);
                    break;
                case 2077:
                    apiClient.editPwdByMobile(ApiService.this, req.params);
                    break;
                case 2078:
                    apiClient.loginByCodeList(ApiService.this, req.params);
                    break;
                // 2079 is the highest code with a case. Codes above it or below 2000 match nothing
                // and, with no default branch, only leave the log line.
                case 2079:
                    apiClient.regByMobile(ApiService.this, req.params);
                    break;
            }
        }
    }
}
