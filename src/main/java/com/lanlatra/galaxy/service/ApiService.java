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

    private ApiFacade apiClient;

    public ApiService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This must be set before registering with EventBus. Once registered, an event can arrive
        // at any moment, and the switch uses apiClient straight away.
        apiClient = ApiFacade.getInstance(ApiService.this);
        // From here on, every ParamsResult posted on the default bus reaches onEventAsync.
        // Registering the same instance twice throws, so this stays in onCreate, which runs once
        // per instance.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without unregistering, the default bus keeps a reference to the destroyed service and
        // keeps delivering requests to it.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public @Nullable IBinder onBind(Intent intent) {
        // Returning null means clients can start this service but cannot bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Nothing is read from the intent. Requests arrive only through EventBus, so starting the
        // service only keeps it alive to receive them.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 根据事件类型分发到对应的接口请求
     * @param req
     */
    @Subscribe
    public void onEventAsync(ParamsResult req) {
        // No thread mode is given, so EventBus runs this on the thread that posted the event,
        // whatever the method name suggests. Any blocking inside the ApiFacade calls happens on
        // that thread. A null event is ignored.
        if (req != null) {
            int eventType = req.type;
            LogUtil.error("yi", "onEventAsync >> eventType : " + eventType + " ; RequestEvent.TYPE_SERVER_FEATCH_AVD_CONFIG : 2072");
            // Each type code maps to exactly one ApiFacade call, with the event's params passed
            // through unchanged. Codes with no case, for example 2015, 2042 and 2058, are dropped
            // silently apart from the log line above. A new request type needs a case here as well
            // as a sender.
            switch (eventType) {
                case 2000:
                    apiClient.requestFeedback(ApiService.this, req.params);
                    break;
                case 2001:
                    apiClient.requestPropertyPhotos(ApiService.this, req.params);
                    break;
                case 2002:
                    apiClient.requestPropertyDesc(ApiService.this, req.params);
                    break;
                case 2003:
                    apiClient.requestDeletePropertyPhoto(ApiService.this, req.params);
                    break;
                case 2004:
                    apiClient.requestPropertySolve(ApiService.this, req.params);
                    break;
                case 2005:
                    apiClient.requestPropertyAudit(ApiService.this, req.params);
                    break;
                case 2006:
                    apiClient.submitSolveReply(ApiService.this, req.params);
                    break;
                case 2007:
                    apiClient.requestPropertyAuditAction(ApiService.this, req.params);
                    break;
                case 2008:
                    apiClient.addSolve(ApiService.this, req.params);
                    break;
                case 2009:
                    apiClient.addPropertyAudit(ApiService.this, req.params);
                    break;
                case 2010:
                    apiClient.requestCaptcha(ApiService.this, req.params);
                    break;
                case 2011:
                    apiClient.login(ApiService.this, req.params);
                    break;
                case 2012:
                    apiClient.register(ApiService.this, req.params);
                    break;
                case 2013:
                    apiClient.logout(ApiService.this, req.params);
                    break;
                case 2014:
                    apiClient.requestMineInfo(ApiService.this, req.params);
                    break;
                case 2016:
                    apiClient.updateMineInfo(ApiService.this, req.params);
                    break;
                case 2017:
                    apiClient.updateAvatarInfo(ApiService.this, req.params);
                    break;
                case 2018:
                    apiClient.findPassword(ApiService.this, req.params);
                    break;
                case 2019:
                    apiClient.modifyPassword(ApiService.this, req.params);
                    break;
                case 2020:
                    apiClient.deleteAudit(ApiService.this, req.params);
                    break;
                case 2021:
                    apiClient.compareRegisterCaptcha(ApiService.this, req.params);
                    break;
                case 2022:
                    apiClient.compareFindCaptcha(ApiService.this, req.params);
                    break;
                case 2023:
                    apiClient.checkPhone(ApiService.this, req.params);
                    break;
                case 2024:
                    apiClient.requestModifyCaptcha(ApiService.this, req.params);
                    break;
                case 2025:
                    apiClient.compareModifyCaptcha(ApiService.this, req.params);
                    break;
                case 2026:
                    apiClient.setPassword(ApiService.this, req.params);
                    break;
                case 2027:
                    apiClient.requestMessageDetail(ApiService.this, req.params);
                    break;
                case 2028:
                    apiClient.requestNickname(ApiService.this, req.params);
                    break;
                case 2029:
                    apiClient.modifyNickname(ApiService.this, req.params);
                    break;
                case 2030:
                    apiClient.modifyNicknameState(ApiService.this, req.params);
                    break;
                case 2031:
                    apiClient.modifyBindWechat(ApiService.this, req.params);
                    break;
                case 2032:
                    apiClient.requestWechatUserInfo(ApiService.this, req.params);
                    break;
                case 2033:
                    apiClient.wechatLogin(ApiService.this, req.params);
                    break;
                case 2034:
                    apiClient.requestLoginCaptcha(ApiService.this, req.params);
                    break;
                case 2035:
                    apiClient.settingWechat(ApiService.this, req.params);
                    break;
                case 2036:
                    apiClient.bindWechat(ApiService.this, req.params);
                    break;
                case 2037:
                    apiClient.modifyPhone(ApiService.this,req.params);
                    break;
                case 2038:
                    apiClient.bindPhone(ApiService.this,req.params);
                    break;
                case 2039:
                    apiClient.requestBindPhoneCaptcha(ApiService.this,req.params);
                    break;
                case 2040:
                    apiClient.compareBindPhoneCaptcha(ApiService.this,req.params);
                    break;
                case 2041:
                    // OssUploadManager.postConfigRequest also posts 2041, with an empty params
                    // map, when it has no access key. In that case this call receives an empty
                    // map.
                    apiClient.requestOssConfig(ApiService.this,req.params);
                    break;
                case 2043:
                    apiClient.compareCurrentPhoneCaptcha(ApiService.this,req.params);
                    break;
                case 2044:
                    apiClient.requestMessageList(ApiService.this,req.params);
                    break;
                case 2045:
                    apiClient.readMessage(ApiService.this,req.params);
                    break;
                case 2046:
                    apiClient.requestCommonStation(ApiService.this,req.params);
                    break;
                case 2047:
                    apiClient.requestCommonHouseType(ApiService.this,req.params);
                    break;
                case 2048:
                    apiClient.requestFeedbackCategory(ApiService.this,req.params);
                    break;
                case 2049:
                    apiClient.submitFeedback(ApiService.this,req.params);
                    break;
                case 2050:
                    apiClient.requestUpgradeApp(ApiService.this,req.params);
                    break;
                case 2051:
                    apiClient.requestAdvConfig(ApiService.this,req.params);
                    break;
                case 2052:
                    apiClient.verifyToken(ApiService.this,req.params);
                    break;
                case 2053:
                    apiClient.resetPassword(ApiService.this,req.params);
                    break;
                case 2054:
                    apiClient.bindXingeToken(ApiService.this,req.params);
                    break;
                case 2055:
                    apiClient.requestServerMessageList(ApiService.this,req.params);
                    break;
                case 2056:
                    apiClient.unbindXingeToken(ApiService.this,req.params);
                    break;
                case 2057:
                    apiClient.readServerMessage(ApiService.this,req.params);
                    break;
                case 2059:
                    apiClient.requestOrderContactPersonInfo(ApiService.this, req.params);
                    break;
                case 2060:
                    apiClient.requestOrderBuyerInfo(ApiService.this, req.params);
                    break;
                case 2061:
                    apiClient.requestOrderBaseInfo(ApiService.this, req.params);
                    break;
                case 2062:
                    apiClient.requestOrderDetail(ApiService.this, req.params);
                    break;
                case 2063:
                    apiClient.requestBrandList(ApiService.this, req.params);
                    break;
                case 2064:
                    apiClient.commitOrder(ApiService.this, req.params);
                    break;
                case 2065:
                    apiClient.requestBrokerageInfo(ApiService.this, req.params);
                    break;
                case 2066:
                    apiClient.requestPaidOrders(ApiService.this, req.params);
                    break;
                case 2067:
                    apiClient.requestNoRelativeOrders(ApiService.this, req.params);
                    break;
                case 2068:
                    apiClient.requestInvalidOrders(ApiService.this, req.params);
                    break;
                case 2069:
                    apiClient.requestCommissionAssistant(ApiService.this, req.params);
                    break;
                case 2070:
                    apiClient.submitCommissionAssistantOrder(ApiService.this, req.params);
                    break;
                case 2071:
                    apiClient.submitCommissionAssistant(ApiService.this, req.params);
                    break;
                case 2072:
                    apiClient.requestBrokerInfo(ApiService.this, req.params);
                    break;
                case 2073:
                    apiClient.modifyBrokerInfo(ApiService.this, req.params);
                    break;
                case 2074:
                    apiClient.requestCommissionStudyContent(ApiService.this, req.params);
                    break;
                case 2075:
                    apiClient.requestCommissionStudyState(ApiService.this, req.params);
                    break;
                case 2076:
                    apiClient.requestAssistantApplication(ApiService.this, req.params);
                    break;
                case 2077:
                    apiClient.requestBuyerInfo(ApiService.this, req.params);
                    break;
                case 2078:
                    apiClient.requestSignatureFile(ApiService.this, req.params);
                    break;
                case 2079:
                    apiClient.requestStoreListInfo(ApiService.this, req.params);
                    break;
            }
        }
    }
}
