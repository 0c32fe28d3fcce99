/*
 * Routes each request from app code to one of nine delegate objects, so callers reach forum,
 * device, event, network, merchant, account, payment, phone-code and ad requests through one
 * object. Construction fetches every delegate from its own getInstance(context) once, and
 * getInstance keeps one shared ApiFacade, so all callers share the same delegate references. Each
 * request method takes a Context and a HashMap of string parameters and passes both unchanged to
 * its delegate. It returns nothing, so any result comes from the delegate. Which delegate handles
 * a call is fixed by the method body, not by the interface the method comes from.
 */
package com.lanlatra.lib.api;

import android.content.Context;

import com.lanlatra.lib.api.account.AccountApi;
import com.lanlatra.lib.api.account.AccountService;
import com.lanlatra.lib.api.ad.AdApi;
import com.lanlatra.lib.api.ad.AdDelegate;
import com.lanlatra.lib.api.callback.EventDelegate;
import com.lanlatra.lib.api.callback.QuoteApi;
import com.lanlatra.lib.api.common.device.DeviceApi;
import com.lanlatra.lib.api.common.device.DeviceDelegate;
import com.lanlatra.lib.api.forum.ForumApi;
import com.lanlatra.lib.api.forum.HouseApi;
import com.lanlatra.lib.api.common.payment.PaymentApi;
import com.lanlatra.lib.api.common.payment.PaymentDelegate;
import com.lanlatra.lib.api.user.PhoneCodeApi;
import com.lanlatra.lib.api.user.PhoneCodeRequester;
import com.lanlatra.lib.api.merchant.MerchantApi;
import com.lanlatra.lib.api.merchant.MerchantCallbacks;
import com.lanlatra.lib.api.model2.NetworkDelegate;
import com.lanlatra.lib.api.model2.RequestHandler;

import java.util.HashMap;

