/*
 * Creates checkouts, turns their ids into WeChat or Alipay payment data, checks payment status and
 * fetches QR code data, each through an HTTP post whose reply is parsed here. The map-based create
 * methods post to "/user/checkoutId", and the WeChat and Alipay variants pass the returned id to
 * getPayRequest or getAlipayOrder, which both post to "/pay/pay" through requestPayment. Every
 * reply is read as JSON with a "baseOutput" object holding "code" and "message" beside a "data"
 * field, and isSuccess(code) chooses between the success path and the error path. Every method
 * that posts calls the callback's onFinish before sending, so onFinish arrives ahead of any
 * result. Parse failures reach callers as onSuccess(null), or as onSuccess("fail") in the status
 * queries, rather than as onError.
 */
package com.lanlatra.galaxy.discount.core.api;

import android.content.Context;
import android.text.TextUtils;

import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.galaxy.discount.base.PaymentClient;
import com.lanlatra.galaxy.discount.core.HttpClient;
import com.lanlatra.galaxy.discount.core.callback.Callbacks;
import com.lanlatra.lib.log.LogUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.HashMap;

import org.json.JSONObject;

public class CheckoutPayment extends PaymentClient implements WechatPayApi {

    /**
     * Shared client taken from HttpClient.getInstance(); every request in this class goes through
     * its post method with a URL from buildUrl and a callback that receives the response body as a
     * String.
     */
    private HttpClient service;

    /**
     * Construction only fetches the shared HttpClient instance, which every later request uses.
     */
    public CheckoutPayment(Context context) {
        service = HttpClient.getInstance();
    }

