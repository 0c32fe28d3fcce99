/*
 * Sends owner-side product, order, contract and order-status requests through the shared
 * HttpClient and turns each JSON reply into the channel or trade beans the callbacks expect. Most
 * request methods follow one path: build a string parameter map, usually with the session token
 * from getToken(), call callback.onFinish(), resolve the path with buildUrl, then post. The reply
 * handler reads the baseOutput object, passes its code to isSuccess, copies fields from the data
 * section into a bean and hands it to onSuccess; a failure code goes to onError with the server
 * message. Transport errors are forwarded unchanged. Parse failures end as onSuccess with null or
 * false, except in applyFreeDesign, so callers must handle null results.
 */
package com.lanlatra.galaxy.discount.core.api;

import android.content.Context;
import android.text.TextUtils;

import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.discount.base.PaymentClient;
import com.lanlatra.galaxy.discount.core.HttpClient;
import com.lanlatra.galaxy.discount.core.callback.Callbacks;
import com.lanlatra.galaxy.discount.pay.ChannelRepository.Results.ChannelDetail;
import com.lanlatra.galaxy.discount.pay.ChannelRepository.Results.ExtendedChannelDetail;
import com.lanlatra.galaxy.discount.pay.TradeServiceImpl.TradeBase;
import com.lanlatra.galaxy.discount.pay.TradeServiceImpl.TradeBill;
import com.lanlatra.galaxy.discount.pay.TradeServiceImpl.TradeDetail;
import com.lanlatra.galaxy.discount.pay.TradeServiceImpl.TradeItem;
import com.lanlatra.galaxy.discount.pay.TradeServiceImpl.TradeOrder;
import com.lanlatra.galaxy.discount.pay.TradeServiceImpl.TradeRecord;
import com.lanlatra.galaxy.discount.pay.TradeServiceImpl.TradeResult;
import com.lanlatra.galaxy.discount.pay.TradeServiceImpl.TradeSummary;
import com.lanlatra.lib.api.common.Pager;
import com.lanlatra.lib.log.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Owner-side product and order requests; each response is parsed from JSON and handed to the callback.
 */
public class OrderRepository extends PaymentClient implements CouponStore {
    /**
     * Client taken from HttpClient.getInstance() in the constructor; every request method in this
     * class posts through it.
     */
    private HttpClient manager;
    private CheckoutPayment requester;

    private HashMap<Integer, String> statusNames;

    public OrderRepository(Context context) {
        statusNames = new HashMap<>();
        manager = HttpClient.getInstance();
        requester = new CheckoutPayment(context);
        statusNames.put(10, "已提交预约单");
        statusNames.put(20, "待确认量尺时间");
        statusNames.put(30, "待上门量尺");
        statusNames.put(40, "待出图");
        statusNames.put(50, "待进店");
        statusNames.put(60, "待复尺");
        statusNames.put(70, "待复尺签到");
        statusNames.put(80, "待复尺出图");
        statusNames.put(90, "待复尺进店");
        statusNames.put(95, "转单");
        statusNames.put(100, "待定合同款");
        statusNames.put(110, "待付款");
        statusNames.put(120, "待安排生产");
        statusNames.put(130, "待送货签到");
        statusNames.put(140, "待送货验收");
        statusNames.put(150, "待安装签到");
        statusNames.put(160, "待安装验收");
        statusNames.put(170, "已完成");
        statusNames.put(180, "已取消");
    }