public class ApiFacade implements AdApi, PhoneCodeRequester, HouseApi, QuoteApi,
		PaymentApi, DeviceApi, MerchantCallbacks, RequestHandler,AccountService{

	/**
	 * Single shared facade, created lazily on the first getInstance call and never replaced after
	 * that.
	 */
	private static ApiFacade instance;
	/**
	 * Monitor guarding creation of instance, so two threads calling getInstance at once cannot
	 * build two facades.
	 */
	private static Object lock = new Object();
	
	/**
	 * Handles the forum, house, news, order, message, profile, feedback and subscription requests,
	 * and also requestVersionCheck and requestAdvertList.
	 */
	private ForumApi baseDelegate;
	private DeviceDelegate deviceDelegate;
	private EventDelegate eventDelegate;
	private NetworkDelegate networkDelegate;
	private PaymentDelegate paymentDelegate;
	private PhoneCodeApi loginDelegate;
	private AdDelegate adDelegate;

	/**
	 * Runs once, under lock in getInstance, and gets every delegate from its own getInstance with
	 * the same context. userDelegate and shareDelegate are declared further down, but they carry
	 * no initializer, so the assignments made here stand.
	 */
	private ApiFacade(Context context) {
		// These delegate lookups run while lock is held, so slow delegate construction blocks
		// every other getInstance caller until it finishes.
		baseDelegate = ForumApi.getInstance(context);
		deviceDelegate = DeviceDelegate.getInstance(context);
		eventDelegate = EventDelegate.getInstance(context);
		networkDelegate = NetworkDelegate.getInstance(context);
		userDelegate = MerchantApi.getInstance(context);
		paymentDelegate = PaymentDelegate.getInstance(context);
		loginDelegate = PhoneCodeApi.getInstance(context);
		shareDelegate = AccountApi.getInstance(context);
		adDelegate = AdDelegate.getInstance(context);
	}

	/**
	 * The context given on the first call is the one every delegate is built with, and contexts
	 * passed on later calls are ignored here. Example: getInstance(a) then getInstance(b) both
	 * return the facade built from a. Each forwarding method still hands its own ctx to the
	 * delegate.
	 */
	public static ApiFacade getInstance(Context context) {
		synchronized (lock) {
			if (instance == null)
				instance = new ApiFacade(context);
			// Returning inside the synchronized block means every caller reads instance under the
			// lock, so no thread sees a partly built facade.
			return instance;
		}
	}

	/**
	 * Forwards ctx and extras unchanged, like every request method below that uses baseDelegate.
	 */
	@Override
	public void requestBanner(Context ctx, HashMap<String, String> extras) {
		baseDelegate.requestBanner(ctx, extras);
	}

	@Override
	public void requestDistrictList(Context ctx, HashMap<String, String> extras){
		baseDelegate.requestDistrictList(ctx, extras);
	}

	@Override
	public void requestCommentList(Context ctx, HashMap<String, String> extras) {
		baseDelegate.requestCommentList(ctx, extras);
	}

	@Override
	public void requestCommentSubmit(Context ctx, HashMap<String, String> extras) {
		baseDelegate.requestCommentSubmit(ctx, extras);
	}

	@Override
	public void requestFavorite(Context ctx, HashMap<String, String> extras) {
		baseDelegate.requestFavorite(ctx, extras);
	}

	@Override
	public void requestCityList(Context ctx, HashMap<String, String> extras) {
		baseDelegate.requestCityList(ctx, extras);
	}

	@Override
	public void requestCategoryList(Context ctx, HashMap<String, String> extras) {
		baseDelegate.requestCategoryList(ctx, extras);
	}

	@Override
	public void requestAgentList(Context ctx, HashMap<String, String> extras) {
		baseDelegate.requestAgentList(ctx, extras);
	}

	@Override
	public void requestAgentDetail(Context ctx, HashMap<String, String> extras) {
		baseDelegate.requestAgentDetail(ctx, extras);
	}

	@Override
	public void requestOrderList(Context ctx, HashMap<String, String> extras) {
		baseDelegate.requestOrderList(ctx, extras);
	}

	@Override
	public void requestOrderCreate(Context ctx, HashMap<String, String> extras) {
		baseDelegate.requestOrderCreate(ctx, extras);
	}

	@Override
	public void requestOrderCancel(Context ctx, HashMap<String, String> extras) {
		baseDelegate.requestOrderCancel(ctx, extras);
	}

	@Override
	public void requestMessageList(Context ctx, HashMap<String, String> extras) {
		baseDelegate.requestMessageList(ctx, extras);
	}

	@Override
	public void requestMessageRead(Context ctx, HashMap<String, String> extras) {
		baseDelegate.requestMessageRead(ctx, extras);
	}

	@Override
	public void requestUserProfile(Context ctx, HashMap<String, String> extras) {
		baseDelegate.requestUserProfile(ctx, extras);
	}

	@Override
	public void requestUserUpdate(Context ctx, HashMap<String, String> extras) {
		baseDelegate.requestUserUpdate(ctx, extras);
	}

	@Override
	public void requestFeedback(Context ctx, HashMap<String, String> extras) {
		baseDelegate.requestFeedback(ctx, extras);
	}

	/**
	 * Device registration goes to deviceDelegate, as do the report, push-token, settings, status,
	 * active, log and config methods further down.
	 */
	@Override
	public void registerDevice(Context ctx, HashMap<String, String> extras) {
		deviceDelegate.registerDevice(ctx, extras);
	}

	@Override
	public void unregisterDevice(Context ctx, HashMap<String, String> extras) {
		deviceDelegate.unregisterDevice(ctx, extras);
	}

	/**
	 * Version checks go to baseDelegate, not deviceDelegate, although they sit among the device
	 * calls.
	 */
	@Override
	public void requestVersionCheck(Context ctx, HashMap<String, String> extras) {
		baseDelegate.requestVersionCheck(ctx, extras);
	}

	/**
	 * Advert lists are served by baseDelegate, while requestAd sends single ad requests to
	 * adDelegate instead.
	 */
	@Override
	public void requestAdvertList(Context ctx, HashMap<String, String> extras) {
		baseDelegate.requestAdvertList(ctx, extras);
	}

	@Override
	public void requestNewsList(Context ctx, HashMap<String, String> extras) {
		baseDelegate.requestNewsList(ctx, extras);
	}

	@Override
	public void requestNewsDetail(Context ctx, HashMap<String, String> extras) {
		baseDelegate.requestNewsDetail(ctx, extras);
	}

	@Override
	public void requestHotWords(Context ctx, HashMap<String, String> extras) {
		baseDelegate.requestHotWords(ctx, extras);
	}

	@Override
	public void requestSubscribe(Context ctx, HashMap<String, String> extras) {
		baseDelegate.requestSubscribe(ctx, extras);
	}

	@Override
	public void requestUnsubscribe(Context ctx, HashMap<String, String> extras) {
		baseDelegate.requestUnsubscribe(ctx, extras);
	}

	@Override
	public void requestHouseList(Context ctx, HashMap<String, String> extras) {
		baseDelegate.requestHouseList(ctx, extras);
	}

	@Override
	public void requestHouseDetail(Context ctx, HashMap<String, String> extras) {
		baseDelegate.requestHouseDetail(ctx, extras);
	}

	@Override
	public void requestHouseSearch(Context ctx, HashMap<String, String> extras) {
		baseDelegate.requestHouseSearch(ctx, extras);
	}

	@Override
	public void requestHouseCollect(Context ctx, HashMap<String, String> extras) {
		baseDelegate.requestHouseCollect(ctx, extras);
	}

	@Override
	public void requestHouseShare(Context ctx, HashMap<String, String> extras) {
		baseDelegate.requestHouseShare(ctx, extras);
	}

	@Override
	public void requestHouseReport(Context ctx, HashMap<String, String> extras) {
		baseDelegate.requestHouseReport(ctx, extras);
	}

	@Override
	public void reportDeviceInfo(Context ctx, HashMap<String, String> extras) {
		deviceDelegate.reportDeviceInfo(ctx, extras);
	}

	@Override
	public void reportLocation(Context ctx, HashMap<String, String> extras) {
		deviceDelegate.reportLocation(ctx, extras);
	}

	@Override
	public void reportStartup(Context ctx, HashMap<String, String> extras) {
		deviceDelegate.reportStartup(ctx, extras);
	}

	@Override
	public void reportCrash(Context ctx, HashMap<String, String> extras) {
		deviceDelegate.reportCrash(ctx, extras);
	}

	@Override
	public void bindPushToken(Context ctx, HashMap<String, String> extras) {
		deviceDelegate.bindPushToken(ctx, extras);
	}

	@Override
	public void unbindPushToken(Context ctx, HashMap<String, String> extras) {
		deviceDelegate.unbindPushToken(ctx, extras);
	}

	@Override
	public void syncDeviceSettings(Context ctx, HashMap<String, String> extras) {
		deviceDelegate.syncDeviceSettings(ctx, extras);
	}

	/**
	 * Estimate, contract and notifyEvent calls all share eventDelegate.
	 */
	@Override
	public void requestEstimate(Context ctx, HashMap<String, String> extras) {
		eventDelegate.requestEstimate(ctx, extras);
	}

	@Override
	public void requestContract(Context ctx, HashMap<String, String> extras) {
		eventDelegate.requestContract(ctx, extras);
	}
	
	public void notifyEvent(Context ctx, HashMap<String, String> extras) {
		eventDelegate.notifyEvent(ctx, extras);
	}
	
	/**
	 * Each on* method below forwards its ctx and extras to networkDelegate and does nothing else.
	 */
	@Override
	public void onLogin(Context ctx, HashMap<String, String> extras) {
		networkDelegate.onLogin(ctx, extras);
	}

	@Override
	public void onLogout(Context ctx, HashMap<String, String> extras) {
		networkDelegate.onLogout(ctx, extras);
	}

	@Override
	public void onRegister(Context ctx, HashMap<String, String> extras) {
		networkDelegate.onRegister(ctx, extras);
	}

	@Override
	public void onBindPhone(Context ctx, HashMap<String, String> extras) {
		networkDelegate.onBindPhone(ctx, extras);
	}

	@Override
	public void onUnbindPhone(Context ctx, HashMap<String, String> extras) {
		networkDelegate.onUnbindPhone(ctx, extras);
	}

	@Override
	public void onResetPassword(Context ctx, HashMap<String, String> extras) {
		networkDelegate.onResetPassword(ctx, extras);
	}

	@Override
	public void onChangeAvatar(Context ctx, HashMap<String, String> extras) {
		networkDelegate.onChangeAvatar(ctx, extras);
	}

	@Override
	public void onSubmitFeedback(Context ctx, HashMap<String, String> extras) {
		networkDelegate.onSubmitFeedback(ctx, extras);
	}

	@Override
	public void onLoadProfile(Context ctx, HashMap<String, String> extras) {
		networkDelegate.onLoadProfile(ctx, extras);
	}

	@Override
	public void onUpdateProfile(Context ctx, HashMap<String, String> extras) {
		networkDelegate.onUpdateProfile(ctx, extras);
	}

	@Override
	public void onCheckUpdate(Context ctx, HashMap<String, String> extras) {
		networkDelegate.onCheckUpdate(ctx, extras);
	}

	@Override
	public void onLoadBanner(Context ctx, HashMap<String, String> extras) {
		networkDelegate.onLoadBanner(ctx, extras);
	}

	public void requestBlockCategories(Context ctx, HashMap<String, String> extras) {
		networkDelegate.requestBlockCategories(ctx, extras);
	}
	
	/**
	 * Merchant delegate. It is declared mid-class but assigned in the constructor like the other
	 * delegates.
	 */
	private MerchantApi userDelegate;

	/**
	 * The comment, groupon, shop, product, business and city-package calls below all go to
	 * userDelegate.
	 */
	@Override
	public void addComment(Context ctx, HashMap<String, String> extras) {
		userDelegate.addComment(ctx, extras);
	}

	@Override
	public void getGrouponCategories(Context ctx,
			HashMap<String, String> extras) {
		userDelegate.getGrouponCategories(ctx, extras);
	}

	@Override
	public void getGrouponDetail(Context ctx, HashMap<String, String> extras) {
		userDelegate.getGrouponDetail(ctx, extras);
	}

	@Override
	public void getShopRating(Context ctx, HashMap<String, String> extras) {
		userDelegate.getShopRating(ctx, extras);
	}

	@Override
	public void getNearbyShops(Context ctx, HashMap<String, String> extras) {
		userDelegate.getNearbyShops(ctx, extras);
	}

	@Override
	public void getProductItem(Context ctx, HashMap<String, String> extras) {
		userDelegate.getProductItem(ctx, extras);
	}

	@Override
	public void getBusinessInfo(Context ctx, HashMap<String, String> extras) {
		userDelegate.getBusinessInfo(ctx, extras);
	}

	@Override
	public void getCityPackages(Context ctx, HashMap<String, String> extras) {
		userDelegate.getCityPackages(ctx, extras);
	}

	/**
	 * Pay-code checks, message codes, code logins, password edits and mobile registration all go
	 * to shareDelegate.
	 */
	@Override
	public void verifyPayCode(Context ctx, HashMap<String, String> extras) {
		shareDelegate.verifyPayCode(ctx, extras);
	}

	@Override
	public void sendMsgCode(Context ctx, HashMap<String, String> extras) {
		shareDelegate.sendMsgCode(ctx, extras);
	}

	@Override
	public void loginByCode(Context ctx, HashMap<String, String> extras) {
		shareDelegate.loginByCode(ctx, extras);
	}

	@Override
	public void editPwdByMobile(Context ctx, HashMap<String, String> extras) {
		shareDelegate.editPwdByMobile(ctx, extras);
	}

	@Override
	public void loginByCodeList(Context ctx, HashMap<String, String> extras) {
		shareDelegate.loginByCodeList(ctx, extras);
	}

	@Override
	public void regByMobile(Context ctx, HashMap<String, String> extras) {
		shareDelegate.regByMobile(ctx, extras);
	}

	/**
	 * Device status checks sit among the account calls here but go to deviceDelegate.
	 */
	@Override
	public void checkDeviceStatus(Context ctx, HashMap<String, String> extras) {
		deviceDelegate.checkDeviceStatus(ctx, extras);
	}

	/**
	 * Payment requests go to paymentDelegate, not to the userPay methods of shareDelegate.
	 */
	@Override
	public void requestPayment(Context ctx, HashMap<String, String> extras) {
		paymentDelegate.requestPayment(ctx, extras);
	}

	/**
	 * Phone-code requests use loginDelegate, which is separate from the code-login methods routed
	 * to shareDelegate.
	 */
	@Override
	public void requestPhoneCode(Context ctx, HashMap<String, String> extras) {
		loginDelegate.requestPhoneCode(ctx, extras);
	}

	@Override
	public void reportDeviceActive(Context ctx, HashMap<String, String> extras) {
		deviceDelegate.reportDeviceActive(ctx, extras);
	}

	@Override
	public void uploadDeviceLog(Context ctx, HashMap<String, String> extras) {
		deviceDelegate.uploadDeviceLog(ctx, extras);
	}

	@Override
	public void requestDeviceConfig(Context ctx, HashMap<String, String> extras) {
		deviceDelegate.requestDeviceConfig(ctx, extras);
	}
	
	/**
	 * Account delegate, assigned in the constructor. It serves verifyPayCode through regByMobile
	 * above and the identify and pay methods below.
	 */
	private AccountApi shareDelegate;

	@Override
	public void userIdentify(Context ctx, HashMap<String, String> extras) {
		shareDelegate.userIdentify(ctx, extras);
	}

	/**
	 * userPay and userPayJzgj both forward to shareDelegate and nothing else.
	 */
	@Override
	public void userPay(Context ctx, HashMap<String, String> extras) {
		shareDelegate.userPay(ctx, extras);
	}

	@Override
	public void userIdentifyJzgj(Context ctx, HashMap<String, String> extras) {
		shareDelegate.userIdentifyJzgj(ctx, extras);
	}

	@Override
	public void userPayJzgj(Context ctx, HashMap<String, String> extras) {
		shareDelegate.userPayJzgj(ctx, extras);
	}

	/**
	 * Only method routed to adDelegate.
	 */
	@Override
	public void requestAd(Context ctx, HashMap<String, String> extras) {
		adDelegate.requestAd(ctx, extras);
		
	}
}
