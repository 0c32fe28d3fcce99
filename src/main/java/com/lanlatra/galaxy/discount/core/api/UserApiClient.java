/*
 * Implements the user, points, follow, site-track, tag and item calls of DiscountService as form
 * requests to a backend, on top of the PaymentClient base class. Most methods follow one path:
 * fill a string map, usually with the value of getToken, call the caller's onFinish, send the map
 * through the shared HttpClient to a path built by buildUrl, then parse the JSON body. The body is
 * read as a baseOutput object whose code is judged by isSuccess, plus a data member that is mapped
 * onto PayRepository or TradeServiceImpl holder types whose field names are reused for unrelated
 * values. The login methods also store the returned token and user id in PreferenceHelper. Error
 * reporting differs from method to method: some report onError, some onSuccess(null) and some
 * onSuccess(false).
 */
package com.lanlatra.galaxy.discount.core.api;

import android.content.Context;
import android.text.TextUtils;

import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.discount.base.PaymentClient;
import com.lanlatra.galaxy.discount.core.HttpClient;
import com.lanlatra.galaxy.discount.core.callback.Callbacks;
import com.lanlatra.galaxy.discount.pay.PayRepository;
import com.lanlatra.galaxy.discount.pay.TradeServiceImpl;
import com.lanlatra.galaxy.discount.util.ImageUtils;
import com.lanlatra.lib.api.model.user.ApiModels;
import com.lanlatra.lib.common.constant.ExtraKeys;
import com.lanlatra.lib.log.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserApiClient extends PaymentClient implements DiscountService {

    /**
     * One HttpClient from getInstance, taken when the object is built and used by every request
     * here; its ResultCallback hands back the response body as a String or a code and message on
     * transport failure.
     */
    private HttpClient httpClient = HttpClient.getInstance();

    /**
     * Sends the user name and a SHA-512 hex digest of the password to the bare base URL from
     * buildUrl(""). Neither result handler forwards anything, so the caller gets only the onFinish
     * call made before the request and never onSuccess or onError.
     */
    @Override
    public void reportEvent(String name, String psd, final Callbacks.Callback<String> callback) {
        callback.onFinish();
        HashMap<String, String> map = new HashMap();
        map.put("userName", name);
        // The password goes out only as the hex digest from ImageUtils.sha512Hex, not as plain
        // text.
        map.put("password", ImageUtils.sha512Hex(psd));

        httpClient.request(buildUrl(""), map, new HttpClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }

    /**
     * Registers an account at /user/registByApp with the account, hashed password, nickname and
     * real name, and returns the new user as a Receipt. On success the token and user id are saved
     * to preferences. A non-success code becomes onError with the server message, transport errors
     * pass through unchanged, and any exception while reading the body becomes onSuccess(null).
     */
    @Override
    public void login(final String account, final String psd, String nickName, String realName, final Callbacks.Callback<PayRepository.Receipt> callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userAccount", account);
        map.put("userPswd", ImageUtils.sha512Hex(psd));
        map.put("nickName", nickName);
        map.put("realName", realName);

        // onFinish runs at once, before the request is even sent, so for callers it marks dispatch
        // rather than completion; the result comes later through onSuccess or onError.
        callback.onFinish();

        httpClient.request(buildUrl("/user/registByApp"), map, new HttpClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // Logs the account at error level on every response, before the body is
                    // checked.
                    LogUtil.error("yi", "------->userName" + account);
                    // getJSONObject throws JSONException when baseOutput is absent or not an
                    // object, which sends control to the catch below and gives onSuccess(null).
                    JSONObject baseJson = json.getJSONObject("baseOutput");
                    String msg = baseJson.optString("message");
                    // getInt throws when code is missing or not numeric, which also ends in the
                    // catch.
                    int code = baseJson.getInt("code");
                    if (isSuccess(code)) {
                        PayRepository.Receipt receipt = new PayRepository.Receipt();
                        JSONObject dataJson = json.getJSONObject("data");
                        // token is read with getString, so a response without it fails into the
                        // catch, while userId and userPoint use opt readers and default to 0.
                        String token = dataJson.getString("token");
                        JSONObject userJson = dataJson.getJSONObject("userDetail");
                        long userId = userJson.optLong("userId");
                        // Receipt fields hold user data here: amount is the user id, receiptNo is
                        // the token and count is the point balance. For userDetail
                        // {"userId":42,"userPoint":10} and token "t", the receipt is amount 42,
                        // receiptNo "t", count 10.
                        receipt.amount = userId;
                        receipt.receiptNo = token;
                        receipt.count = userJson.optInt("userPoint");
                        // Both values are written before onSuccess, so code running in the
                        // callback already reads the new token and id from preferences.
                        PreferenceHelper.getInstance().putValue("api_token", token);
                        PreferenceHelper.getInstance().putValue("api_user_id", userId);
                        callback.onSuccess(receipt);
                    } else {
                        // optString gives "" for a missing message, so both a missing and an empty
                        // message are replaced by the fixed fallback text before onError.
                        if (TextUtils.isEmpty(msg)) {
                            msg = "服务失败";
                        }
                        callback.onError(code, msg);
                    }
                } catch (Exception e) {
                    LogUtil.error("yi", "register user error.", e);
                    // Every exception here, including a body that is not JSON, is reported as
                    // success with a null receipt, so callers must null-check the value given to
                    // onSuccess.
                    callback.onSuccess(null);

                }
            }

            @Override
            public void onError(int code, String msg) {
                // Transport failures keep the HttpClient's code and message.
                callback.onError(code, msg);
            }
        });
    }

    /**
     * Registration variant that also sends userType and bgCardNum; parsing, preference writes and
     * error handling match the four-argument login.
     */
    @Override
    public void login(final String account, final String psd, String nickName, String realName, String userType, String bgCardNum, final Callbacks.Callback<PayRepository.Receipt> callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userAccount", account);
        map.put("userPswd", ImageUtils.sha512Hex(psd));
        map.put("nickName", nickName);
        map.put("realName", realName);
        // Same endpoint as the four-argument login, with userType and bgCardNum added to the parameters.
        map.put("userType", userType);
        map.put("bgCardNum", bgCardNum);

        callback.onFinish();

        httpClient.request(buildUrl("/user/registByApp"), map, new HttpClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // If baseOutput is absent, getJSONObject throws before the null check below,
                    // so that case ends in the catch with onSuccess(null).
                    JSONObject baseJson = json.getJSONObject("baseOutput");
                    String msg = baseJson.optString("message");
                    if (baseJson != null) {
                        int code = baseJson.getInt("code");
                        if (isSuccess(code)) {
                            PayRepository.Receipt receipt = new PayRepository.Receipt();
                            JSONObject dataJson = json.getJSONObject("data");
                            String token = dataJson.getString("token");
                            JSONObject userJson = dataJson.getJSONObject("userDetail");
                            long userId = userJson.optLong("userId");
                            receipt.amount = userId;
                            receipt.receiptNo = token;
                            receipt.count = userJson.optInt("userPoint");
                            // Same as the four-argument login: the token and user id are persisted before
                            // onSuccess, and a missing userId is stored as 0.
                            PreferenceHelper.getInstance().putValue("api_token", token);
                            PreferenceHelper.getInstance().putValue("api_user_id", userId);
                            callback.onSuccess(receipt);
                        } else {
                            if (TextUtils.isEmpty(msg)) {
                                msg = "服务失败";
                            }
                            callback.onError(code, msg);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.error("yi", "register user error.", e);
                    callback.onSuccess(null);

                }
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }
        });
    }

    /**
     * Calls /user/addPoint4Open with only the token. No data is read from the reply: a success
     * code gives a new empty EmptyResult, a failing code gives onError with the server message or
     * the fallback, and an exception gives onSuccess(null).
     */
    @Override
    public void addPoint(final Callbacks.Callback<PayRepository.EmptyResult> callback) {
        HashMap<String, String> map = new HashMap();

        callback.onFinish();
        map.put("token", getToken());
        httpClient.request(buildUrl("/user/addPoint4Open"), map, new HttpClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The whole response body is logged at error level before parsing.
                LogUtil.error("yi", "cons---->result---->" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject baseJson = json.getJSONObject("baseOutput");
                    String msg = baseJson.optString("message");
                    if (baseJson != null) {
                        int code = baseJson.getInt("code");
                        if (isSuccess(code)) {
                            PayRepository.EmptyResult resu = new PayRepository.EmptyResult();
                            callback.onSuccess(resu);
                        } else {
                            if (TextUtils.isEmpty(msg)) {
                                msg = "服务失败";
                            }
                            callback.onError(code, msg);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.error("yi", "register user error.", e);
                    callback.onSuccess(null);

                }
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }
        });
    }

    /**
     * Fetches the point balance from /user/getUserPoint using only the token and returns it in the
     * code field of a PayRepository.ErrorCode.
     */
    @Override
    public void loadUser(final Callbacks.Callback<PayRepository.ErrorCode> callback) {
        HashMap<String, String> map = new HashMap();

        callback.onFinish();
        map.put("token", getToken());
        httpClient.request(buildUrl("/user/getUserPoint"), map, new HttpClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.error("yi", "cons---->result---->" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject baseJson = json.getJSONObject("baseOutput");
                    String msg = baseJson.optString("message");
                    if (baseJson != null) {
                        int code = baseJson.getInt("code");
                        if (isSuccess(code)) {
                            PayRepository.ErrorCode resu = new PayRepository.ErrorCode();
                            // optJSONObject returns null when data is missing or not an object;
                            // the next line then throws a NullPointerException, which the outer
                            // catch turns into onSuccess(null).
                            JSONObject dataJson = json.optJSONObject("data");
                            // For data {"userPoint":7} the result has code 7; a data object
                            // without userPoint gives 0.
                            resu.code = dataJson.optInt("userPoint");
                            callback.onSuccess(resu);
                        } else {
                            if (TextUtils.isEmpty(msg)) {
                                msg = "服务失败";
                            }
                            callback.onError(code, msg);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.error("yi", "register user error.", e);
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }
        });
    }

    /**
     * Asks /user/getSkuFocusNum for the follow state of one SKU, sending the token, the stored
     * device token and skuId, and returns the follower count and this user's flag in a PayStatus.
     */
    @Override
    public void fetchLikeStatus(String skuId, final Callbacks.Callback<PayRepository.PayStatus> callback) {
        HashMap<String, String> map = new HashMap();

        callback.onFinish();
        // The device token comes from preferences and is sent as "" when none was stored.
        String deviceToken = PreferenceHelper.getInstance().getString2(ExtraKeys.AppConfig.KEY_DEVICE_TOKEN, "");
        map.put("token", getToken());
        map.put("deviceToken", deviceToken);
        map.put("skuId", skuId);
        httpClient.request(buildUrl("/user/getSkuFocusNum"), map, new HttpClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.error("yi", "cons---->result---->" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject baseJson = json.getJSONObject("baseOutput");
                    String msg = baseJson.optString("message");
                    if (baseJson != null) {
                        int code = baseJson.getInt("code");
                        if (isSuccess(code)) {
                            PayRepository.PayStatus payStatus = new PayRepository.PayStatus();
                            JSONObject dataJson = json.optJSONObject("data");
                            // PayStatus is reused: code holds the focuseNum count and success the
                            // focused flag. For data {"focuseNum":12,"focused":true} the result is
                            // code 12, success true; missing keys give 0 and false.
                            payStatus.code = dataJson.optInt("focuseNum");
                            payStatus.success = dataJson.optBoolean("focused");
                            callback.onSuccess(payStatus);
                        } else {
                            if (TextUtils.isEmpty(msg)) {
                                msg = "服务失败";
                            }
                            callback.onError(code, msg);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.error("yi", "register user error.", e);
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }
        });
    }

    /**
     * Sets or clears the follow state of a SKU at /user/focusSku and parses the reply like
     * fetchLikeStatus, so the caller gets the count and flag as the server reports them after the
     * change.
     */
    @Override
    public void like(String skuId, int focused, final Callbacks.Callback<PayRepository.PayStatus> callback) {
        HashMap<String, String> map = new HashMap();

        callback.onFinish();
        String deviceToken = PreferenceHelper.getInstance().getString2(ExtraKeys.AppConfig.KEY_DEVICE_TOKEN, "");
        map.put("token", getToken());
        map.put("deviceToken", deviceToken);
        map.put("skuId", skuId);
        // The int is sent as its decimal text, e.g. 1 becomes "1"; this method does not check
        // which values are allowed.
        map.put("status", String.valueOf(focused));
        httpClient.request(buildUrl("/user/focusSku"), map, new HttpClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.error("yi", "cons---->result---->" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject baseJson = json.getJSONObject("baseOutput");
                    String msg = baseJson.optString("message");
                    if (baseJson != null) {
                        int code = baseJson.getInt("code");
                        if (isSuccess(code)) {
                            PayRepository.PayStatus payStatus = new PayRepository.PayStatus();
                            JSONObject dataJson = json.optJSONObject("data");
                            payStatus.code = dataJson.optInt("focuseNum");
                            payStatus.success = dataJson.optBoolean("focused");
                            callback.onSuccess(payStatus);
                        } else {
                            if (TextUtils.isEmpty(msg)) {
                                msg = "服务失败";
                            }
                            callback.onError(code, msg);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.error("yi", "register user error.", e);
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }
        });
    }

    /**
     * Loads the user's building-site track entries from /housekeep/listUserBuildingSiteTrack into
     * an OrderList of OrderDetail records. Each entry carries its creator, optional mentioned
     * users, comma-separated image URLs and optional replies. An entry that fails with a
     * JSONException is dropped while the rest are still returned.
     */
    @Override
    public void loadSettings(final Callbacks.Callback<PayRepository.OrderList> callback) {
        HashMap<String, String> params = new HashMap<>();

        callback.onFinish();
        params.put("token", getToken());
        httpClient.request(buildUrl("/housekeep/listUserBuildingSiteTrack"), params, new HttpClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject baseJson = json.getJSONObject("baseOutput");
                    if (baseJson != null) {
                        String msg = baseJson.optString("message");
                        int code = baseJson.getInt("code");
                        if (isSuccess(code)) {
                            PayRepository.OrderList orderlist = new PayRepository.OrderList();
                            // getJSONArray throws when data is missing or not an array, so that
                            // case ends in the outer catch with onSuccess(null) rather than an
                            // empty list.
                            JSONArray jsonArray = json.getJSONArray("data");
                            ArrayList<PayRepository.OrderDetail> orderList = new ArrayList<>();
                            if (jsonArray != null) {
                                int length = jsonArray.length();
                                for (int i = 0; i < length; i++) {
                                    // The per-entry try catches only JSONException: an entry
                                    // missing message, or with a bad atList, is logged and
                                    // skipped. A NullPointerException still escapes to the outer
                                    // catch and loses the whole list.
                                    try {
                                        JSONObject obj = jsonArray.getJSONObject(i);
                                        PayRepository.OrderDetail detail = new PayRepository.OrderDetail();
                                        // message is the only required field of an entry; every
                                        // other field uses an opt reader with a default.
                                        String orderContent = obj.getString("message");
                                        detail.status = orderContent;
                                        long createTime = obj.optLong("createTime");
                                        // OrderDetail fields hold track data: totalFee is the
                                        // createTime value, merchant the trackId as text and
                                        // remark the buildingId as text. A missing id becomes "0".
                                        detail.totalFee = createTime;
                                        long orderId = obj.optLong("trackId");
                                        detail.merchant = String.valueOf(orderId);
                                        long buildingId = obj.optLong("buildingId");
                                        detail.remark = String.valueOf(buildingId);
                                        // payer describes the entry's creator: userId as text,
                                        // creatorName as nickname and creatorRole as title.
                                        ApiModels.UserInfo user = new ApiModels.UserInfo();
                                        long userId = obj.optLong("userId");
                                        user.userId = String.valueOf(userId);
                                        LogUtil.error("yi", "publisher.userId " + user.userId);
                                        user.nickname = obj.optString("creatorName");
                                        user.title = obj.optString("creatorRole");
                                        // The int sponsorType is stored as text in type; if it
                                        // is missing, the value is "0".
                                        user.type = String.valueOf(obj.optInt("sponsorType"));
                                        detail.payer = user;

                                        ArrayList<ApiModels.UserInfo> list = new ArrayList<>();
                                        // optString also returns the JSON text of a nested array,
                                        // so atList parses the same whether the server sends an
                                        // array or a string holding one. Text that is not a JSON
                                        // array throws JSONException and drops the entry.
                                        String mAtActal = obj.optString("atList");
                                        if (!TextUtils.isEmpty(mAtActal)) {
                                            JSONArray array = new JSONArray(mAtActal);
                                            if (array != null) {
                                                int len = array.length();
                                                for (int j = 0; j < len; j++) {
                                                    ApiModels.UserInfo userInfo = new ApiModels.UserInfo();
                                                    // getJSONObject throws if an element is not an
                                                    // object, which drops the whole entry; the id is
                                                    // kept as text, not parsed as a number.
                                                    userInfo.nickname = array.getJSONObject(j).optString("name");
                                                    userInfo.userId = array.getJSONObject(j).optString("id");
                                                    list.add(userInfo);
                                                }
                                                // products is set only when atList is present and
                                                // non-empty; otherwise it keeps its default.
                                                detail.products = list;
                                            }
                                        }

                                        String imgMsg = obj.optString("imgSrc");
                                        if (!TextUtils.isEmpty(imgMsg)) {
                                            ArrayList<String> modes = new ArrayList<>();
                                            // split on commas keeps empty pieces in the middle but
                                            // drops trailing ones: "a.jpg,,b.jpg," gives ["a.jpg",
                                            // "", "b.jpg"].
                                            String src[] = imgMsg.split(",");
                                            for (String string : src) {
                                                modes.add(string);
                                            }
                                            // tags is set only when imgSrc is non-empty.
                                            detail.tags = modes;
                                        }
                                        // optJSONArray returns null when replyList is missing or
                                        // not an array, which leaves items unset.
                                        JSONArray reArr = obj.optJSONArray("replyList");
                                        if (reArr != null) {
                                            ArrayList<PayRepository.OrderItem> replyList = new ArrayList<>();
                                            int reLen = reArr.length();
                                            for (int k = 0; k < reLen; k++) {
                                                // optJSONObject returns null for an element that is
                                                // not an object; the next line then throws a
                                                // NullPointerException that the per-entry catch does
                                                // not handle, so the outer catch reports
                                                // onSuccess(null) for the whole response.
                                                JSONObject one = reArr.optJSONObject(k);
                                                PayRepository.OrderItem item = new PayRepository.OrderItem();
                                                // Reply fields are remapped: replyId to orderId,
                                                // trackId to title, message to currency and
                                                // createTime to createdTime. The replier goes into
                                                // amount as a UserInfo with vendorId stored in type.
                                                item.orderId = one.optString("replyId");
                                                item.title = one.optString("trackId");
                                                String content = one.optString("message");
                                                item.currency = content;
                                                long orderTime = one.optLong("createTime");
                                                item.createdTime = orderTime;
                                                ApiModels.UserInfo usi = new ApiModels.UserInfo();
                                                usi.userId = one.optString("userId");
                                                usi.nickname = one.optString("name");
                                                usi.title = one.optString("roleName");
                                                usi.type = one.optString("vendorId");
                                                item.amount = usi;
                                                replyList.add(item);
                                            }
                                            // items is set only when replyList is a JSON array;
                                            // an empty array gives an empty list.
                                            detail.items = replyList;
                                        }
                                        orderList.add(detail);
                                    } catch (JSONException e) {
                                        LogUtil.error("yi", "", e);
                                    }
                                }
                                // orders is set even when every entry was dropped, so an empty
                                // data array or all-bad entries give an empty list, not null.
                                orderlist.orders = orderList;
                            }
                            callback.onSuccess(orderlist);
                        } else {
                            if (TextUtils.isEmpty(msg)) {
                                msg = "服务失败";
                            }
                            callback.onError(code, msg);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.error("yi", "register user error.", e);
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }
        });
    }

    /**
     * Asks /housekeep/getUserBuildingSiteNum for the user's site count and reports true only when
     * it is above zero. A failing code or any parse error gives onSuccess(false) rather than
     * onError, so only transport failures reach onError. onFinish is called once before the token
     * is added and once just before the request.
     */
    @Override
    public void checkSiteMenu(final Callbacks.Callback<Boolean> callback) {
        HashMap<String, String> params = new HashMap<>();

        callback.onFinish();
        params.put("token", getToken());

        callback.onFinish();
        httpClient.request(buildUrl("/housekeep/getUserBuildingSiteNum"), params, new HttpClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject baseJson = json.getJSONObject("baseOutput");
                    if (baseJson != null) {
                        int code = baseJson.getInt("code");
                        if (isSuccess(code)) {
                            // optString returns the value as text, so a number 3 and a string "3"
                            // both work; a missing data gives "".
                            String data = json.optString("data");
                            // Integer.valueOf accepts only a decimal integer: "3" gives true, "0"
                            // or "-1" give false, and "", "2.5" or a value out of int range throw
                            // NumberFormatException, which the catch turns into false.
                            int assets = Integer.valueOf(data).intValue();
                            if (assets > 0) {
                                callback.onSuccess(true);
                            } else {
                                callback.onSuccess(false);
                            }
                        } else {
                            callback.onSuccess(false);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.error("yi", "", e);
                    callback.onSuccess(false);
                }
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }
        });
    }

    /**
     * Looks up tags by category name at /user/getTagByCategory and returns one QueryResult per
     * object in data, with its name as title. A failing code, missing data or a parse error gives
     * onSuccess(null), not onError. onFinish is called three times before the request.
     */
    @Override
    public void queryTags(String keyword, final Callbacks.Callback<ArrayList<PayRepository.QueryResult>> callback) {
        HashMap<String, String> params = new HashMap<>();

        callback.onFinish();
        params.put("name", keyword);
        params.put("token", getToken());

        callback.onFinish();

        callback.onFinish();
        httpClient.request(buildUrl("/user/getTagByCategory"), params, new HttpClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject baseJson = json.getJSONObject("baseOutput");
                    if (baseJson != null) {
                        int code = baseJson.getInt("code");
                        if (isSuccess(code)) {
                            ArrayList<PayRepository.QueryResult> list = new ArrayList<>();
                            JSONArray jsonArray = json.optJSONArray("data");
                            // When data is missing or is not an array, the response is delivered
                            // as onSuccess(null).
                            if (jsonArray != null) {
                                int length = jsonArray.length();
                                for (int i = 0; i < length; i++) {
                                    // Elements that are not objects are skipped:
                                    // [{"name":"a"},5,{"name":"b"}] gives titles "a" and "b". An
                                    // object without name gives a title of "".
                                    JSONObject jsonObj = jsonArray.optJSONObject(i);
                                    if (jsonObj != null) {
                                        PayRepository.QueryResult queryResult = new PayRepository.QueryResult();
                                        String name = jsonObj.optString("name");
                                        queryResult.title = name;
                                        list.add(queryResult);
                                    }
                                }
                                callback.onSuccess(list);
                            } else {
                                callback.onSuccess(null);
                            }
                        } else {
                            callback.onSuccess(null);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.error("yi", "", e);
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }
        });
    }

    /**
     * Same request and parsing as queryTags, but against /user/getTagByBrand for brand tags;
     * onFinish is called twice before the request.
     */
    @Override
    public void loadBrandTopics(String keyword, final Callbacks.Callback<ArrayList<PayRepository.QueryResult>> callback) {
        HashMap<String, String> params = new HashMap<>();

        callback.onFinish();
        params.put("name", keyword);
        params.put("token", getToken());

        callback.onFinish();

        httpClient.request(buildUrl("/user/getTagByBrand"), params, new HttpClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject baseJson = json.getJSONObject("baseOutput");
                    if (baseJson != null) {
                        int code = baseJson.getInt("code");
                        if (isSuccess(code)) {
                            ArrayList<PayRepository.QueryResult> list = new ArrayList<>();
                            JSONArray jsonArray = json.optJSONArray("data");
                            // When data is missing or is not an array, the response is delivered
                            // as onSuccess(null).
                            if (jsonArray != null) {
                                int length = jsonArray.length();
                                for (int i = 0; i < length; i++) {
                                    JSONObject jsonObj = jsonArray.optJSONObject(i);
                                    if (jsonObj != null) {
                                        PayRepository.QueryResult queryResult = new PayRepository.QueryResult();
                                        String name = jsonObj.optString("name");
                                        queryResult.title = name;
                                        list.add(queryResult);
                                    }
                                }
                                callback.onSuccess(list);
                            } else {
                                callback.onSuccess(null);
                            }
                        } else {
                            callback.onSuccess(null);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.error("yi", "", e);
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }
        });
    }

    /**
     * Fetches one product from /user/getItem1717 using the caller's parameter map. Unlike most
     * methods here, every failure is reported through onError: code -1 with the server message for
     * a failing code, and -1 with the fixed network message for a missing part or an exception.
     * Transport errors keep their own code.
     */
    @Override
    public void getSkuItem(HashMap<String, String> paramNames, final Callbacks.Callback<TradeServiceImpl.TradeOrder> callback) {
        callback.onFinish();
        // The token is written into the caller's own map, so after this call that map contains a
        // token entry.
        paramNames.put("token", getToken());

        callback.onFinish();

        httpClient.request(buildUrl("/user/getItem1717"), paramNames, new HttpClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.error("yi", "getItem1717 >> result : " + result);
                try {
                    JSONObject json = new JSONObject(result);
                    // optJSONObject is used here, so a missing baseOutput reaches the else branch
                    // with the fixed message instead of throwing.
                    JSONObject baseJson = json.optJSONObject("baseOutput");
                    LogUtil.error("yi", "getItem1717 >> baseJson : " + baseJson);

                    if (baseJson != null) {
                        String message = baseJson.optString("message");
                        int code = baseJson.getInt("code");
                        LogUtil.error("yi", "getItem1717 >> code : " + code);

                        if (isSuccess(code)) {
                            JSONObject dataJson = json.optJSONObject("data");
                            LogUtil.error("yi", "getItem1717 >> dataJson : " + dataJson);

                            // If data or productItem is absent, this is reported as onError(-1)
                            // with the fixed fallback message.
                            if (dataJson != null) {
                                JSONObject jsonObject = dataJson.optJSONObject("productItem");
                                LogUtil.error("yi", "getItem1717 >> productJson : " + jsonObject);

                                if (jsonObject != null) {
                                    // TradeOrder fields are reused: orderNo holds itemName,
                                    // orderType the int skuId and payer the description. A missing
                                    // skuId gives 0.
                                    int productId = jsonObject.optInt("skuId");
                                    String itemDesc = jsonObject.optString("itemName");
                                    TradeServiceImpl.TradeOrder product = new TradeServiceImpl.TradeOrder();
                                    product.orderNo = itemDesc;
                                    product.orderType = productId;
                                    String description = jsonObject.optString("description");
                                    product.payer = description;
                                    LogUtil.error("yi", "/user/getItem1717 >> product.payer : " + product.payer);

                                    JSONArray brandJsonArray = dataJson.optJSONArray("brandList");
                                    // Only the first brand entry is used, and its pictureUrl goes
                                    // into payee; an empty list or a first element that is not an
                                    // object leaves payee unset.
                                    if (brandJsonArray != null && brandJsonArray.length() > 0) {
                                        JSONObject brandJsonObject = brandJsonArray.optJSONObject(0);
                                        if (brandJsonObject != null) {
                                            product.payee = brandJsonObject.optString("pictureUrl");
                                        }
                                    }

                                    callback.onSuccess(product);
                                } else {
                                    callback.onError(-1, "主人，网络异常，请稍后再试！");
                                }
                            } else {
                                callback.onError(-1, "主人，网络异常，请稍后再试！");
                            }


                        } else {
                            // The server code is replaced by -1 and the message is passed as is,
                            // so it may be "" when the server sent none.
                            callback.onError(-1, message);
                        }
                    } else {
                        callback.onError(-1, "主人，网络异常，请稍后再试！");
                    }
                } catch (Exception e) {
                    LogUtil.error("yi", "", e);
                    callback.onError(-1, "主人，网络异常，请稍后再试！");
                }
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }
        });
    }

    /**
     * Sends an order id and the token to /user/editOrderRated and returns four text fields from
     * data in a CheckoutParams. A failing code, missing data or a parse error all give
     * onSuccess(null); only transport errors reach onError.
     */
    @Override
    public void loadItem(long orderId, final Callbacks.Callback<PayRepository.CheckoutParams> callback) {
        HashMap<String, String> params = new HashMap<>();
        // The long is sent as decimal text, e.g. 123 becomes "123".
        params.put("orderId", String.valueOf(orderId));
        params.put("token", getToken());

        callback.onFinish();
        httpClient.request(buildUrl("/user/editOrderRated"), params, new HttpClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject baseJson = json.getJSONObject("baseOutput");
                    if (baseJson != null) {
                        int code = baseJson.getInt("code");
                        if (isSuccess(code)) {
                            JSONObject dataJson = json.optJSONObject("data");
                            if (dataJson != null) {
                                // This local params shadows the request map of the same name, so
                                // inside this block params means the result object.
                                PayRepository.CheckoutParams params = new PayRepository.CheckoutParams();

                                // Fields are remapped: city to checkoutId, category to payChannel,
                                // brand to payType and appOrderKey to paySource. Missing keys give
                                // "".
                                String qq = dataJson.optString("city");
                                params.checkoutId = qq;
                                String mode = dataJson.optString("category");
                                params.payChannel = mode;
                                String name = dataJson.optString("brand");
                                params.payType = name;
                                String payKey = dataJson.optString("appOrderKey");
                                params.paySource = payKey;
                                callback.onSuccess(params);
                            } else {
                                callback.onSuccess(null);
                            }

                        } else {
                            callback.onSuccess(null);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.error("yi", "", e);
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }
        });
    }

    /**
     * Posts the caller's map, with a token and a uuid added, to /user/statisticUser and reports
     * true on a success code. This method does not call onFinish. A failing code goes to onError
     * with the server code and raw message, and a parse error to onError(-1) with a fixed message.
     */
    @Override
    public void submitUserInfo(Context context, HashMap<String, String> data, final Callbacks.Callback<Boolean> callback) {
        // Writes into the caller's map, so its contents change; the token is added before
        // getNetworkInfo runs, so that call already sees it in the map.
        data.put("token", getToken());
        String uuid = getNetworkInfo(context, data);
        data.put("uuid", uuid);

        httpClient.request(buildUrl("/user/statisticUser"), data, new HttpClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.error("yi", "statisticUser >> result : " + result);
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject baseJson = json.getJSONObject("baseOutput");
                    if (baseJson != null) {
                        String msg = baseJson.optString("message");
                        int code = baseJson.getInt("code");
                        if (isSuccess(code)) {
                            callback.onSuccess(true);
                        } else {
                            // Unlike the other methods, an empty message is not replaced with a
                            // fallback here.
                            callback.onError(code, msg);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.error("yi", "", e);
                    callback.onError(-1, "主人，网络出错了，请稍后再试!");
                }
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }
        });
    }


}
