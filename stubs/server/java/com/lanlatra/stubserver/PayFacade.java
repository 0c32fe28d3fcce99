// Stand-in for the app's servers (test side only): the payment/shop facade that the discount
// package calls at PaymentClient.getBaseUrl() (or the key_test_host preference) + "/user/...",
// "/pay/...", "/product/...", "/vendor/...", "/housekeep/...". Replies are
// {"baseOutput": {"code": 0 | n, "message": ...}, "data": ..., "pageInfo": ...}; code 3 asks for a new login.
// Also lib.api's calls in this format: AccountApi /pay/sendMsgCode (after the captcha of
// /pay/verifyCode, see LibApi) and the 兜礼 /user/identify4BaoGang[Jzgj] and /user/pay4BaoGang[Jzgj],
// MerchantApi /user/addComment (an order remark or a reply to a building-site track) and /housekeep/cityPackage.
// Payment is a stand-in: a checkout is never paid here (paymentStatus stays 1; pay4BaoGang refuses,
// after the code that identify4BaoGang sends, printed on the console, is checked).
package com.lanlatra.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static com.lanlatra.stubserver.Store.array;
import static com.lanlatra.stubserver.Store.obj;

/**
 * Answers each request by its path in three rounds, with replies built by ok and fail. The first
 * switch serves paths that need no login: password check, registration, products, QR codes,
 * statistics, likes, the SMS code and city packages. Every other path needs a token that
 * store.user resolves, else code 3. The second switch serves account paths. The third needs an
 * orderId owned by that user, except /vendor/vendorEditOrderStatus, which takes any order, and an
 * unknown path gives code 404. All state is JSONObjects in Store, changed in place: checkouts
 * point to orders by orderId, and each status change appends to the order's alters and records.
 */
final class PayFacade {

    private static final int PAGE_SIZE = 10;
    private static final int[] STATUS_IDS = {10, 20, 30, 40, 50, 60, 70, 80, 90, 95, 100, 110, 120, 130, 140, 150, 160, 170, 180};
    private static final String[] STATUS_NAMES = {"已提交预约单", "待确认量尺时间", "待上门量尺", "待出图", "待进店", "待复尺",
            "待复尺签到", "待复尺出图", "待复尺进店", "转单", "待定合同款", "待付款", "待安排生产", "待送货签到", "待送货验收",
            "待安装签到", "待安装验收", "已完成", "已取消"};

    private final Store store;
    private final LibApi lib;

    PayFacade(Store store, LibApi lib) {
        this.store = store;
        this.lib = lib;
    }