    /**
     * 请求微信创建预付款方法
     */
    @Override
    public void getPayRequest(long checkoutId, Callbacks.Callback<PayReq> callback) {
        // Posts with channel "weixin" and turns the returned string into a WeChat OpenSDK PayReq;
        // onFinish and onError pass straight through, so only the success path differs from
        // getAlipayOrder.
        requestPayment(checkoutId, "weixin", new Callbacks.Callback<String>() {
            @Override
            public void onFinish() {
                callback.onFinish();
            }

            @Override
            public void onSuccess(String data) {
                // An empty result is passed on as onSuccess(null), like other parse failures.
                if (!TextUtils.isEmpty(data)) {
                    // Each of the seven PayReq fields is filled by looking up its key with
                    // parseWxParam in the same string, with "&" appended once; for example the key
                    // "prepayid" fills req.prepayId. The keys here have to match the names the
                    // server puts in the data string.
                    String recievePayString = data + "&";
                    PayReq req = new PayReq();
                    req.appId = parseWxParam("appid", recievePayString);
                    req.partnerId = parseWxParam("partnerid", recievePayString);
                    req.prepayId = parseWxParam("prepayid", recievePayString);
                    req.nonceStr = parseWxParam("noncestr", recievePayString);
                    req.timeStamp = parseWxParam("timestamp", recievePayString);
                    req.packageValue = parseWxParam("package", recievePayString);
                    req.sign = parseWxParam("sign", recievePayString);
                    callback.onSuccess(req);
                } else {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    @Override
    public void getAlipayOrder(long checkoutId, Callbacks.Callback<String> callback) {
        // Posts with channel "alipay" and hands the server's data string to the caller unchanged,
        // including null for an empty or unparsable reply.
        requestPayment(checkoutId, "alipay", new Callbacks.Callback<String>() {
            @Override
            public void onFinish() {
                callback.onFinish();
            }

            @Override
            public void onSuccess(String data) {
                callback.onSuccess(data);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    /**
     * 发起支付请求
     */
    private void requestPayment(long checkoutId, String channel, Callbacks.Callback<String> cb) {
        // Builds the body for "/pay/pay": besides token, channel and checkoutId it always sends
        // type "APP", paymentSource "android" and empty openId, authCode and extraData. A
        // checkoutId of 123 is sent as "123". Only this method passes its map through
        // addCommonParams before posting.
        HashMap<String, String> map = new HashMap<>();
        map.put("token", getToken());
        map.put("channel", channel);
        map.put("type", "APP");
        map.put("paymentSource", "android");
        map.put("openId", "");
        map.put("authCode", "");
        map.put("extraData", "");
        map.put("checkoutId", String.valueOf(checkoutId));
        // onFinish is called synchronously before the post is issued, so callers get it ahead of
        // any result or error.
        cb.onFinish();
        service.post(buildUrl("/pay/pay"), addCommonParams(map), new
                HttpClient.ResultCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        // A body that fails the JSON check skips parsing and is reported as
                        // onSuccess(null).
                        if (ToastUtil.isValidJson(data)) {
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                // A missing "baseOutput" or "code" makes getJSONObject or getInt
                                // throw, and the catch below turns that into onSuccess(null)
                                // rather than onError.
                                JSONObject baseOutputObject = jsonObject.getJSONObject
                                        ("baseOutput");
                                String message = baseOutputObject.optString("message"); //返回的提示信息
                                if (baseOutputObject != null) {
                                    int code = baseOutputObject.getInt
                                            ("code");
                                    if (isSuccess(code)) {
                                        // With a success code "data" is required; if it is absent
                                        // getString throws and the result is onSuccess(null). An
                                        // empty string is also reported as null, so callers see
                                        // null for every failed or empty reply.
                                        String datas = jsonObject.getString("data");
                                        if (TextUtils.isEmpty(datas)) {
                                            cb.onSuccess(null);
                                        } else {
                                            cb.onSuccess(datas);
                                        }
                                    } else {
                                        // A non-success code goes to onError with the server's
                                        // message, or with the fixed fallback text when the
                                        // message is empty.
                                        cb.onError(code, TextUtils.isEmpty(message) ? "服务失败" : message);
                                    }
                                }
                            } catch (Exception e) {
                                LogUtil.error("yi", "", e);
                                cb.onSuccess(null);
                            }
                        } else {
                            cb.onSuccess(null);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // Transport errors from HttpClient are forwarded unchanged.
                        cb.onError(errorCode, errorMessage);
                    }
                });
    }

    /**
     * 创建交易流水后请求微信支付参数
     */
    @Override
    public void createPayRequestFromMap(final HashMap<String, String> parasmMap, final Callbacks.Callback<PayReq> callback) {
        // Creates a checkout from the caller's map, then requests WeChat payment parameters for
        // the returned id. onFinish fires here and again inside requestPayment, so on the full
        // success path the callback sees it twice.
        callback.onFinish();
        // A null map ends the call after onFinish with no further callback.
        if (parasmMap != null) {
            // The token is written into the caller's own map, so the map is changed by this call.
            parasmMap.put("token", getToken());
            service.post(buildUrl("/user/checkoutId"), parasmMap, new HttpClient.ResultCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject != null) {
                            JSONObject baseOutputObject = jsonObject
                                    .getJSONObject("baseOutput");
                            int code = baseOutputObject.getInt("code");
                            String message = baseOutputObject.optString("message"); //返回的提示信息.
                            if (isSuccess(code)) {
                                // The id arrives as text and is parsed with Long.valueOf; a
                                // non-numeric id throws inside the try and ends as
                                // onSuccess(null). For "123" the next request posts checkoutId
                                // "123" with channel "weixin".
                                String checkoutId = jsonObject.getString("data");
                                LogUtil.error("yi", "createCheckout >> checkoutId : " + checkoutId);
                                // An empty id ends the call with no callback after onFinish.
                                if (!TextUtils.isEmpty(checkoutId)) {
                                    getPayRequest(Long.valueOf(checkoutId), callback);
                                    // The id is stored under "pre_checkout_id" only when it is
                                    // non-empty, after the payment request has been started.
                                    PreferenceHelper.getInstance().putValue("pre_checkout_id", checkoutId);
                                }
                            } else {
                                // The server message is passed as is here, without the fallback
                                // text that requestPayment uses.
                                callback.onError(code, message);
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.error("yi", "create checkout error.", e);
                        // Bad JSON, a missing "baseOutput", "code" or "data", or a non-numeric id
                        // all end here as onSuccess(null).
                        callback.onSuccess(null);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    callback.onError(errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void createAlipayOrderFromMap(HashMap<String, String> paramsMap, final Callbacks.Callback<String> listener) {
        listener.onFinish();
        // Same flow as createPayRequestFromMap but ending in getAlipayOrder: a null map stops
        // after onFinish, the token is added to the caller's map, and an empty id gives no further
        // callback.
        if (paramsMap != null) {
            paramsMap.put("token", getToken());
            service.post(buildUrl("/user/checkoutId"), paramsMap, new HttpClient.ResultCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject != null) {
                            JSONObject baseOutputObject = jsonObject
                                    .getJSONObject("baseOutput");
                            int errorCode = baseOutputObject.getInt("code");
                            String message = baseOutputObject.optString("message"); //返回的提示信息.
                            if (isSuccess(errorCode)) {
                                String checkoutId = jsonObject.getString("data");
                                LogUtil.error("yi", "createCheckout >> checkoutId : " + checkoutId);
                                if (!TextUtils.isEmpty(checkoutId)) {
                                    // The id feeds getAlipayOrder, which posts with channel "alipay".
                                    // The listener then gets a second onFinish from
                                    // requestPayment.
                                    getAlipayOrder(Long.valueOf(checkoutId), listener);
                                    // The store happens after getAlipayOrder has been called, and
                                    // only for a non-empty id.
                                    PreferenceHelper.getInstance().putValue("pre_checkout_id", checkoutId);
                                }
                            } else {
                                listener.onError(errorCode, message);
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.error("yi", "create checkout error.", e);
                        // Parse errors, including a non-numeric id rejected by Long.valueOf, end
                        // as onSuccess(null).
                        listener.onSuccess(null);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    listener.onError(errorCode, errorMessage);
                }
            });
        }
    }

    @Deprecated
    @Override
    public void createPayRequestLegacy(long skuId, String consigneeName, String mobile, String address,
                                 long receiveTime, String remark, String groupStyle, final Callbacks.Callback<PayReq> listener) {
        // Builds the checkout map from loose fields instead of a caller map. String.valueOf turns
        // a null name, mobile or address into the text "null", while remark is put as given and
        // may be null; addressId is always "-1".
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("token", getToken());
        paramsMap.put("skuId", String.valueOf(skuId));
        paramsMap.put("consignee", String.valueOf(consigneeName));
        paramsMap.put("mobile", String.valueOf(mobile));
        paramsMap.put("address", String.valueOf(address));
        paramsMap.put("addressId", String.valueOf(-1));
        paramsMap.put("receiveTime", String.valueOf(receiveTime));
        paramsMap.put("message", remark);
        // discount is sent only when groupStyle is non-null; an empty string is still sent.
        if (groupStyle != null) {
            paramsMap.put("discount", groupStyle);
        }
        // With no null guard here, the post always follows onFinish.
        listener.onFinish();
        service.post(buildUrl("/user/checkoutId"), paramsMap, new HttpClient.ResultCallback<String>() {

            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject != null) {
                        JSONObject baseOutputObject = jsonObject.getJSONObject("baseOutput");
                        int errorCode = baseOutputObject.getInt("code");
                        String message = baseOutputObject.optString("message"); //返回的提示信息.
                        if (isSuccess(errorCode)) {
                            String checkoutId = jsonObject.getString("data");
                            LogUtil.error("yi", "createCheckout >> checkoutId : " + checkoutId);
                            if (!TextUtils.isEmpty(checkoutId)) {
                                // Continues into getPayRequest just as createPayRequestFromMap
                                // does, so the listener again gets onFinish a second time.
                                getPayRequest(Long.valueOf(checkoutId), listener);
                                PreferenceHelper.getInstance().putValue("pre_checkout_id", checkoutId);
                            }
                        } else {
                            listener.onError(errorCode, message);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.error("yi", "create checkout error.", e);
                    listener.onSuccess(null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                listener.onError(errorCode, errorMessage);
            }
        });
    }

    @Override
    public void createCheckout(HashMap<String, String> paramsMap, final Callbacks.Callback<String> listener) {
        // Creates a checkout only and returns its id; no payment request follows.
        listener.onFinish();
        if (paramsMap != null) {
            paramsMap.put("token", getToken());
            service.post(buildUrl("/user/checkoutId"), paramsMap, new HttpClient.ResultCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject != null) {
                            JSONObject baseOutputObject = jsonObject
                                    .getJSONObject("baseOutput");
                            int errorCode = baseOutputObject.getInt("code");
                            String message = baseOutputObject.optString("message"); //返回的提示信息.
                            if (isSuccess(errorCode)) {
                                String checkoutId = jsonObject.getString("data");
                                LogUtil.error("yi", "createCheckout >> checkoutId : " + checkoutId);
                                // Unlike createOrderLegacy, an empty id still gets a callback,
                                // onSuccess(null); a missing "data" reaches the same result
                                // through the catch.
                                if (!TextUtils.isEmpty(checkoutId)) {
                                    listener.onSuccess(checkoutId);
                                } else {
                                    listener.onSuccess(null);
                                }
                            } else {
                                // The server message is passed unchanged, even when empty.
                                listener.onError(errorCode, message);
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.error("yi", "create checkout error.", e);
                        listener.onSuccess(null);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    listener.onError(errorCode, errorMessage);
                }
            });
        }
    }


    @Deprecated
    @Override
    public void createOrderLegacy(long skuId, String consigneeName, String mobile, String address,
            long receiveTime, String remark, long prepayPrice, String orderItemName, String qrCodeId, String groupStyle, final Callbacks.Callback<String> listener) {
        // Sends the same fields as createPayRequestLegacy plus prepayPrice as its decimal text, so
        // 1999 becomes "1999".
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("token", getToken());
        paramsMap.put("skuId", String.valueOf(skuId));
        paramsMap.put("consignee", String.valueOf(consigneeName));
        paramsMap.put("mobile", String.valueOf(mobile));
        paramsMap.put("address", String.valueOf(address));
        paramsMap.put("addressId", String.valueOf(-1));
        paramsMap.put("receiveTime", String.valueOf(receiveTime));
        paramsMap.put("message", remark);
        paramsMap.put("prepayPrice", String.valueOf(prepayPrice));
        if (groupStyle != null) {
            paramsMap.put("discount", groupStyle);
        }
        // orderItemName and qrCodeId are added only when non-empty, while discount only needs
        // groupStyle to be non-null.
        if (!TextUtils.isEmpty(orderItemName)) {
            paramsMap.put("orderItemName", orderItemName);
        }
        if (!TextUtils.isEmpty(qrCodeId)) {
            paramsMap.put("qrCodeId", qrCodeId);
        }
        listener.onFinish();
        service.post(buildUrl("/user/checkoutId"), paramsMap, new HttpClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject != null) {
                        JSONObject baseOutputObject = jsonObject.getJSONObject("baseOutput");
                        int errorCode = baseOutputObject.getInt("code");
                        String message = baseOutputObject.optString("message"); //返回的提示信息.
                        if (isSuccess(errorCode)) {
                            String checkoutId = jsonObject.getString("data");
                            LogUtil.error("yi", "createCheckout >> checkoutId : " + checkoutId);
                            // An empty id produces no callback after onFinish, unlike
                            // createCheckout, which reports onSuccess(null).
                            if (!TextUtils.isEmpty(checkoutId)) {
                                listener.onSuccess(checkoutId);
                            }
                        } else {
                            listener.onError(errorCode, message);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.error("yi", "create checkout error.", e);
                    listener.onSuccess(null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                listener.onError(errorCode, errorMessage);
            }
        });
    }

    @Override
    public void fetchContractCheckoutId(HashMap<String, String> paramsMap, final Callbacks.Callback<String> listener) {
        // Posts to "/user/contractCheckoutId" instead of "/user/checkoutId"; a null map ends after
        // onFinish, and the token is added to the caller's map.
        listener.onFinish();
        if (paramsMap != null) {
            paramsMap.put("token", getToken());
            service.post(buildUrl("/user/contractCheckoutId"), paramsMap, new HttpClient
                    .ResultCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject != null) {
                            JSONObject baseOutputObject = jsonObject
                                    .optJSONObject("baseOutput");
                            String message = baseOutputObject.optString("message"); //返回的提示信息.
                            if (baseOutputObject != null) {
                                // optInt reads a missing "code" as 0, and isSuccess decides which
                                // path that takes.
                                int code = baseOutputObject.optInt("code");
                                if (isSuccess(code)) {
                                    // optString yields "" for a missing "data", which the empty
                                    // check below turns into onSuccess(null).
                                    String checkoutId = jsonObject.optString("data");
                                    if (!TextUtils.isEmpty(checkoutId)) {
                                        listener.onSuccess(checkoutId);
                                    } else {
                                        listener.onSuccess(null);
                                    }
                                } else {
                                    // A non-success code goes to onError with the server message,
                                    // or with the fallback text when that is empty.
                                    listener.onError(code,TextUtils.isEmpty(message) ? "服务失败" :
                                            message);
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.error("yi", "fech contract check out error.", e);
                        listener.onSuccess(null);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    listener.onError(errorCode, errorMessage);
                }
            });
        }
    }

    @Deprecated
    @Override
    public void fetchContractCheckoutIdLegacy(String orderId, String remark, final Callbacks.Callback<String>
            listener) {
        LogUtil.error("yi", "fetchContractCheckout >> orderId : " + orderId);
        // Builds a map from orderId and remark, both put as given, so either may be sent as null.
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("token", getToken());
        paramsMap.put("orderId", orderId);
        paramsMap.put("message", remark);
        listener.onFinish();
        // Reply handling matches fetchContractCheckoutId: an empty or missing "data" gives
        // onSuccess(null), and a non-success code gives onError with the message or the fallback
        // text.
        service.post(buildUrl("/user/contractCheckoutId"), paramsMap, new HttpClient
                .ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject != null) {
                        JSONObject baseOutputObject = jsonObject
                                .optJSONObject("baseOutput");
                        String message = baseOutputObject.optString("message"); //返回的提示信息.
                        if (baseOutputObject != null) {
                            int errorCode = baseOutputObject.optInt("code");
                            if (isSuccess(errorCode)) {
                                String checkoutId = jsonObject.optString("data");
                                if (!TextUtils.isEmpty(checkoutId)) {
                                    listener.onSuccess(checkoutId);
                                } else {
                                    listener.onSuccess(null);
                                }
                            } else {
                                listener.onError(errorCode,TextUtils.isEmpty(message) ? "服务失败" :
                                        message);
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtil.error("yi", "fech contract check out error.", e);
                    listener.onSuccess(null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                listener.onError(errorCode, errorMessage);
            }
        });
    }

    /**
     * 创建支付请求签名
     */
    @Override
    public void createPayRequest(String checkoutId, Callbacks.Callback<PayReq> callback) {
        // An empty or null id makes no request and no callback. Long.valueOf runs outside any try
        // here, so a non-numeric id throws NumberFormatException to the caller before onFinish.
        if (!TextUtils.isEmpty(checkoutId)) {
            getPayRequest(Long.valueOf(checkoutId), callback);
        }
    }

    @Override
    public void createAlipayOrder(String checkoutId, Callbacks.Callback<String> callback) {
        // Same guard as createPayRequest; for "42" it starts getAlipayOrder with 42, and an empty
        // id gives no callback.
        if (!TextUtils.isEmpty(checkoutId)) {
            getAlipayOrder(Long.valueOf(checkoutId), callback);
        }
    }

    /**
     * 确认支付结果
     */
    @Override
    public void queryPaymentStatus(String checkoutId, String channel, String type, String paymentSource, final
    Callbacks.Callback<String> listener) {
        // An empty id skips the request and gives no callback, not even onFinish. channel, type
        // and paymentSource are sent as given.
        if (!TextUtils.isEmpty(checkoutId)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("token", getToken());
            map.put("checkoutId", checkoutId);
            map.put("channel", channel);
            map.put("type", type);
            map.put("paymentSource", paymentSource);
            listener.onFinish();
            // The status path is "/pay/queyPaymentStatus", distinct from "/pay/queyPayment" used
            // by queryPayment. Both read "paymentStatus" the same way.
            service.post(buildUrl("/pay/queyPaymentStatus"), map, new HttpClient.ResultCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        JSONObject baseOutputObject = jsonObject.getJSONObject("baseOutput");
                        if (baseOutputObject != null) {
                            int errorCode = baseOutputObject.getInt("code");
                            // On a success code the "paymentStatus" of the "data" object decides:
                            // 2 gives onSuccess("success"), any other integer gives
                            // onSuccess("fail"). A missing "data" or "paymentStatus" throws and
                            // also ends as "fail".
                            if (isSuccess(errorCode)) {
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                if (dataObject != null) {
                                    int state = dataObject.getInt("paymentStatus");
                                    LogUtil.error("yi", "fetchOrderStateAfterPay >> state : " + state);
                                    if (state == 2) {
                                        listener.onSuccess("success");
                                    } else {
                                        listener.onSuccess("fail");
                                    }
                                }
                            } else {
                                // A non-success code is reported as onSuccess("fail"), so callers
                                // of this method see only "success" or "fail" unless the transport
                                // itself fails.
                                listener.onSuccess("fail");
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.error("yi", "quer pay result form server error.", e);
                        listener.onSuccess("fail");
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    // Only transport errors from HttpClient reach onError in this method.
                    listener.onError(errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void queryPayment(String checkoutId, String channel, String type, String paymentSource,
            Callbacks.Callback<String> callback) {
        if (!TextUtils.isEmpty(checkoutId)) {
            // Builds the same body as queryPaymentStatus; an empty id again means no request and
            // no callback.
            HashMap<String, String> map = new HashMap<>();
            map.put("token", getToken());
            map.put("checkoutId", checkoutId);
            map.put("channel", channel);
            map.put("type", type);
            map.put("paymentSource", paymentSource);

            callback.onFinish();
            service.post(buildUrl("/pay/queyPayment"), map, new HttpClient.ResultCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        JSONObject baseOutputObject = jsonObject.getJSONObject("baseOutput");
                        if (baseOutputObject != null) {
                            int errorCode = baseOutputObject.getInt("code");
                            if (isSuccess(errorCode)) {
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                if (dataObject != null) {
                                    // paymentStatus 2 maps to "success" and any other value to
                                    // "fail", the same mapping as queryPaymentStatus.
                                    int state = dataObject.getInt("paymentStatus");
                                    if (state == 2) {
                                        callback.onSuccess("success");
                                    } else {
                                        callback.onSuccess("fail");
                                    }
                                }
                            } else {
                                // Unlike queryPaymentStatus, a non-success code goes to onError here,
                                // always with the fixed text "server error." rather than the
                                // server's message.
                                callback.onError(errorCode, "server error.");
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.error("yi", "query pay result form wx error.", e);
                        // Parse errors, including a missing "data" object, end as
                        // onSuccess("fail").
                        callback.onSuccess("fail");
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    callback.onError(errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void checkAvailable(Callbacks.Callback<Boolean> callback) {
        // do nothing!
    }

    @Override
    public void fetchCheckoutId(String orderId, String payType, Callbacks.Callback<String> callback) {
        if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(payType)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("token", getToken());
            // orderId is sent under "orderId" and payType under "payType". If either is
            // empty the request is skipped and no callback is made.
            map.put("orderId", orderId);
            map.put("payType", payType);
            callback.onFinish();
            service.post(buildUrl("/user/getCheckoutId"), map, new HttpClient.ResultCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject != null) {
                            JSONObject baseOutputObject = jsonObject
                                    .optJSONObject("baseOutput");
                            String message = baseOutputObject.optString("message"); //返回的提示信息.
                            if (baseOutputObject != null) {
                                // optInt reads a missing "code" as 0, and isSuccess decides which
                                // path that takes.
                                int errorCode = baseOutputObject.optInt("code");
                                if (isSuccess(errorCode)) {
                                    // The "data" text is passed even when empty: optString gives
                                    // "" for a missing field, so the caller may receive an empty
                                    // string here rather than null.
                                    String checkoutId = jsonObject.optString("data");
                                    callback.onSuccess(checkoutId);
                                } else {
                                    callback.onError(errorCode, TextUtils.isEmpty(message) ? "服务失败" :
                                            message);
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.error("yi", "fetch checkout id error.", e);
                        // Only exceptions during parsing lead to onSuccess(null).
                        callback.onSuccess(null);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    callback.onError(errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void fetchQrCodeInfo(String qrCodeId, Callbacks.Callback<String> callback) {
        // A null callback fails before any request is made. qrCodeId is not checked and may be
        // sent as null under "qrCodeId".
        if (callback == null) {
            throw new IllegalStateException("listener is null");
        }

        // onFinish fires before the map is built and the post is sent.
        callback.onFinish();
        HashMap<String, String> map = new HashMap<>();
        map.put("token",getToken());
        map.put("qrCodeId",qrCodeId);
        service.post(buildUrl("/user/getQrCode"),map,new HttpClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // "baseOutput" and "code" are read with throwing getters here, so a reply
                    // lacking either ends as onSuccess(null) through the catch.
                    JSONObject baseOutputObject = jsonObject.getJSONObject("baseOutput");
                    String message = baseOutputObject.optString("message"); //返回的提醒信息
                    if(baseOutputObject != null) {
                        int errorCode = baseOutputObject.getInt("code");
                        if(isSuccess(errorCode)) {
                            // The "data" text is handed to the caller as is, or "" when it is
                            // missing.
                            String checkoutId = jsonObject.optString("data");
                            callback.onSuccess(checkoutId);
                        }else {
                            callback.onError(errorCode, TextUtils.isEmpty(message)? "服务失败" : message);
                        }
                    }

                }catch (Exception e) {
                    LogUtil.error("yi","fetch get qrcode error.",e);
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.onError(errorCode,errorMessage);
            }
        });
    }
}
