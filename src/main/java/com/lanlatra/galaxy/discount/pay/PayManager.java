/*
 * Client-side entry point for paying orders. It asks the core, obtained from PayServiceLocator,
 * for orders, checkouts and payment payloads. WeChat payloads are handed to the WeChat app through
 * wxApi, and Alipay order strings run through PayTask on a background thread, with the raw result
 * passed to AlipayResultSender. WeChat, Alipay and POS outcomes are then checked by starting
 * PayIntentService with the query intents built here. Most other calls forward straight to the
 * core with the caller's callback.
 */
package com.lanlatra.galaxy.discount.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.lanlatra.galaxy.common.AppConstants;
import com.lanlatra.galaxy.discount.base.JsonValidator;
import com.lanlatra.galaxy.discount.core.DiscountCore;
import com.lanlatra.galaxy.discount.core.PayServiceLocator;
import com.lanlatra.galaxy.discount.core.callback.Callbacks;
import com.lanlatra.galaxy.discount.util.AlipayResultSender;
import com.lanlatra.lib.log.LogUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

public class PayManager extends JsonValidator implements AccountApi {
	/**
	 * Used to start the query service, to scope query intents to this app's package and to send
	 * Alipay results.
	 */
	private Context context;
	private DiscountCore service;
	private IWXAPI wxApi;
	/**
	 * Set only by the Activity constructor, together with handlerThread and handler. When the
	 * object is built from a plain Context these stay null, and the Alipay paths skip the payment.
	 */
	private PayTask alipayTask;
	private HandlerThread handlerThread;
	private Handler handler;

	/**
	 * Context-only constructor: WeChat payments and result queries work, but Alipay payments never
	 * start because alipayTask and handler are not created.
	 */
	public PayManager(Context context) {
		this.context = context;
		this.service = PayServiceLocator.getService(context);
		wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
	}