    /**
     * Posts an empty parameter map and does not call onFinish, unlike the other request methods.
     */
    @Override
    public void fetchChannelInfo(final Callbacks.Callback<String> callback) {
        HashMap<String, String> params = new HashMap<>();

        final String url = "";
        manager.post(url, params, new HttpClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The body is handed over as the raw string, without any JSON parsing or code
                // check.
                callback.onSuccess(result);
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    /**
     * Loads the product list. No token is sent. Each element of the data array becomes one
     * ChannelDetail built from its productItem object.
     */
    @Override
    public void loadProductList(final Callbacks.Callback<ArrayList<ChannelDetail>> callback) {
        HashMap<String, String> params = new HashMap<>();

        // onFinish is called before the post is issued, so the callback always sees it ahead of
        // any onSuccess or onError for this request.
        callback.onFinish();
        final String url = buildUrl("/user/listItem");
        manager.post(url, params, new HttpClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    final ArrayList<ChannelDetail> channels = new ArrayList<>();
                    JSONObject json = new JSONObject(result);
                    // getJSONObject throws when baseOutput is missing, and the catch below then
                    // reports onSuccess(null).
                    JSONObject baseObject = json.getJSONObject("baseOutput");
                    String message = baseObject.optString("message");
                    if (baseObject != null) {
                        int code = baseObject.getInt("code");
                        // Any code that isSuccess rejects is sent to onError with the server
                        // message, or with a fixed fallback text when the message is empty.
                        if (isSuccess(code)) {
                            // getJSONArray throws when data is absent or is not an array, so a
                            // success reply without a list also ends in the catch and yields null.
                            JSONArray dataArr = json.getJSONArray("data");
                            if (dataArr != null) {
                                int count = dataArr.length();
                                for (int i = 0; i < count; i++) {
                                    ChannelDetail channel = new ChannelDetail();
                                    // Every element must hold a productItem object. One element
                                    // without it throws and discards the whole list, which is then
                                    // reported as null.
                                    JSONObject set = dataArr.getJSONObject(i).getJSONObject("productItem");
                                    // ChannelDetail fields carry product values: itemName goes
                                    // into channelSubCode, promotionPrice into sort, originalPrice
                                    // into type, soldNum into rate and skuId into channelId.
                                    channel.channelSubCode = set.optString("itemName");
                                    channel.sort = set.optInt("promotionPrice");
                                    channel.type = set.optInt("originalPrice");
                                    channel.rate = set.optInt("soldNum");
                                    // apartTime is read from the list element itself, not from
                                    // productItem as in loadProductDetail.
                                    channel.minFee = dataArr.getJSONObject(i).optInt("apartTime");
                                    channel.channelId = set.optLong("skuId");
                                    // Only the first brand's picture is used, as the product's
                                    // image URL in channelName. Entries without a brandList are
                                    // still added, with channelName left unset.
                                    JSONArray brandList = dataArr.getJSONObject(i).optJSONArray("brandList");
                                    if (brandList != null && brandList.length() > (0)) {
                                        JSONObject brand = brandList.getJSONObject(0);
                                        if (brand != null) {
                                            int width = GalaxyAppliaction.getInstance().getScreenWidth();
                                            // The image height is 211 density-independent units
                                            // converted to pixels and truncated by the int cast.
                                            // Density 3.0 gives 633, and density 2.75 gives
                                            // 580.25, which becomes 580. The width is the full
                                            // screen width in pixels.
                                            int height = (int)(211 * GalaxyAppliaction.getInstance().getDensity());
                                            channel.channelName = buildImageUrl(brand.optString("pictureUrl"), width, height, 0);
                                        }
                                    }
                                    channels.add(channel);
                                }
                                callback.onSuccess(channels);
                            } else {
                                callback.onSuccess(null);
                            }
                        } else {

                            callback.onError(code, TextUtils.isEmpty(message) ? "服务失败" : message);
                        }
                    }
                } catch (Exception e) {
                    // Parse failures are logged and then reported as a successful call with a null
                    // list.
                    LogUtil.error("yi", "fetch commodity error.", e);
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onError(int code, String message) {
                // Transport-level failures keep the code and message from HttpClient.
                callback.onError(code, message);
            }
        });
    }

    /**
     * Loads one product by skuId. It fills an ExtendedChannelDetail with prices, picture lists and
     * the processId of the product item.
     */
    @Override
    public void loadProductDetail(final String skuId, String qrCode, final Callbacks.Callback<ExtendedChannelDetail> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("skuId", skuId);
        // qrCodeId is sent only when a non-empty QR code is given, so the same call serves plain
        // and scanned lookups.
        if (!TextUtils.isEmpty(qrCode)){
            params.put("qrCodeId", qrCode);
        }

        callback.onFinish();
        final String url = buildUrl("/user/getItem");
        manager.post(url, params, new HttpClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject baseObject = json.getJSONObject("baseOutput");
                    String message = baseObject.optString("message");
                    if (baseObject != null) {
                        int code = baseObject.getInt("code");
                        if (isSuccess(code)) {
                            ExtendedChannelDetail channel = new ExtendedChannelDetail();
                            // Both data and its productItem are required. If either is missing,
                            // the catch reports onSuccess(null).
                            JSONObject dataObject = json.getJSONObject("data");
                            JSONObject set = dataObject.getJSONObject("productItem");
                            if (set != null) {
                                channel.channelSubCode = set.optString("itemName");
                                // Field mapping: promotionPrice goes to sort, originalPrice to
                                // type, apartTime to minFee, prepayPrice to status, soldNum to
                                // rate and processId to maxFee.
                                channel.sort = set.optInt("promotionPrice");
                                channel.type = set.optInt("originalPrice");
                                channel.minFee = set.optInt("apartTime");
                                channel.status = set.optInt("prepayPrice");
                                channel.rate = set.optInt("soldNum");
                                channel.maxFee = set.optInt("processId");
                                // All brand picture URLs are collected in server order into tags,
                                // without the resizing applied in loadProductList. A missing
                                // brandList leaves tags unset.
                                JSONArray array = dataObject.optJSONArray("brandList");
                                if (array != null) {
                                    int length = array.length();
                                    ArrayList<String> tags = new ArrayList<>();
                                    for (int i = 0; i < length; i++) {
                                        tags.add(array.getJSONObject(i).optString("pictureUrl"));
                                    }
                                    channel.tags = tags;
                                }
                                // The detailList picture URLs become the images list, in server
                                // order.
                                JSONArray detailList = dataObject.optJSONArray("detailList");
                                if (detailList != null) {
                                    ArrayList<String> images = new ArrayList<>();
                                    int detailLen = detailList.length();
                                    for (int i = 0; i < detailLen; i++) {
                                        JSONObject detailObj = detailList.getJSONObject(i);
                                        if (detailObj != null)
                                            images.add(detailObj.optString("pictureUrl"));
                                    }
                                    channel.images = images;
                                }
                            }
                            callback.onSuccess(channel);
                        } else {
                            callback.onError(code, TextUtils.isEmpty(message) ? "服务失败" : message);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.error("yi", "fetch commdity detail error.", e);
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    /**
     * Loads one page of the owner's orders. groupId and page are sent as groupId and pageNo.
     */
    @Override
    public void queryOrder(int groupId, int page, final Callbacks.Callback<TradeResult> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("groupId", String.valueOf(groupId));
        params.put("pageNo", String.valueOf(page));

        callback.onFinish();
        final String url = buildUrl("/user/orderList4Owner");
        manager.post(url, params, new HttpClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                TradeResult wrapper = new TradeResult();
                // A body that fails isValidJson skips parsing entirely and is reported as
                // onSuccess(null) in the outer else.
                if (isValidJson(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        JSONObject baseObject = json.getJSONObject("baseOutput");
                        String message = baseObject.optString("message");
                        if (baseObject != null) {

                            // pageInfo is optional. When present, pageNo, pageSize and
                            // pageTotalNum are copied into the pager's count, size and limit
                            // before checkFull runs. It is read before the result code is checked.
                            JSONObject pageJson = json.optJSONObject("pageInfo");

                            // Every reply logs its page object at error level under this tag.
                            LogUtil.error("yi", "fetchOrderList >> pageJson : " + pageJson);

                            if (pageJson != null) {
                                Pager pager = new Pager();
                                pager.count = pageJson.optInt("pageNo");
                                pager.size = pageJson.optInt("pageSize");
                                pager.limit = pageJson.optInt("pageTotalNum");
                                pager.checkFull();
                                wrapper.page = pager;
                            }

                            int code = baseObject.getInt("code");
                            if (isSuccess(code)) {
                                // On success the data array is required. If it is missing,
                                // getJSONArray throws and the whole page is reported as null.
                                JSONArray dataArray = json.getJSONArray("data");
                                ArrayList<TradeBase> groups = new ArrayList<>();
                                if (dataArray != null) {
                                    int length = dataArray.length();
                                    for (int i = 0; i < length; i++) {
                                        // optJSONObject returns null for entries that are not
                                        // objects, so such entries are skipped instead of failing
                                        // the page.
                                        JSONObject order = dataArray.optJSONObject(i);
                                        if (order != null) {
                                            String name = order.optString("itemName");
                                            long id = order.optLong("orderId");
                                            int type = order.optInt("orderStatusId");
                                            int status = order.optInt("orderSourceType");
                                            int score = order.optInt("orderRated");
                                            long time = order.optLong("createTime");
                                            String comment = order.optString("statusName");
                                            String code2 = order.optString("picUrl");

                                            TradeBase bean = new TradeBase();
                                            bean.baseName = name;
                                            bean.baseId = id;
                                            // The status id and display name of the order are kept
                                            // in a nested TradeItem rather than on the TradeBase
                                            // itself.
                                            TradeItem item = new TradeItem();
                                            item.itemType = type;
                                            item.itemName = comment;
                                            bean.item = item;
                                            bean.baseCode = code2;
                                            bean.baseTime = time;
                                            bean.baseType = status;
                                            bean.baseStatus = score;
                                            groups.add(bean);
                                        }
                                    }
                                }
                                // On success orders is always a list. An empty data array yields
                                // an empty list, not null.
                                wrapper.orders = groups;
                                callback.onSuccess(wrapper);
                            } else {
                                callback.onError(code, TextUtils.isEmpty(message) ? "服务失败" : message);
                            }
                        } else {
                            callback.onSuccess(null);
                        }
                    } catch (Exception e) {
                        LogUtil.error("yi", "load order  list error.", e);
                        callback.onSuccess(null);
                    }

                } else {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    /**
     * Loads the full detail of one order. The orderType argument is sent as orderSourceType, and
     * the reply is spread over many TradeDetail fields and lists.
     */
    @Override
    public void queryTradeDetail(long orderId, int orderType, final Callbacks.Callback<TradeDetail> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("orderId", String.valueOf(orderId));
        params.put("orderSourceType", String.valueOf(orderType));

        callback.onFinish();
        final String url = buildUrl("/user/orderInfo4Owner");
        manager.post(url, params, new HttpClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject baseObject = json.getJSONObject("baseOutput");
                    String message = baseObject.optString("message");
                    if (baseObject != null) {
                        int code = baseObject.getInt("code");
                        if (isSuccess(code)) {
                            TradeDetail channelDetail = new TradeDetail();
                            // The data object is required. Without it getJSONObject throws and
                            // onSuccess(null) is reported.
                            JSONObject dataObject = json.getJSONObject("data");
                            if (dataObject != null) {
                                // Field mapping: bespeakPrice goes to voucherCount, contractPrice
                                // to state, bespeakCheckoutId to endTime and contractCheckoutId to
                                // updateTime.
                                channelDetail.voucherCount = dataObject.optInt("bespeakPrice");
                                channelDetail.state = dataObject.optInt("contractPrice");
                                channelDetail.endTime = dataObject.optLong("bespeakCheckoutId");
                                channelDetail.updateTime = dataObject.optLong("contractCheckoutId");
                                // Each orderDetailList entry becomes a TradeRecord for one payment
                                // stage of the order.
                                JSONArray checkArray = dataObject.optJSONArray("orderDetailList");
                                if (checkArray != null) {
                                    int length = checkArray.length();
                                    ArrayList<TradeRecord> checkouts = new ArrayList<>();
                                    for (int i = 0; i < length; i++) {
                                        JSONObject checkObj = checkArray.getJSONObject(i);
                                        if (checkObj != null) {
                                            TradeRecord checkout = new TradeRecord();
                                            checkout.id = checkObj.optLong("checkoutId");
                                            checkout.type = checkObj.optInt("orderType");
                                            // Only orderType values 2, 3, 6, 7, 8, 9 and 10 get a
                                            // stage label. Type 6, for example, gets the
                                            // final-payment label, while type 5 matches no branch
                                            // and ends with an empty label.
                                            checkout.code = (checkout.type == 2) ? "预定款" : (checkout.type == 3) ? "合同款" : (checkout.type == 6) ? "尾款" : (checkout.type == 7) ? "订金" : (checkout.type == 8) ? "中期款" : (checkout.type == 9) ? "增项款" : (checkout.type == 10) ? "首款" : "";
                                            // purchasePrice goes into status, paySuccess into
                                            // count, payChannel into remark and updateTime into
                                            // time.
                                            checkout.status = checkObj.optInt("purchasePrice");
                                            checkout.count = checkObj.optInt("paySuccess");
                                            checkout.remark = checkObj.optString("payChannel");
                                            checkout.time = checkObj.optLong("updateTime");
                                            checkouts.add(checkout);
                                        }
                                    }
                                    channelDetail.records = checkouts;
                                }
                                // Delivery address: consignee goes into note, mobile into reason
                                // and the address text into extra. All three stay unset when
                                // orderAddress is absent.
                                JSONObject infoObject = dataObject.optJSONObject("orderAddress");
                                if (infoObject != null) {
                                    channelDetail.note = infoObject.optString("consignee");
                                    channelDetail.reason = infoObject.optString("mobile");
                                    channelDetail.extra = infoObject.optString("address");
                                }
                                // Each orderAlterInfo entry becomes a TradeItem. stage goes into
                                // itemCount and alertRole into itemPrice.
                                JSONArray statusArray = dataObject.optJSONArray("orderAlterInfo");
                                if (statusArray != null) {
                                    int length = statusArray.length();
                                    ArrayList<TradeItem> wrappers = new ArrayList<>();
                                    for (int i = 0; i < length; i++) {
                                        JSONObject obj = statusArray.getJSONObject(i);
                                        if (obj != null) {

                                            TradeItem wrapper = new TradeItem();
                                            wrapper.itemName = obj.optString("statusName");
                                            wrapper.itemType = obj.optInt("statusId");
                                            wrapper.itemCount = obj.optInt("stage");
                                            wrapper.itemTime = obj.optLong("createTime");
                                            wrapper.itemPrice = obj.optInt("alertRole");
                                            // Only the last entry is flagged selected. With four
                                            // entries, index 3 is marked, so the server order
                                            // decides which status counts as the current one.
                                            if (i == (length - 1)) {
                                                wrapper.selected = true;
                                            }
                                            wrappers.add(wrapper);
                                        }
                                    }
                                    channelDetail.vouchers = wrappers;
                                }
                                // The order object supplies the status id, wrapped in a new
                                // TradeItem, plus goldenEgg in kind, processId in level,
                                // createTime in baseTime, orderSourceType in score and
                                // isPayOffLine in rank.
                                JSONObject orderObject = dataObject.optJSONObject("order");
                                if (orderObject != null) {
                                    TradeItem voucher = new TradeItem();
                                    voucher.itemType = orderObject.optInt("orderStatusId");
                                    channelDetail.voucher = voucher;
                                    channelDetail.kind = orderObject.optInt("goldenEgg");
                                    channelDetail.level = orderObject.optInt("processId");
                                    channelDetail.baseTime = orderObject.optLong("createTime");
                                    channelDetail.score = orderObject.optInt("orderSourceType");
                                    channelDetail.rank = orderObject.optInt("isPayOffLine");
                                }
                                JSONObject productObject = dataObject.optJSONObject("productItem");
                                if (productObject != null) {
                                    channelDetail.baseName = productObject.optString("itemName");
                                }
                                // Only the first brand's picture URL is kept, in baseCode, without
                                // resizing.
                                JSONArray brandList = dataObject.optJSONArray("brandList");
                                if (brandList != null && brandList.length() > (0)) {
                                    JSONObject brand = brandList.getJSONObject(0);
                                    if (brand != null)
                                        channelDetail.baseCode = brand.optString("pictureUrl");
                                }
                                // Operation records become TradeSummary notes. Entries with an
                                // empty message are dropped, and createTime is stored in amount.
                                JSONArray traceArray = dataObject.optJSONArray("orderOperationRecord");
                                if (traceArray != null) {
                                    int length = traceArray.length();
                                    ArrayList<TradeSummary> summaries = new ArrayList<>();
                                    for (int i = 0; i < length; i++) {
                                        JSONObject traceObj = traceArray.getJSONObject(i);
                                        if (traceObj != null) {
                                            String detail = traceObj.optString("message");
                                            if (!TextUtils.isEmpty(detail)) {
                                                int role = traceObj.optInt("userType");
                                                long time = traceObj.optLong("createTime");
                                                TradeSummary tradeSummary = new TradeSummary();
                                                // userType 0 to 3 selects one of four fixed
                                                // note-author labels. Any other role leaves name
                                                // unset while still adding the note.
                                                if (role == 0) tradeSummary.name = "用户备注";
                                                else if (role == 1) tradeSummary.name = "商家备注";
                                                else if (role == 2) tradeSummary.name = "客服备注";
                                                else if (role == 3) tradeSummary.name = "系统备注";
                                                tradeSummary.amount = time;
                                                tradeSummary.title = detail;
                                                summaries.add(tradeSummary);
                                            }
                                        }
                                    }
                                    channelDetail.summaries = summaries;
                                }
                                // factPrice is read last and goes into total.
                                channelDetail.total = dataObject.optInt("factPrice");
                            }
                            callback.onSuccess(channelDetail);
                        } else {
                            // A rejected code is logged with the server message before onError is
                            // called.
                            LogUtil.error("yi", "errorMessage----->" + message);
                            callback.onError(code, TextUtils.isEmpty(message) ? "服务失败" : message);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.error("yi", "fetch order detail error.", e);
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    /**
     * Cancels an order. The reason text is sent as the message parameter, and the result is
     * reported as a boolean.
     */
    @Override
    public void cancelTrade(long orderId, String reason, final Callbacks.Callback<Boolean> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("orderId", String.valueOf(orderId));
        params.put("message", reason);

        callback.onFinish();
        final String url = buildUrl("/user/cancelOrder");
        manager.post(url, params, new HttpClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json != null) {
                        // optJSONObject returns null when baseOutput is missing, so the optString
                        // call that follows throws, and the catch reports false.
                        JSONObject baseObject = json.optJSONObject("baseOutput");
                        String message = baseObject.optString("message");
                        if (baseObject != null) {
                            // optInt yields 0 when code is absent, and that 0 is the value
                            // isSuccess then judges.
                            int code = baseObject.optInt("code");
                            if (isSuccess(code)) {
                                callback.onSuccess(true);
                            } else {
                                callback.onError(code, TextUtils.isEmpty(message) ? "服务失败" : message);
                            }
                        } else {
                            callback.onSuccess(false);
                        }
                    }
                } catch (Exception e) {
                    // Any parse failure is reported as false without being logged.
                    callback.onSuccess(false);
                }
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    /**
     * Confirms an offline payment for an order. Replies are handled exactly as in cancelTrade:
     * true on success, onError for a failure code, false on a parse failure.
     */
    @Override
    public void confirmOfflinePay(long orderId, final Callbacks.Callback<Boolean> callback) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("orderId", String.valueOf(orderId));

        callback.onFinish();
        final String url = buildUrl("/user/confirmOffLinePay");
        manager.post(url, params, new HttpClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json != null) {
                        JSONObject baseObject = json.optJSONObject("baseOutput");
                        String message = baseObject.optString("message");
                        if (baseObject != null) {
                            int code = baseObject.optInt("code");
                            if (isSuccess(code)) {
                                callback.onSuccess(true);
                            } else {
                                callback.onError(code, TextUtils.isEmpty(message) ? "服务失败" : message);
                            }
                        } else {
                            callback.onSuccess(false);
                        }
                    }
                } catch (Exception e) {
                    // Parse failures here are not logged either.
                    callback.onSuccess(false);
                }
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    /**
     * Loads the contract of an order. With an empty orderId the method returns before onFinish, so
     * the callback receives no call at all.
     */
    @Override
    public void queryTradeBill(final String orderId, final Callbacks.Callback<TradeBill> callback) {
        if (TextUtils.isEmpty(orderId))
            return;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("orderId", orderId);

        callback.onFinish();
        final String url = buildUrl("/user/getContract");
        manager.post(url, params, new HttpClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json != null) {
                        JSONObject baseObject = json.optJSONObject("baseOutput");
                        String message = baseObject.optString("message");
                        if (baseObject != null) {
                            int code = baseObject.optInt("code");
                            if (isSuccess(code)) {
                                // A success reply without data still delivers a fresh TradeBill,
                                // with its lists left unset.
                                JSONObject dataObject = json.optJSONObject("data");
                                TradeBill bill = new TradeBill();
                                if (dataObject != null) {
                                    JSONObject order = dataObject.optJSONObject("orderContract");
                                    if (order != null) {
                                        // Field mapping: contractPrice goes to billType,
                                        // deliverTime to billId, installTime to billTime and the
                                        // contract message to billNo.
                                        bill.billType = order.optInt("contractPrice");
                                        bill.billId = order.optLong("deliverTime");
                                        bill.billTime = order.optLong("installTime");
                                        bill.billNo = order.optString("message");
                                    }
                                    // Both lists are created whenever data is present, so callers
                                    // get empty lists rather than null when the URL arrays are
                                    // missing.
                                    bill.details = new ArrayList<>();
                                    bill.attachments = new ArrayList<>();
                                    JSONArray details = dataObject.optJSONArray("contractUrls");
                                    if (details != null) {
                                        // contractUrls entries are stored in details and
                                        // designUrls entries in attachments, one string per array
                                        // index in server order.
                                        for (int i = 0; i < details.length(); i++) {
                                            bill.details.add(details.optString(i));
                                        }
                                    }
                                    JSONArray attachs = dataObject.optJSONArray("designUrls");
                                    if (attachs != null) {
                                        for (int i = 0; i < attachs.length(); i++) {
                                            bill.attachments.add(attachs.optString(i));
                                        }
                                    }
                                }
                                callback.onSuccess(bill);
                            } else {

                                callback.onError(code, TextUtils.isEmpty(message) ? "服务失败" : message);
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtil.error("yi", "fetch contract error.", e);
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    /**
     * Changes the status of an order with a note, under the vendor path. The orderSource value is
     * sent as sourceId, the target status as targetId and the note as message.
     */
    @Override
    public void updateStatusWithNote(long orderId, int orderSource, int status, String note, final Callbacks.Callback<Boolean> callback) {
        // A null callback fails at once with IllegalStateException, before any request is built.
        if (callback == null) {
            throw new IllegalStateException("listener is null");
        }
        callback.onFinish();

        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("orderId", String.valueOf(orderId));
        params.put("sourceId", String.valueOf(orderSource));
        params.put("targetId", String.valueOf(status));
        params.put("message", note);

        callback.onFinish();

        String url = buildUrl("/vendor/vendorEditOrderStatus");
        manager.post(url, params, new HttpClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject baseObject = json.getJSONObject("baseOutput");
                    String message = baseObject.optString("message");
                    if (baseObject != null) {
                        int code = baseObject.getInt("code");
                        if (isSuccess(code)) {
                            callback.onSuccess(true);
                        } else {
                            callback.onError(code, TextUtils.isEmpty(message) ? "服务失败" : message);
                        }
                    } else {
                        callback.onSuccess(false);
                    }
                } catch (Exception e) {
                    // Parse failures are logged and reported as false.
                    LogUtil.error("yi", "chage order state error", e);
                    callback.onSuccess(false);
                }
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    /**
     * Edits an order's activity. The status argument is sent as type and the state argument as
     * status, which is easy to swap when calling.
     */
    @Override
    public void updateStatus(long id, int status, int state, final Callbacks.Callback<Boolean> callback) {
        if (callback == null) {
            throw new IllegalStateException("listener is null");
        }
        callback.onFinish();

        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("orderId", String.valueOf(id));
        params.put("type", String.valueOf(status));
        params.put("status", String.valueOf(state));

        callback.onFinish();

        String url = buildUrl("/user/editOrderActivity");
        manager.post(url, params, new HttpClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject baseObject = json.getJSONObject("baseOutput");
                    String message = baseObject.optString("message");
                    if (baseObject != null) {
                        int code = baseObject.getInt("code");
                        if (isSuccess(code)) {
                            callback.onSuccess(true);
                        } else {
                            callback.onError(code, TextUtils.isEmpty(message) ? "服务失败" : message);
                        }
                    } else {
                        callback.onSuccess(false);
                    }
                } catch (Exception e) {
                    // Parse failures are reported as false without logging.
                    callback.onSuccess(false);
                }
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    /**
     * Searches products by itemName. Each result carries skuId in
     * orderType, itemName in orderNo and thirdId in payStatus.
     */
    @Override
    public void queryTradeOrders(String itemName, final Callbacks.Callback<ArrayList<TradeOrder>> callback) {
        // A null callback fails at once with IllegalStateException, before any request is built.
        if (callback == null) {
            throw new IllegalStateException("listener is null");
        }
        callback.onFinish();

        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("itemName", itemName);

        callback.onFinish();

        String url = buildUrl("/product/listProductItems");
        manager.post(url, params, new HttpClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The full raw reply is logged at error level before parsing.
                LogUtil.error("yi", "result---product-->" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject baseObject = json.getJSONObject("baseOutput");
                    String message = baseObject.optString("message");
                    if (baseObject != null) {
                        int code = baseObject.getInt("code");
                        if (isSuccess(code)) {
                            ArrayList<TradeOrder> coupons = new ArrayList<>();
                            // A missing data array leads to onSuccess(null), while an empty array
                            // yields an empty list.
                            JSONArray dataArr = json.optJSONArray("data");
                            if (dataArr != null) {
                                for (int i = 0; i < dataArr.length(); i++) {
                                    // Each element must be an object. One non-object entry throws
                                    // and drops the whole result to null.
                                    JSONObject product = dataArr.getJSONObject(i);
                                    TradeOrder order = new TradeOrder();
                                    // skuId and thirdId are read as int values through optInt.
                                    order.orderType = product.optInt("skuId");
                                    order.orderNo = product.optString("itemName");
                                    order.payStatus = product.optInt("thirdId");
                                    coupons.add(order);
                                }
                                callback.onSuccess(coupons);
                            } else {
                                callback.onSuccess(null);
                            }
                        } else {
                            callback.onError(code, TextUtils.isEmpty(message) ? "服务失败" : message);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.error("yi", "fetch contract error.", e);
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    /**
     * Loads one product by third-party id, thirdId.
     */
    @Override
    public void queryTradeOrder(String thirdId, final Callbacks.Callback<TradeOrder> callback) {
        // A null callback fails at once with IllegalStateException, before any request is built.
        if (callback == null) {
            throw new IllegalStateException("listener is null");
        }
        callback.onFinish();

        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("thirdId", thirdId);

        callback.onFinish();

        String url = buildUrl("/product/loadProductItems");
        manager.post(url, params, new HttpClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.error("yi", "result---product-->" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject baseObject = json.getJSONObject("baseOutput");
                    String message = baseObject.optString("message");
                    if (baseObject != null) {
                        int code = baseObject.getInt("code");
                        if (isSuccess(code)) {
                            JSONObject dataObject = json.optJSONObject("data");
                            if (dataObject != null) {
                                // From productItem: skuId goes to orderType, itemName to orderNo,
                                // groupValidTime to createTime and description to payer.
                                JSONObject product = dataObject.optJSONObject("productItem");
                                TradeOrder order = new TradeOrder();
                                if (product != null) {
                                    order.orderType = product.optInt("skuId");
                                    order.orderNo = product.optString("itemName");
                                    order.createTime = product.optLong("groupValidTime");
                                    order.payer = product.optString("description");
                                }

                                // The first brand picture URL is stored in payee.
                                JSONArray brandList = dataObject.optJSONArray("brandList");
                                if (brandList != null && brandList.length() > 0) {
                                    JSONObject brand = brandList.getJSONObject(0);
                                    if (brand != null) {

                                        order.payee = brand.optString("pictureUrl");
                                    }
                                }
                                // The order is delivered even when productItem is absent. In that
                                // case only payee may be set.
                                callback.onSuccess(order);
                            } else {
                                // A success reply without a data object is reported as null.
                                callback.onSuccess(null);
                            }
                        } else {
                            callback.onError(code, TextUtils.isEmpty(message) ? "服务失败" : message);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.error("yi", "fetch contract error.", e);
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    /**
     * Submits a free-design request from the given parameter map.
     */
    @Override
    public void applyFreeDesign(HashMap<String, String> params, final Callbacks.Callback<Boolean> callback) {
        if (callback == null) {
            throw new IllegalStateException("listener is null");
        }
        callback.onFinish();

        // The token is written into the caller's own map. That map is changed, and an existing
        // token entry is replaced.
        params.put("token", getToken());

        callback.onFinish();

        String url = buildUrl("/housekeep/addBespokeFromUser");
        manager.post(url, params, new HttpClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject baseObject = json.getJSONObject("baseOutput");
                    String message = baseObject.optString("message");
                    // There is no null check here: a missing baseOutput throws and is handled by
                    // the catch below.
                    int code = baseObject.optInt("code");
                    if (isSuccess(code)) {
                        callback.onSuccess(true);
                    } else {
                        // Unlike the other methods, the server message is passed on as is, even
                        // when it is empty.
                        callback.onError(code, message);
                    }
                } catch (Exception e) {
                    LogUtil.error("yi", "", e);
                    // This is the only method in the class that reports parse failures through
                    // onError, with code -1 and a fixed message, instead of onSuccess with null or
                    // false.
                    callback.onError(-1, "主人，网络出错了，请稍后再试！");
                }
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }
}
