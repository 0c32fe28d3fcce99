/*
 * Singleton that turns each account call into one HTTP request and reports the outcome through
 * notifyResult under a fixed result code per operation, with 0 and an empty message on success or
 * the error code and message on failure. Six methods add the stored token to the parameters when
 * one exists. The pay and user endpoints go through buildUrl, and the login, password and
 * registration ones through buildUserApiUrl. String replies are checked either by a ParseCallback
 * passed to parseResult or parsePayResult, or, for the user endpoints, by reading a baseOutput
 * object inline.
 */
package com.lanlatra.lib.api.account;

import android.content.Context;
import android.text.TextUtils;

import com.lanlatra.lib.api.BaseApi;
import com.lanlatra.lib.api.ImageInfo;
import com.lanlatra.lib.api.RequestCallbacks;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 账户登录、注册
 */
public class AccountApi extends BaseApi implements AccountService {

	/**
	 * Guards creation of the shared instance; being static, it exists before any instance does.
	 */
	private static Object lock = new Object();

	private static AccountApi instance;

	private AccountApi(Context context) {
		super(context);
	}

	/**
	 * Creates the instance on the first call with that call's Context; later calls return the same
	 * object and ignore their argument. Holding the lock across both the check and the creation
	 * keeps two threads from building two instances.
	 */
	public static AccountApi getInstance(Context context) {
		synchronized (lock) {
			if (instance == null) {
				instance = new AccountApi(context);
			}
			return instance;
		}
	}
	@Override
	public void verifyPayCode(Context context, HashMap<String, String> params) {
		// The token goes into the map returned by buildPayParams, not straight into params as in
		// the methods below.
		String unionId = getToken(context);
		HashMap<String, String>payParams = buildPayParams(context, params);
		if(!TextUtils.isEmpty(unionId)) {
			payParams.put("token", unionId);
		}
		// The only call here that asks for a typed ImageInfo reply; that object is forwarded
		// unchanged as the data of result 2074.
		httpClient.requestObject(context, buildUrl("/pay/verifyCode"), payParams, new RequestCallbacks.ResultListener<ImageInfo>() {

			@Override
			public void onSuccess(ImageInfo data) {
				notifyResult(2074, data, 0, "");
			}

			@Override
			public void onFailure(int code, String msg) {
				notifyResult(2074, null, code, msg);
			}
		});

	}

	@Override
	public void sendMsgCode(Context context, HashMap<String, String> params) {
		String unionId = getToken(context);
		// Writes the token into the caller's own map, so the caller sees the extra entry
		// afterwards; with a non-empty token, a null params throws NullPointerException.
		if (!TextUtils.isEmpty(unionId)) {
			params.put("token", unionId);
		}
		httpClient.requestString(context, buildUrl("/pay/sendMsgCode"), params, new RequestCallbacks.ResultListener<String>() {

			@Override
			public void onSuccess(String result) {
				// A successful transport is not yet a success: parsePayResult decides, so 2075 can
				// carry a nonzero code either from a failed request or from a reply it rejects.
				parsePayResult(result, new ParseCallback() {

					@Override
					public void onSuccess() {
						notifyResult(2075, null, 0, "");
					}

					@Override
					public void onFailure(int code, String msg) {
						notifyResult(2075, null, code, msg);
					}

				});
			}

			@Override
			public void onFailure(int code, String msg) {
				notifyResult(2075, null, code, msg);
			}
		});
	}

	@Override
	public void loginByCode(Context context, HashMap<String, String> params) {
		String unionId = getToken(context);
		if (!TextUtils.isEmpty(unionId)) {
			params.put("token", unionId);
		}
		// The action travels in the query string of the path given to buildUserApiUrl, and params
		// are sent alongside it.
		httpClient.requestString(context, buildUserApiUrl("/UserApi.php?action=appLoginByCode"), params, new RequestCallbacks.ResultListener<String>() {

			@Override
			public void onSuccess(String result) {
				// Uses parseResult and its no-argument onSuccess, so result 2076 carries no data.
				parseResult(result, new ParseCallback() {

					@Override
					public void onSuccess() {
						notifyResult(2076, null, 0, "");
					}

					@Override
					public void onFailure(int code, String msg) {
						notifyResult(2076, null, code, msg);
					}

				});
			}

			@Override
			public void onFailure(int code, String msg) {
				notifyResult(2076, null, code, msg);
			}
		});
	}

	@Override
	public void editPwdByMobile(Context context, HashMap<String, String> params) {
		String unionId = getToken(context);

		if (!TextUtils.isEmpty(unionId)) {
			params.put("token", unionId);
		}
		httpClient.requestString(context, buildUserApiUrl("/UserApi.php?action=appEditPwdByMobile"), params, new RequestCallbacks.ResultListener<String>() {

			@Override
			public void onSuccess(String result) {
				// Overrides the String form of onSuccess, so the parsed data string becomes the
				// payload of result 2077.
				parseResult(result, new ParseCallback() {

					@Override
					public void onSuccess(String data) {
						notifyResult(2077, data, 0, "");
					}

					@Override
					public void onFailure(int code, String msg) {
						notifyResult(2077, null, code, msg);
					}

				});
			}

			@Override
			public void onFailure(int code, String msg) {
				notifyResult(2077, null, code, msg);
			}
		});
	}