    JSONObject handle(String path, StubRequest r) throws JSONException {
        switch (path) {
            case "":
            case "/":
                return checkPassword(store.find("users", "mobile", r.get("userName", "-")), r.get("password", ""))
                        ? ok(null) : fail(1, "用户名或密码错误");
            case "/user/registByApp":
                return register(r);
            case "/user/listItem":
                return productList();
            case "/user/getItem":
            case "/user/getItem1717":
            case "/product/loadProductItems":
                return product(path.startsWith("/product") ? store.find("products", "thirdId", r.get("thirdId"))
                        : store.find("products", "skuId", r.get("skuId")));
            case "/product/listProductItems":
                return searchProducts(r.get("itemName", ""));
            case "/user/getTagByCategory":
                return names("category", r.get("name", ""));
            case "/user/getTagByBrand":
                return names("brand", r.get("name", ""));
            case "/user/getQrCode": {
                JSONObject code = store.find("qrCodes", "id", r.get("qrCodeId"));
                return code == null ? fail(1, "二维码无效") : ok(obj("skuId", code.optLong("skuId"),
                        "payType", code.optString("payType"), "payAmount", code.optInt("payAmount")).toString());
            }
            case "/user/statisticUser":
                store.add("stats", obj("uuid", r.get("uuid", ""), "token", r.get("token", ""), "time", Store.now()));
                return ok(null);
            case "/user/getSkuFocusNum":
            case "/user/focusSku":
                return focus(r, path.endsWith("focusSku"));
            case "/pay/sendMsgCode": {
                JSONObject captcha = store.find("captchas", "code", r.get("verifyCode", "-"));
                if (captcha == null || !r.get("mobile", "").matches("1\\d{10}")) {
                    return fail(1, captcha == null ? "图形验证码错误" : "手机号码格式不正确");
                }
                store.remove("captchas", captcha);
                String[] code = {Store.randomDigits(6), Store.randomHex(8)};
                store.phoneCodes.put(r.get("mobile"), code);
                store.sentCodes.put(r.get("mobile"), code[0]);
                System.out.println("Stand-in SMS to " + r.get("mobile") + ": " + code[0]);
                return ok(null);
            }
            case "/housekeep/cityPackage": {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject pack : store.where("cityPackages", null, null)) {
                    if (LibApi.text(r, "cityName").startsWith(pack.optString("cityName"))) {
                        rows.add(obj("name", pack.optString("name"), "price", pack.optString("price"), "url", pack.optString("url")));
                    }
                }
                return ok(array(rows));
            }
            default:
                break;
        }
        JSONObject user = store.user(r.get("token"));
        if (user == null) {
            return fail(3, "登录已失效，请重新登录");
        }
        long uid = user.optLong("id");
        switch (path) {
            case "/user/addPoint4Open":
                if (!Store.now().substring(0, 10).equals(user.optString("lastOpenDay"))) {
                    user.put("lastOpenDay", Store.now().substring(0, 10));
                    user.put("shopPoint", user.optInt("shopPoint") + 5);
                }
                return ok(null);
            case "/user/getUserPoint":
                return ok(obj("userPoint", user.optInt("shopPoint")));
            case "/housekeep/getUserBuildingSiteNum":
                return ok(store.where("sites", "uid", uid).size());
            case "/housekeep/listUserBuildingSiteTrack":
                return tracks(uid);
            case "/housekeep/addBespokeFromUser": {
                JSONObject booking = new JSONObject(r.params);
                booking.remove("token");
                store.add("bookings", booking.put("uid", uid).put("time", Store.now()));
                return ok(null);
            }
            case "/user/checkoutId":
                return newOrder(r, user);
            case "/pay/pay":
                return prepay(r, uid);
            case "/pay/queyPaymentStatus":
            case "/pay/queyPayment": {
                JSONObject checkout = checkoutOf(r.get("checkoutId"), uid);
                return checkout == null ? fail(1, "支付单不存在") : ok(obj("paymentStatus", checkout.optInt("paymentStatus", 1),
                        "checkoutId", checkout.optLong("checkoutId")));
            }
            case "/user/orderList4Owner":
                return orderList(uid, r.getInt("groupId", 0), r.getInt("pageNo", 1));
            case "/user/addComment": {
                // An order remark (orderId) of the user's own order, else a reply to a building-site track.
                JSONObject order = store.find("orders", "orderId", r.get("orderId", "-"));
                if (order != null && order.optLong("uid") == uid && !LibApi.text(r, "message").trim().isEmpty()) {
                    record(order, LibApi.text(r, "message"), 0);
                    return ok(null);
                }
                return lib.replyToTrack(store.find("tracks", "trackId", r.get("trackId", "-")), user, LibApi.text(r, "message"))
                        ? ok(null) : fail(1, "跟进不存在或内容为空");
            }
            case "/user/identify4BaoGang":
            case "/user/identify4BaoGangJzgj":
            case "/user/pay4BaoGang":
            case "/user/pay4BaoGangJzgj": {
                JSONObject checkout = checkoutOf(r.get("checkoutId"), uid);
                if (checkout == null || checkout.optInt("paySuccess") == 1) {
                    return fail(1, "支付单不存在或已支付");
                } else if (path.contains("identify")) {
                    // The 兜礼 account is asked for a code, sent by SMS: printed here.
                    checkout.put("identify", Store.randomDigits(6));
                    System.out.println("Stand-in 兜礼 SMS for checkout " + checkout.optLong("checkoutId") + ": "
                            + checkout.optString("identify"));
                    return ok(null);
                } else if (!checkout.has("identify")) {
                    return fail(1, "请先获取兜礼验证码");
                }
                return r.get("identify", "").equals(checkout.optString("identify")) ? fail(1, "兜礼支付未完成") : fail(1, "兜礼验证码错误");
            }
            default:
                break;
        }
        JSONObject order = store.find("orders", "orderId", r.get("orderId"));
        if (order == null || order.optLong("uid") != uid && !"/vendor/vendorEditOrderStatus".equals(path)) {
            return fail(1, "订单不存在");
        }
        switch (path) {
            case "/user/orderInfo4Owner":
                return ok(orderInfo(order));
            case "/user/cancelOrder":
                if (order.optInt("orderStatusId") >= 170) {
                    return fail(1, "订单已完成或已取消");
                }
                changeStatus(order, 180, r.get("message", "用户取消订单"), 0);
                return ok(null);
            case "/user/confirmOffLinePay":
                order.put("isPayOffLine", 1);
                record(order, "用户确认线下付款", 0);
                return ok(null);
            case "/vendor/vendorEditOrderStatus":
                if (order.optInt("orderStatusId") != r.getInt("sourceId", -1) || statusName(r.getInt("targetId", -1)) == null) {
                    return fail(1, "订单状态已变化，请刷新");
                }
                changeStatus(order, r.getInt("targetId", -1), r.get("message", ""), 2);
                return ok(null);
            case "/user/editOrderActivity":
                if (r.getInt("type", 0) == 1) {
                    order.put("goldenEgg", r.getInt("status", 0));
                }
                record(order, "活动 " + r.get("type", "") + " 状态 " + r.get("status", ""), 0);
                return ok(null);
            case "/user/editOrderRated": {
                JSONObject product = store.find("products", "skuId", order.optLong("skuId"));
                return ok(obj("city", product == null ? "" : product.optString("city"), "category", product == null ? ""
                        : product.optString("category"), "brand", product == null ? "" : product.optString("brand"),
                        "appOrderKey", order.optString("orderId")));
            }
            case "/user/getContract": {
                JSONObject contract = order.optJSONObject("contract");
                return contract == null ? fail(1, "合同尚未签订") : ok(obj("orderContract", obj("contractPrice",
                        order.optInt("contractPrice"), "deliverTime", contract.optLong("deliverTime") / 1000, "installTime",
                        contract.optLong("installTime") / 1000, "message", contract.optString("message")),
                        "contractUrls", contract.optJSONArray("contractUrls"), "designUrls", contract.optJSONArray("designUrls")));
            }
            case "/user/contractCheckoutId":
                if (order.optInt("contractPrice") <= 0) {
                    return fail(1, "合同款尚未确定");
                }
                record(order, r.get("message", "发起合同款支付"), 0);
                return ok(String.valueOf(checkout(order, 3, order.optInt("contractPrice")).optLong("checkoutId")));
            case "/user/getCheckoutId": {
                int type = r.getInt("payType", 3);
                int price = type == 3 ? order.optInt("contractPrice") : order.optInt("bespeakPrice");
                return price <= 0 ? fail(1, "没有待付款项") : ok(String.valueOf(checkout(order, type, price).optLong("checkoutId")));
            }
            default:
                return fail(404, "unknown path: " + path);
        }
    }

    static JSONObject ok(Object data) {
        return obj("baseOutput", obj("code", 0, "message", "成功"), "data", data);
    }

    static JSONObject fail(int code, String message) {
        return obj("baseOutput", obj("code", code, "message", message), "data", null);
    }

    /** Passwords come as ImageUtils.sha512Hex(password); the login screen may hash an already hashed one again. */
    private static boolean checkPassword(JSONObject user, String sent) {
        if (user == null || sent.isEmpty()) {
            return false;
        }
        return hashes(user.optString("password"), sent) || sent.equalsIgnoreCase(user.optString("passwordSha512", "-"));
    }

    private static boolean hashes(String plain, String sent) {
        return plain != null && !plain.isEmpty() && (sent.equalsIgnoreCase(Store.sha512(plain))
                || sent.equalsIgnoreCase(Store.sha512(Store.sha512(plain))));
    }

    /**
     * registByApp logs a known account in (password checked) or opens a new one. After an SMS login the app sends the
     * code that /pay/sendMsgCode sent to that phone as the password.
     */
    private JSONObject register(StubRequest r) throws JSONException {
        String account = r.get("userAccount", "");
        if (account.isEmpty() || r.get("userPswd", "").isEmpty()) {
            return fail(1, "账号或密码为空");
        }
        JSONObject user = store.find("users", "mobile", account);
        if (user == null) {
            user = store.add("users", obj("id", store.nextId("users", "id"), "mobile", account, "email", "",
                    "userName", r.get("nickName", account), "password", "", "passwordSha512", r.get("userPswd"),
                    "regdate", Store.now(), "userType", r.get("userType", "0"), "bgCardNum", r.get("bgCardNum", ""),
                    "shopPoint", 0, "stage", "1", "layout", 1, "style", 1, "area", 0, "budget", 0));
        } else if (!checkPassword(user, r.get("userPswd")) && !hashes(store.sentCodes.get(account), r.get("userPswd"))) {
            return fail(1, "用户名或密码错误");
        }
        return ok(obj("token", store.openSession(user), "userDetail", obj("userId", user.optLong("id"),
                "userPoint", user.optInt("shopPoint"), "nickName", user.optString("userName"))));
    }

    // ---- products

    private JSONArray brandList(JSONObject product, String key) {
        JSONArray pictures = new JSONArray();
        JSONArray urls = product.optJSONArray(key);
        for (int i = 0; urls != null && i < urls.length(); i++) {
            pictures.put(obj("pictureUrl", urls.optString(i)));
        }
        return pictures;
    }

    private JSONObject productItem(JSONObject p) {
        return obj("skuId", p.optLong("skuId"), "itemName", p.optString("itemName"), "description", p.optString("description"),
                "promotionPrice", p.optInt("promotionPrice"), "originalPrice", p.optInt("originalPrice"),
                "prepayPrice", p.optInt("prepayPrice"), "soldNum", p.optInt("soldNum"), "apartTime", p.optInt("apartTime"),
                "processId", p.optInt("processId"), "thirdId", p.optString("thirdId"), "groupValidTime", p.optLong("groupValidTime"));
    }

    /** The shop's products; "unlisted" ones (a deposit such as the free design's 677) are sold only by their skuId. */
    private List<JSONObject> listed() {
        List<JSONObject> listed = new ArrayList<>();
        for (JSONObject p : store.where("products", null, null)) {
            if (!p.optBoolean("unlisted")) {
                listed.add(p);
            }
        }
        return listed;
    }

    private JSONObject productList() {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject p : listed()) {
            rows.add(obj("productItem", productItem(p), "apartTime", p.optInt("apartTime"), "brandList", brandList(p, "brandPics")));
        }
        return ok(array(rows));
    }

    private JSONObject product(JSONObject p) {
        return p == null ? fail(1, "商品不存在") : ok(obj("productItem", productItem(p),
                "brandList", brandList(p, "brandPics"), "detailList", brandList(p, "detailPics")));
    }

    private JSONObject searchProducts(String name) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject p : listed()) {
            if (p.optString("itemName").contains(name)) {
                rows.add(obj("skuId", p.optLong("skuId"), "itemName", p.optString("itemName"), "thirdId", p.optString("thirdId")));
            }
        }
        return ok(array(rows));
    }

    private JSONObject names(String key, String part) {
        Set<String> found = new LinkedHashSet<>();
        for (JSONObject p : listed()) {
            if (p.optString(key).contains(part)) {
                found.add(p.optString(key));
            }
        }
        List<JSONObject> rows = new ArrayList<>();
        for (String name : found) {
            rows.add(obj("name", name));
        }
        return ok(array(rows));
    }

    /** Likes of a product by the logged-in user (or by the device token when nobody is logged in). */
    private JSONObject focus(StubRequest r, boolean change) {
        JSONObject p = store.find("products", "skuId", r.get("skuId"));
        if (p == null) {
            return fail(1, "商品不存在");
        }
        JSONObject user = store.user(r.get("token"));
        String who = user != null ? "u" + user.optLong("id") : "d" + r.get("deviceToken", "");
        if (change && who.length() < 2) {
            return fail(3, "请先登录");
        }
        JSONArray focus = p.optJSONArray("focus");
        if (focus == null) {
            Store.putQuietly(p, "focus", focus = new JSONArray());
        }
        int at = -1;
        for (int i = 0; i < focus.length(); i++) {
            at = who.equals(focus.optString(i)) ? i : at;
        }
        if (change && r.getInt("status", 1) == 1 && at < 0) {
            focus.put(who);
        } else if (change && r.getInt("status", 1) == 0 && at >= 0) {
            focus.remove(at);
        }
        return ok(obj("focuseNum", focus.length(), "focused", Store.contains(focus, who)));
    }

    // ---- orders and checkouts

    private static String statusName(int status) {
        for (int i = 0; i < STATUS_IDS.length; i++) {
            if (STATUS_IDS[i] == status) {
                return STATUS_NAMES[i];
            }
        }
        return null;
    }

    private static void record(JSONObject order, String message, int userType) throws JSONException {
        if (!order.has("records")) {
            order.put("records", new JSONArray());
        }
        order.getJSONArray("records").put(obj("message", message, "userType", userType, "createTime", System.currentTimeMillis()));
    }

    private static void changeStatus(JSONObject order, int status, String message, int role) throws JSONException {
        order.put("orderStatusId", status);
        if (!order.has("alters")) {
            order.put("alters", new JSONArray());
        }
        order.getJSONArray("alters").put(obj("statusId", status, "statusName", statusName(status),
                "stage", order.getJSONArray("alters").length() + 1, "createTime", System.currentTimeMillis(), "alertRole", role));
        record(order, message, role);
    }

    private JSONObject checkout(JSONObject order, int type, int price) {
        for (JSONObject checkout : store.where("checkouts", "orderId", order.optLong("orderId"))) {
            if (checkout.optInt("orderType") == type && checkout.optInt("paySuccess") == 0) {
                return checkout;
            }
        }
        return store.add("checkouts", obj("checkoutId", store.nextId("checkouts", "checkoutId"), "orderId",
                order.optLong("orderId"), "orderType", type, "purchasePrice", price, "paySuccess", 0, "payChannel", "",
                "paymentStatus", 1, "updateTime", System.currentTimeMillis()));
    }

    private JSONObject checkoutOf(String checkoutId, long uid) {
        JSONObject checkout = store.find("checkouts", "checkoutId", checkoutId);
        JSONObject order = checkout == null ? null : store.find("orders", "orderId", checkout.optLong("orderId"));
        return order != null && order.optLong("uid") == uid ? checkout : null;
    }

    /** /user/checkoutId: an order for skuId (with its booking payment) and the checkout id of that payment. */
    private JSONObject newOrder(StubRequest r, JSONObject user) throws JSONException {
        JSONObject p = store.find("products", "skuId", r.get("skuId"));
        if (p == null) {
            return fail(1, "商品不存在");
        }
        if (r.get("consignee", "").isEmpty() || !r.get("mobile", "").matches("1\\d{10}")) {
            return fail(1, "请填写联系人和正确的手机号码");
        }
        long now = System.currentTimeMillis();
        JSONObject order = store.add("orders", obj("orderId", store.nextId("orders", "orderId"), "uid", user.optLong("id"),
                "skuId", p.optLong("skuId"), "orderStatusId", 10, "orderSourceType", 1, "orderRated", 0, "createTime", now,
                "consignee", r.get("consignee"), "mobile", r.get("mobile"), "address", r.get("address", ""),
                "receiveTime", r.get("receiveTime", ""), "discount", r.get("discount", ""), "processId", p.optInt("processId"),
                "bespeakPrice", r.getInt("prepayPrice", p.optInt("prepayPrice")), "contractPrice", 0, "isPayOffLine", 0,
                "goldenEgg", 0));
        changeStatus(order, 10, r.get("message", "用户提交预约单"), 0);
        p.put("soldNum", p.optInt("soldNum") + 1);
        return ok(String.valueOf(checkout(order, 2, order.optInt("bespeakPrice")).optLong("checkoutId")));
    }

    /** The channel's pay request, built from the checkout; nothing here ever marks it paid. */
    private JSONObject prepay(StubRequest r, long uid) throws JSONException {
        JSONObject checkout = checkoutOf(r.get("checkoutId"), uid);
        if (checkout == null) {
            return fail(1, "支付单不存在");
        }
        String channel = r.get("channel", "");
        if (!"weixin".equals(channel) && !"alipay".equals(channel)) {
            return fail(1, "不支持的支付方式");
        }
        checkout.put("payChannel", channel).put("updateTime", System.currentTimeMillis());
        String id = checkout.optString("checkoutId");
        String sign = Store.digest("MD5", (id + channel + checkout.optInt("purchasePrice")).getBytes(StandardCharsets.UTF_8));
        return ok("weixin".equals(channel)
                ? "appid=stub-app&partnerid=stub-partner&prepayid=" + id + "&noncestr=" + Store.randomHex(8)
                + "&timestamp=" + System.currentTimeMillis() / 1000 + "&package=Sign=WXPay&sign=" + sign + "&"
                : "partner=\"stub-partner\"&out_trade_no=\"" + id + "\"&total_fee=\"" + checkout.optInt("purchasePrice")
                + "\"&sign=\"" + sign + "\"");
    }

    /**
     * groupId is the list tab: 0 all, 19 finished, 100 offline (four-part form) orders, 101 to rate, 4 cancelled.
     * The list formats createTime in seconds (the order's detail reads milliseconds).
     */
    private JSONObject orderList(long uid, int group, int pageNo) {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject order : store.where("orders", "uid", uid)) {
            int status = order.optInt("orderStatusId");
            if (group == 0 || group == 19 && status == 170 || group == 100 && order.optInt("orderSourceType") == 2
                    || group == 101 && status == 170 && order.optInt("orderRated") == 0 || group == 4 && status == 180) {
                mine.add(order);
            }
        }
        Collections.reverse(mine);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject order : Store.page(mine, pageNo, PAGE_SIZE)) {
            JSONObject p = store.find("products", "skuId", order.optLong("skuId"));
            JSONArray pictures = p == null ? null : p.optJSONArray("brandPics");
            rows.add(obj("orderId", order.optLong("orderId"), "itemName", p == null ? "" : p.optString("itemName"),
                    "orderStatusId", order.optInt("orderStatusId"), "statusName", statusName(order.optInt("orderStatusId")),
                    "orderSourceType", order.optInt("orderSourceType"), "orderRated", order.optInt("orderRated"),
                    "createTime", order.optLong("createTime") / 1000, "picUrl", pictures == null ? "" : pictures.optString(0)));
        }
        JSONObject reply = ok(array(rows));
        Store.putQuietly(reply, "pageInfo", obj("pageNo", pageNo, "pageSize", PAGE_SIZE,
                "pageTotalNum", (mine.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        return reply;
    }

    private JSONObject orderInfo(JSONObject order) {
        List<JSONObject> checkouts = store.where("checkouts", "orderId", order.optLong("orderId"));
        long bespeakId = 0;
        long contractId = 0;
        // factPrice is what the cashier asks for now: the contract price once there is one, else the booking price,
        // less what was paid of it.
        int dueType = order.optInt("contractPrice") > 0 ? 3 : 2;
        int due = dueType == 3 ? order.optInt("contractPrice") : order.optInt("bespeakPrice");
        for (JSONObject checkout : checkouts) {
            bespeakId = checkout.optInt("orderType") == 2 ? checkout.optLong("checkoutId") : bespeakId;
            contractId = checkout.optInt("orderType") == 3 ? checkout.optLong("checkoutId") : contractId;
            due -= checkout.optInt("paySuccess") == 1 && checkout.optInt("orderType") == dueType ? checkout.optInt("purchasePrice") : 0;
        }
        JSONObject p = store.find("products", "skuId", order.optLong("skuId"));
        return obj("bespeakPrice", order.optInt("bespeakPrice"), "contractPrice", order.optInt("contractPrice"),
                "bespeakCheckoutId", bespeakId, "contractCheckoutId", contractId, "factPrice", due,
                "orderDetailList", array(checkouts),
                "orderAddress", obj("consignee", order.optString("consignee"), "mobile", order.optString("mobile"),
                        "address", order.optString("address")),
                "orderAlterInfo", order.optJSONArray("alters"), "orderOperationRecord", order.optJSONArray("records"),
                "order", obj("orderId", order.optLong("orderId"), "orderStatusId", order.optInt("orderStatusId"),
                        "goldenEgg", order.optInt("goldenEgg"), "processId", order.optInt("processId"),
                        "createTime", order.optLong("createTime"), "orderSourceType", order.optInt("orderSourceType"),
                        "isPayOffLine", order.optInt("isPayOffLine")),
                "productItem", p == null ? null : productItem(p), "brandList", p == null ? null : brandList(p, "brandPics"));
    }

    // ---- building sites

    private JSONObject tracks(long uid) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject site : store.where("sites", "uid", uid)) {
            for (JSONObject track : store.where("tracks", "buildingId", site.optLong("buildingId"))) {
                JSONObject row = new JSONObject(track.toString());
                row.put("atList", track.optJSONArray("atList") == null ? "" : track.optJSONArray("atList").toString());
                row.put("createTime", track.optLong("createTime") / 1000); // MySiteActivity's list formats seconds
                rows.add(row);
            }
        }
        Collections.reverse(rows);
        return ok(array(rows));
    }
}