	public PayManager(Activity activity) {
		this.context = activity;
		this.service = PayServiceLocator.getService(this.context);
		wxApi = WXAPIFactory.createWXAPI(this.context, "YOUR_WECHAT_APP_ID");
		alipayTask = new PayTask(activity);
		// Dedicated thread for PayTask.pay, a blocking call that returns the Alipay result string.
		handlerThread = new HandlerThread("Alipay-child");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());
	}

	@Override
	public void removeAccount(long id, Callbacks.Callback<Boolean> callback) {
		// Decided locally, without the core: any positive id reports true, and zero or a negative
		// id reports false. The callback never receives an error.
		if (id > 0) {
			callback.onSuccess(true);
		} else {
			callback.onSuccess(false);
		}
	}

	@Override
	public boolean isWxPaySupported() {
		// minimum WeChat API level that supports payment
		return wxApi != null
				&& wxApi.getWXAppSupportAPI() >= 570425345;
	}

	@Override
	@Deprecated
	public void payByWeixinLegacy(long skuId, String name, String mobile, String address,
			long receiveTime, String remark, String groupStyle,
			Callbacks.Callback<String> callback) {
		// The core builds the WeChat PayReq. On success the request goes to the WeChat app and the
		// caller's onSuccess is not called, so the outcome has to be fetched later, for example
		// with queryWeixinPayResult. A null PayReq is dropped.
		service.createPayRequestLegacy(skuId, name, mobile, address, receiveTime, remark, groupStyle,
				new Callbacks.Callback<PayReq>() {
					@Override
					public void onFinish() {
						callback.onFinish();
					}

					@Override
					public void onSuccess(PayReq arg) {
						if (arg != null) {
							wxApi.sendReq(arg);
						}
					}

					@Override
					public void onError(int code, String reason) {
						callback.onError(code, reason);
					}
				});

	}

	@Override
	public void submitForm(HashMap<String, String> params,
			Callbacks.Callback<String> callback) {
		// A null map returns at once without calling the callback.
		if (params == null) {
			return;
		}

		// The "pay_channel" entry picks the provider. Any value other than "alipay" or "weixin"
		// does nothing, and the callback is never invoked.
		final String channel = params.get("pay_channel");
		if (TextUtils.equals("alipay", channel)) {
			service.fetchAlipayOrder(params, new Callbacks.Callback<String>() {
				@Override
				public void onFinish() {
					callback.onFinish();
				}

				@Override
				public void onSuccess(final String arg) {
					// Without the Activity constructor there is no thread and no PayTask, so the
					// order string is dropped here.
					if (handler == null || alipayTask == null) {
						return;
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The Alipay result goes to AlipayResultSender and not to the caller's
							// callback, which only hears onFinish and errors on this path.
							AlipayResultSender.sendPayResult(context,
									alipayTask.pay(arg, true));
						}
					});
				}

				@Override
				public void onError(int code, String reason) {
					callback.onError(code, reason);
				}
			});
		} else if (TextUtils.equals("weixin", channel)) {
			// Same pattern as the legacy WeChat call: a non-null PayReq is sent to the WeChat app,
			// and only onFinish and errors reach the caller.
			service.fetchWeixinPayReq(params, new Callbacks.Callback<PayReq>() {

				@Override
				public void onFinish() {
					callback.onFinish();
				}

				@Override
				public void onSuccess(PayReq arg) {
					if (arg != null) {
						wxApi.sendReq(arg);
					}
				}

				@Override
				public void onError(int code, String reason) {
					callback.onError(code, reason);
				}
			});
		}

	}

	@Override
	@Deprecated
	public void createOrderLegacy(long skuId, String name,
									  String mobile, String address, long receiveTime, String remark, long prepayPrice,
									  String orderItemName, String qrCodeId, String groupStyle, Callbacks.Callback<String> callback) {
		// Plain relay: the callback is wrapped, but each event passes through unchanged.
		service.createOrderLegacy(skuId, name, mobile, address, receiveTime, remark, prepayPrice,
				orderItemName, qrCodeId, groupStyle, new Callbacks.Callback<String>() {

					@Override
					public void onFinish() {
						callback.onFinish();
					}

					@Override
					public void onSuccess(String arg) {
						callback.onSuccess(arg);
					}

					@Override
					public void onError(int code, String reason) {
						callback.onError(code, reason);
					}

				});
	}

	@Override
	public void createCheckout(HashMap<String, String> params,
			Callbacks.Callback<String> callback) {
		service.createCheckout(params, callback);
	}

	@Override
	@Deprecated
	public void fetchContractCheckoutIdLegacy(String orderId, String remark,
			Callbacks.Callback<String> callback) {
		service.fetchContractCheckoutIdLegacy(orderId, remark, callback);
	}

	@Override
	public void fetchContractCheckoutId(HashMap<String, String> params,
			Callbacks.Callback<String> callback) {
		service.fetchContractCheckoutId(params, callback);
	}

	@Override
	public void payContractByWeixin(String contractId, Callbacks.Callback<String> callback) {
		// onFinish and onSuccess are not forwarded here, so the caller's callback only hears of
		// errors.
		service.fetchContractCheckoutByWeixin(contractId, new Callbacks.Callback<PayReq>() {
			@Override
			public void onFinish() {

			}

			@Override
			public void onSuccess(PayReq arg) {
				if (arg != null) {
					wxApi.sendReq(arg);
				}
			}

			@Override
			public void onError(int code, String reason) {
				callback.onError(code, reason);
			}
		});
	}

	@Override
	public void payContractByAlipay(String contractId,
			Callbacks.Callback<String> callback) {
		service.fetchContractCheckoutByAlipay(contractId, new Callbacks.Callback<String>() {

			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(final String result) {
				LogUtil.error("yi", "fechContractCheckoutByAlipay >> result : "
						+ result);
				// Empty order strings are skipped. Only handler is checked, and alipayTask is set
				// alongside it by the Activity constructor.
				if (!TextUtils.isEmpty(result) && handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							AlipayResultSender.sendPayResult(context,
									alipayTask.pay(result, true));
						}
					});
				}
			}

			@Override
			public void onError(int code, String reason) {
				callback.onError(code, reason);
			}
		});
	}

	@Override
	public void queryWeixinPayResult(String checkoutId) {
		// The keys and values must match what PayIntentService reads for ACTION_QUERY_WEIXIN_PAY,
		// which requires all four to be non-empty.
		Bundle bundle = new Bundle();
		bundle.putString("checkout_id", checkoutId);
		bundle.putString("pay_channel",
				"weixin");
		bundle.putString("pay_type",
				"APP");
		bundle.putString("pay_source",
				"android");

		Intent intent = new Intent();
		intent.setAction(AppConstants.IntentActions.ACTION_QUERY_WEIXIN_PAY);
		// setPackage limits the intent to this app's package, so the query is handled by the app's
		// own service.
		intent.setPackage(context.getPackageName());
		intent.putExtras(bundle);

		context.startService(intent);
	}

	@Override
	public void queryAlipayPayResult(String checkoutId) {
		// A pay_type is added here, but the Alipay branch of PayIntentService does not read it and
		// queries with an empty type.
		Bundle bundle = new Bundle();
		bundle.putString("checkout_id", checkoutId);
		bundle.putString("pay_channel",
				"alipay");
		bundle.putString("pay_type",
				"APP");
		bundle.putString("pay_source",
				"android");
		Intent intent = new Intent();
		intent.setAction(AppConstants.IntentActions.ACTION_QUERY_ALIPAY_PAY);
		intent.setPackage(context.getPackageName());
		intent.putExtras(bundle);

		context.startService(intent);
	}

	@Override
	public void queryPosPayResult(String checkoutId) {
		// No pay_type is set, because the POS branch needs only checkout_id, pay_channel and
		// pay_source.
		Bundle bundle = new Bundle();
		bundle.putString("checkout_id", checkoutId);
		bundle.putString("pay_channel",
				"pos");
		bundle.putString("pay_source",
				"pos");

		Intent intent = new Intent();
		intent.setAction(AppConstants.IntentActions.ACTION_QUERY_POS_PAY);
		intent.setPackage(context.getPackageName());
		intent.putExtras(bundle);

		context.startService(intent);
	}

	@Override
	public void fetchCheckoutId(String orderId, String payType, Callbacks.Callback<String> callback) {
		service.fetchCheckoutId(orderId,  payType, callback);
	}

	@Override
	public void verifyAccount(Callbacks.Callback<Boolean> callback) {
		service.verifyAccount(callback);
	}

	@Override
	public void fetchQrCodeInfo(String qrCodeId, Callbacks.Callback<String> callback) {
		service.fetchQrCodeInfo(qrCodeId, callback);
	}

	/**
	 * Shared base holding one numeric value. SubInfo adds nothing to it, and ExtraInfo adds a
	 * count.
	 */
	private static class BaseInfo {
		public long value;
	}

	public static class SubInfo extends BaseInfo {
	}

	public static final class ExtraInfo extends BaseInfo {
		public int count;
	}
}