	@Override
	public void loginByCodeList(Context context, HashMap<String, String> params) {
		String unionId = getToken(context);

		if (!TextUtils.isEmpty(unionId)) {
			params.put("token", unionId);
		}
		// Posts the same appLoginByCode action as loginByCode; the difference is on the reply
		// side, where the JSONArray form of onSuccess forwards the parsed array as the data of
		// result 2078.
		httpClient.requestString(context, buildUserApiUrl("/UserApi.php?action=appLoginByCode"), params, new RequestCallbacks.ResultListener<String>() {

			@Override
			public void onSuccess(String result) {
				parseResult(result, new ParseCallback() {

					@Override
					public void onSuccess(JSONArray data) {
						notifyResult(2078, data, 0, "");
					}

					@Override
					public void onFailure(int code, String msg) {
						notifyResult(2078, null, code, msg);
					}

				});
			}

			@Override
			public void onFailure(int code, String msg) {
				notifyResult(2078, null, code, msg);
			}
		});

	}

	@Override
	public void regByMobile(Context context, HashMap<String, String> params) {
		String unionId = getToken(context);

		if (!TextUtils.isEmpty(unionId)) {
			params.put("token", unionId);
		}
		// Like loginByCodeList, it takes the JSONArray form of the parsed reply, reported here
		// under 2079.
		httpClient.requestString(context, buildUserApiUrl("/UserApi.php?action=appRegByMobile"), params, new RequestCallbacks.ResultListener<String>() {

			@Override
			public void onSuccess(String result) {
				parseResult(result, new ParseCallback() {

					@Override
					public void onSuccess(JSONArray data) {
						notifyResult(2079, data, 0, "");
					}

					@Override
					public void onFailure(int code, String msg) {
						notifyResult(2079, null, code, msg);
					}

				});
			}

			@Override
			public void onFailure(int code, String msg) {
				notifyResult(2079, null, code, msg);
			}
		});

	}

	@Override
	public void userIdentify(Context context, HashMap<String, String> params) {
		// buildUserParams prepares the map, and this method adds no token itself; the request goes
		// through sendRequest rather than httpClient directly.
		HashMap<String, String> requestParams = buildUserParams(context, params);
		sendRequest(context, buildUrl("/user/identify4BaoGang"), requestParams, new RequestCallbacks.ResultListener<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					// Expected reply shape is {"baseOutput":{"code":...,"message":...}}; a reply
					// that is not JSON, lacks baseOutput, or has no code convertible to int throws
					// and lands in the catch.
					JSONObject object = new JSONObject(result);
					JSONObject outputObj = object.getJSONObject("baseOutput");
					String message = outputObj.optString("message");
					if (outputObj != null) {
						int status = outputObj.getInt("code");
						// isSuccess decides which codes count. If it rejects code 1001 with
						// message "m", listeners get (2068, null, 1001, "m").
						if (isSuccess(status)) {
							notifyResult(2068, null, 0, "");
						} else {
							notifyResult(2068, null, status,message);
						}
					}
				} catch (Exception e) {
					// Any parse error is reported as -1 with a fixed message instead of passing on
					// the exception.
					notifyResult(2068, null, -1, "数据异常");
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				notifyResult(2068, null, code, msg);

			}
		});

	}

	/**
	 * Same reply handling as userIdentify, against the pay endpoint, reported as 2069.
	 */
	@Override
	public void userPay(Context context, HashMap<String, String> params) {
		HashMap<String, String> requestParams = buildUserParams(context, params);
		sendRequest(context, buildUrl("/user/pay4BaoGang"), requestParams, new RequestCallbacks.ResultListener<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject object = new JSONObject(result);
					JSONObject outputObj = object.getJSONObject("baseOutput");
					String message = outputObj.optString("message");
					if (outputObj != null) {
						int status = outputObj.getInt("code");
						if (isSuccess(status)) {
							notifyResult(2069, null, 0, "");
						} else {
							notifyResult(2069, null, status, message);
						}
					}
				} catch (Exception e) {
					notifyResult(2069, null, -1, "数据异常");
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				notifyResult(2069, null, code, msg);
			}
		});
	}
	/**
	 * Jzgj form of userIdentify: only the path differs, and it reports under the same code 2068,
	 * so a listener cannot tell the two apart by code alone.
	 */
	@Override
	public void userIdentifyJzgj(Context context, HashMap<String, String> params) {
		HashMap<String, String> requestParams = buildUserParams(context, params);
		sendRequest(context, buildUrl("/user/identify4BaoGangJzgj"), requestParams, new RequestCallbacks.ResultListener<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject object = new JSONObject(result);
					JSONObject outputObj = object.getJSONObject("baseOutput");
					String message = outputObj.optString("message");
					if (outputObj != null) {
						int status = outputObj.getInt("code");
						if (isSuccess(status)) {
							notifyResult(2068, null, 0, "");
						} else {
							notifyResult(2068, null, status,message);
						}
					}
				} catch (Exception e) {
					notifyResult(2068, null, -1, "数据异常");
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				notifyResult(2068, null, code, msg);

			}
		});

	}

	/**
	 * Jzgj form of userPay; it also reports 2069, sharing that code with userPay.
	 */
	@Override
	public void userPayJzgj(Context context, HashMap<String, String> params) {
		HashMap<String, String> requestParams = buildUserParams(context, params);
		sendRequest(context, buildUrl("/user/pay4BaoGangJzgj"), requestParams, new RequestCallbacks.ResultListener<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject object = new JSONObject(result);
					JSONObject outputObj = object.getJSONObject("baseOutput");
					String message = outputObj.optString("message");
					if (outputObj != null) {
						int status = outputObj.getInt("code");
						if (isSuccess(status)) {
							notifyResult(2069, null, 0, "");
						} else {
							notifyResult(2069, null, status, message);
						}
					}
				} catch (Exception e) {
					notifyResult(2069, null, -1, "数据异常");
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				notifyResult(2069, null, code, msg);
			}
		});
	}

}
