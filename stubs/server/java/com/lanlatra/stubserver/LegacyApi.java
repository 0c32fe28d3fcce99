// Stand-in for the app's servers (test side only): the legacy app API that RequestManager calls,
// base URL + "/XxxApi.php?version=1&action=...&model=android" (GET or POST form, multipart uploads).
// Replies are {"error": 0 | n, "message": ..., "data": ...}; 402 means the session is not valid.
// Several screens read a row's id under the empty key (getString("")), so rows carry it as "id" and "".
// lib.api's AccountApi (app* actions) and MerchantApi (GrouponApi, ShopApi) calls land here too.
package com.lanlatra.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.lanlatra.stubserver.Store.array;
import static com.lanlatra.stubserver.Store.obj;

final class LegacyApi {

    private final Store store;

    LegacyApi(Store store) {
        this.store = store;
    }

    JSONObject handle(StubRequest r) throws JSONException {
        if (r.path.toLowerCase().endsWith("/cityapi.php")) {
            return cities();
        }
        String action = r.get("action", "");
        JSONObject user = store.user(r.get("sessionToken"));
        long uid = user == null ? 0 : user.optLong("id");
        switch (action) {
            // UserApi
            case "checkMobileOrEmail":
                return ok(userByLogin(r.get("mobileoremail")) != null ? "1" : "0");
            case "loginByPwd":
                return loginByPwd(r);
            case "loginByWeChat":
                return loginByWeChat(r);
            case "getPhoneCode":
                return phoneCode(r);
            case "editPwdByMobile":
            case "appEditPwdByMobile":
                return resetPassword(r);
            case "appRegByMobile":
                return registerByCode(r);
            case "appLoginByCode": {
                String mobile = r.get("phoneNumber", r.get("mobile", ""));
                String[] code = store.phoneCodes.get(mobile);
                JSONObject known = userByLogin(mobile);
                if (code == null || !code[0].equals(r.get("phoneCode", r.get("code", ""))) || known == null) {
                    return fail(1, "验证码错误或手机号未注册");
                }
                store.phoneCodes.remove(mobile);
                return loginReply(known);
            }
            case "getUserInfo":
                return user == null ? relogin() : ok(userInfo(user));
            case "editUserNameAuth":
                return user == null ? relogin() : editUserName(user, r.get("newUserName", ""));
            case "editPwdAuth":
                return user == null ? relogin() : editPassword(user, r);
            case "loginOutAuth":
                return store.sessions.remove(r.get("sessionToken", "")) == null ? relogin() : ok("退出成功");
            case "editCommunityAuth":
                if (user == null) {
                    return relogin();
                }
                user.put("cityId", r.get("cityId", user.optString("cityId")));
                user.put("community", r.get("communityName", ""));
                return ok("修改成功");
            case "bindWechat":
                return bindMobile(user != null ? user : store.find("users", "openId", r.get("openId", "-")), r);
            // xiaoguotuApi: pictures and albums
            case "imageList2":
                return pictures(filterByTag("pictures", r.get("tagid", "0")), r, "pageSize", uid);
            case "imagelistcollectListAuth":
                return user == null ? relogin() : pictures(likedBy("pictures", uid), r, "limit", uid);
            case "albumList2":
                return albums(filterByTag("albums", r.get("tagid", "0")), r, "pageSize", uid);
            case "albumListcollectListAuth":
                return user == null ? relogin() : albums(likedBy("albums", uid), r, "limit", uid);
            case "albumDetail":
                return albumDetail(store.find("albums", "id", r.get("id")), uid);
            case "updateGalleryCollectAuth":
                return user == null ? relogin() : likePicture(r, uid);
            case "tagList":
                return filterGroups();
            case "getGalleryBrand":
                return galleries();
            // GrouponApi, ShopApi, ZhuangxiuApi, DecorationCompanyApi: merchants and sign-ups
            case "realSigup":
                return signup("real", r, r.get("phoneNumber", ""), null, "报名成功，稍后会有工作人员与您联系");
            case "signupSave":
                return signupSave(r);
            case "singupAuth":
                return user == null ? relogin() : user.optString("mobile").isEmpty() ? fail(402, "请先绑定手机号码")
                        : signup("zhuangxiu" + r.get("type", ""), r, user.optString("mobile"), null, "报名成功");
            case "getGrouponDataByCityid":
                return grouponOfCity(r.get("cityId", ""));
            case "getGrouponShop":
                return grouponShops(r.get("groupOnId", ""));
            case "sign":
                return user == null ? relogin() : checkIn(r.get("grouponId", ""), user);
            case "getSingleSupplementInfo":
                return supplementInfo(r.get("cityId", ""), null);
            case "getNextSingleSupplementInfo": {
                JSONObject groupon = null;
                for (JSONObject item : store.where("groupons", "cityId", r.get("cityId", "-"))) {
                    groupon = item.optInt("status") == 1 ? item : groupon;
                }
                JSONObject shops = groupon == null ? null : supplementInfo(r.get("cityId"), groupon.optString("id"));
                return shops == null ? fail(1, "该城市暂无团购会") : shops.optInt("error") != 0 ? shops
                        : ok(obj("groupon_id", groupon.optString("id"), "groupon_date", groupon.optString("date"), "groupon_address",
                        groupon.optString("address"), "groupon_url", groupon.optString("url"), "list", shops.opt("data")));
            }
            case "getScoreByBrandId": {
                List<JSONObject> shops = store.where("merchants", "brandId", r.get("brandid", "-"));
                int sum = 0;
                for (JSONObject shop : shops) {
                    sum += shop.optInt("brandScore");
                }
                return shops.isEmpty() ? fail(1, "品牌不存在") : ok(obj("global_rating", sum / shops.size()));
            }
            case "getinfoByBusinessNameAndCityId":
                return businessInfo(r);
            case "shopInfo":
                return shopInfo(store.find("merchants", "id", r.get("businessId")));
            case "NearbyShop":
                return nearbyShops(r);
            case "getCityidByMobileUrl": {
                JSONObject city = store.find("cities", "id", r.get("cityid"));
                return city == null || city.optString("companyUrl").isEmpty() ? fail(1, "该城市暂未开通")
                        : ok(city.optString("companyUrl"));
            }
            case "getownerinfo":
                return homeBanners(r.get("cityId", "0"));
            case "getBannerList":
                return discoveryBanners();
            // NewsApi, newsApi, StageApi, CollectsApi: articles, comments and collects
            case "newsDetail":
                return newsDetail(r, uid);
            case "getNewsByStage":
                return newsList(store.where("articles", "stage", r.get("stage", "")), r);
            case "getNewsByTagId":
                return newsList(withTag(r.get("tagIds", "")), r);
            case "getTagsByStage":
                return stageTags(r.get("stage", ""));
            case "commentList":
                return comments(r);
            case "addCommentAuth":
                return user == null ? relogin() : addComment(r, user);
            case "addCollectAuth":
                return user == null ? relogin() : collect(r, uid);
            case "collectListAuth":
                return user == null ? relogin() : collectList(r, uid);
            // BbsApi: forum posts, replies and pictures
            case "addThreadAuth":
                return user == null ? relogin() : addThread(r, uid);
            case "addPostAuth":
                return user == null ? relogin() : addPost(r, uid);
            case "addBbsImgAuth":
                return user == null ? relogin() : upload(r, null);
            case "addBbsHeadImgAuth":
                return user == null ? relogin() : upload(r, user);
            case "reportThreadByTid":
                return report(r, uid);
            case "deleteThreadByTid":
                return user == null ? relogin() : deleteThread(r.get("tid", ""), uid);
            // IndexApi: budgets
            case "submitInfo":
                return submitBudget(r, uid);
            case "actionBudget":
                return saveBudget(r, uid);
            case "getBudget": {
                JSONObject budget = budgetOf(r.get("sessionBudget", ""), uid);
                return budget == null ? fail(1, "暂无预算") : ok(budgetReply(budget));
            }
            case "getBudgetList":
                return otherBudgets(r.get("sessionBudget", ""), uid);
            case "getOtherBudget":
                return otherBudget(store.find("budgets", "id", r.get("id")));
            default:
                return fail(404, "unknown action: " + action);
        }
    }

    // ---- replies

    static JSONObject ok(Object data) {
        return obj("error", 0, "message", "OK", "data", data);
    }

    static JSONObject fail(int code, String message) {
        return obj("error", code, "message", message, "data", "");
    }

    private static JSONObject relogin() {
        return fail(402, "登录已失效，请重新登录");
    }

    private JSONObject cities() throws JSONException {
        JSONObject provinces = new JSONObject();
        JSONObject cities = new JSONObject();
        for (JSONObject province : store.where("provinces", null, null)) {
            provinces.put(province.optString("id"), province.optString("name"));
            JSONObject ofProvince = new JSONObject();
            for (JSONObject city : store.where("cities", "provinceId", province.optString("id"))) {
                ofProvince.put(city.optString("id"), city.optString("name"));
            }
            cities.put(province.optString("id"), ofProvince);
        }
        return ok(obj("province", provinces, "city", cities));
    }

    // ---- users

    private JSONObject userByLogin(String name) {
        for (JSONObject user : store.where("users", null, null)) {
            if (name != null && !name.isEmpty() && (name.equals(user.optString("mobile"))
                    || name.equalsIgnoreCase(user.optString("email")) || name.equals(user.optString("userName")))) {
                return user;
            }
        }
        return null;
    }

    /** LoginActivity sends the password as typed (no hash); the seed keeps it the same way. */
    private JSONObject loginByPwd(StubRequest r) {
        JSONObject user = userByLogin(r.get("phoneNumber"));
        if (user == null || user.optString("password").isEmpty() || !user.optString("password").equals(r.get("password"))) {
            return fail(1, "用户名或密码错误");
        }
        return loginReply(user);
    }

    /** A new session for user, as the login replies carry it: data[0]{uid, sessionToken, ...}. */
    private JSONObject loginReply(JSONObject user) {
        String token = store.openSession(user);
        return ok(array(Collections.singletonList(obj("uid", user.optLong("id"), "email", user.optString("email"),
                "mobile", user.optString("mobile"), "regdate", user.optString("regdate"), "sessionToken", token,
                "userName", user.optString("userName"), "userType", user.optString("userType"),
                "bgCardNum", user.optString("bgCardNum")))));
    }

    private JSONObject loginByWeChat(StubRequest r) throws JSONException {
        String openId = r.get("openId", "");
        if (openId.isEmpty()) {
            return fail(1, "微信授权失败");
        }
        JSONObject user = store.find("users", "openId", openId);
        if (user == null) {
            user = store.add("users", obj("id", store.nextId("users", "id"), "openId", openId,
                    "userName", r.get("nickName", "微信用户"), "avatar", r.get("headImg", ""), "mobile", "",
                    "email", "", "password", "", "regdate", Store.now(), "userType", "0", "bgCardNum", "",
                    "stage", "1", "community", "", "cityId", "", "layout", 1, "area", 0, "budget", 0, "style", 1));
        }
        return ok(array(Collections.singletonList(obj("uid", user.optLong("id"), "userName", user.optString("userName"),
                "sessionToken", store.openSession(user), "headImg", user.optString("avatar")))));
    }

    /** The reset screen compares the typed code with the one in this reply, so it is sent back. */
    private JSONObject phoneCode(StubRequest r) {
        String mobile = r.get("phoneNumber", "");
        if (!mobile.matches("1\\d{10}")) {
            return fail(1, "手机号码格式不正确");
        }
        String[] code = {Store.randomDigits(6), Store.randomHex(8)};
        store.phoneCodes.put(mobile, code);
        return ok(obj("code", code[0], "sessionCode", code[1]));
    }

    /** AccountApi's registration: the phone code from getPhoneCode or /pay/sendMsgCode, then a session. */
    private JSONObject registerByCode(StubRequest r) {
        String mobile = r.get("phoneNumber", "");
        String[] code = store.phoneCodes.get(mobile);
        if (code == null || !code[0].equals(r.get("phoneCode"))) {
            return fail(1, "验证码错误");
        } else if (userByLogin(mobile) != null) {
            return fail(1, "该手机号已注册");
        } else if (r.get("password", "").length() < 6) {
            return fail(1, "密码至少6位");
        }
        store.phoneCodes.remove(mobile);
        return loginReply(store.add("users", obj("id", store.nextId("users", "id"), "mobile", mobile, "email", "",
                "userName", r.get("userName", mobile), "password", r.get("password"), "regdate", Store.now(), "userType", "0",
                "bgCardNum", "", "openId", "", "stage", "1", "community", "", "cityId", "", "layout", 1, "area", 0, "budget", 0,
                "style", 1, "userPoint", 0, "info", "", "follows", new JSONArray())));
    }

    private JSONObject resetPassword(StubRequest r) throws JSONException {
        String mobile = r.get("phoneNumber", "");
        String[] code = store.phoneCodes.get(mobile);
        if (code == null || !code[0].equals(r.get("code", r.get("phoneCode", ""))) || !r.get("sessionCode", code[1]).equals(code[1])) {
            return fail(1, "验证码错误");
        }
        JSONObject user = userByLogin(mobile);
        if (user == null) {
            return fail(1, "该手机号未注册");
        }
        if (r.get("password", "").length() < 6) {
            return fail(1, "密码至少6位");
        }
        store.phoneCodes.remove(mobile);
        user.put("password", r.get("password"));
        return ok("密码修改成功");
    }

    private JSONObject userInfo(JSONObject user) {
        long uid = user.optLong("id");
        int digests = 0;
        for (JSONObject thread : store.where("threads", "authorid", uid)) {
            digests += thread.optInt("digest") > 0 ? 1 : 0;
        }
        return obj("uid", uid, "userName", user.optString("userName"), "avatar", user.optString("avatar"),
                "mobile", user.optString("mobile"), "email", user.optString("email"), "idCard", user.optString("idCard"),
                "stage", user.optString("stage", "1"), "community", user.optString("community"),
                "layout", user.optInt("layout", 1), "area", user.optDouble("area", 0), "budget", user.optDouble("budget", 0),
                "style", user.optInt("style", 1), "forumCount", String.valueOf(store.where("threads", "authorid", uid).size()),
                "digestCount", digests, "postCount", store.where("posts", "authorid", uid).size());
    }

    private JSONObject editUserName(JSONObject user, String name) throws JSONException {
        if (name.trim().isEmpty()) {
            return fail(1, "昵称不能为空");
        }
        JSONObject other = store.find("users", "userName", name);
        if (other != null && other != user) {
            return fail(300, "昵称已被使用");
        }
        user.put("userName", name);
        return ok("修改成功");
    }

    private JSONObject editPassword(JSONObject user, StubRequest r) throws JSONException {
        if (!user.optString("password").equals(r.get("oldPassword"))) {
            return fail(1, "原密码错误");
        }
        if (r.get("newPassword", "").length() < 6) {
            return fail(1, "密码至少6位");
        }
        user.put("password", r.get("newPassword"));
        return ok("密码修改成功");
    }

    private JSONObject bindMobile(JSONObject user, StubRequest r) throws JSONException {
        if (user == null) {
            return relogin();
        }
        String mobile = r.get("mobile", "");
        if (!user.optString("mobile").isEmpty()) {
            return fail(300, "您已经绑定过手机");
        }
        if (!mobile.matches("1\\d{10}") || userByLogin(mobile) != null) {
            return fail(1, "手机号码无效或已被其他账号使用");
        }
        user.put("mobile", mobile);
        user.put("openId", r.get("openId", user.optString("openId")));
        return ok("绑定成功");
    }

    // ---- pictures and albums

    /** tags is "0" (all) or one tag id or several joined by "," (one a filter category): items having every one. */
    private List<JSONObject> filterByTag(String kind, String tags) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject item : store.where(kind, null, null)) {
            boolean all = true;
            for (String tag : tags.split(",")) {
                all &= "0".equals(tag) || Store.contains(item.optJSONArray("tagIds"), tag.trim());
            }
            if (all) {
                found.add(item);
            }
        }
        return found;
    }

    private List<JSONObject> likedBy(String kind, long uid) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject item : store.where(kind, null, null)) {
            if (Store.contains(item.optJSONArray("likes"), uid)) {
                found.add(item);
            }
        }
        return found;
    }

    private String tagName(String tagId) {
        for (JSONObject gallery : store.where("galleries", null, null)) {
            JSONArray tags = gallery.optJSONArray("tags");
            for (int i = 0; tags != null && i < tags.length(); i++) {
                if (tagId.equals(tags.optJSONObject(i).optString("id"))) {
                    return tags.optJSONObject(i).optString("name");
                }
            }
        }
        return tagId;
    }

    private JSONObject pictures(List<JSONObject> all, StubRequest r, String sizeKey, long uid) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject picture : Store.page(all, r.getInt("page", 1), r.getInt(sizeKey, 10))) {
            JSONArray tags = new JSONArray();
            JSONArray tagIds = picture.optJSONArray("tagIds");
            for (int i = 0; tagIds != null && i < tagIds.length(); i++) {
                tags.put(obj("id", tagIds.optString(i), "name", tagName(tagIds.optString(i))));
            }
            int likes = picture.optJSONArray("likes") == null ? 0 : picture.optJSONArray("likes").length();
            rows.add(obj("id", picture.optString("id"), "", picture.optString("id"), "title", picture.optString("title"), "url", picture.optString("url"),
                    "width", picture.optInt("width"), "height", picture.optInt("height"), "tag", tags,
                    "like_num", String.valueOf(likes), "collected", String.valueOf(likes),
                    "iscollect", Store.contains(picture.optJSONArray("likes"), uid) ? 1 : 0));
        }
        return ok(obj("totalCount", String.valueOf(all.size()), "currentPage", r.getInt("page", 1), "list", array(rows)));
    }

    private JSONObject albums(List<JSONObject> all, StubRequest r, String sizeKey, long uid) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject album : Store.page(all, r.getInt("page", 1), r.getInt(sizeKey, 10))) {
            rows.add(obj("id", album.optString("id"), "", album.optString("id"), "title", album.optString("title"), "url", album.optString("url"),
                    "desc", album.optString("desc"), "collected", String.valueOf(album.optJSONArray("likes") == null
                            ? 0 : album.optJSONArray("likes").length()),
                    "iscollect", Store.contains(album.optJSONArray("likes"), uid) ? 1 : 0));
        }
        return ok(obj("totalCount", String.valueOf(all.size()), "currentPage", r.getInt("page", 1), "list", array(rows)));
    }

    private JSONObject albumDetail(JSONObject album, long uid) {
        if (album == null) {
            return fail(1, "专题不存在");
        }
        List<JSONObject> images = new ArrayList<>();
        JSONArray ids = album.optJSONArray("pictureIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject picture = store.find("pictures", "id", ids.optString(i));
            if (picture != null) {
                int likes = picture.optJSONArray("likes") == null ? 0 : picture.optJSONArray("likes").length();
                images.add(obj("id", picture.optString("id"), "", picture.optString("id"), "path", picture.optString("url"), "title",
                        picture.optString("title"), "path_width", picture.optInt("width"), "path_height",
                        picture.optInt("height"), "like_desc", likes + "人喜欢"));
            }
        }
        int likes = album.optJSONArray("likes") == null ? 0 : album.optJSONArray("likes").length();
        return ok(obj("id", album.optString("id"), "name", album.optString("title"), "title", album.optString("title"),
                "share_title", album.optString("title"), "desc", album.optString("desc"), "like_desc", likes + "人喜欢",
                "collected", String.valueOf(likes), "iscollect", Store.contains(album.optJSONArray("likes"), uid) ? 1 : 0,
                "images", array(images)));
    }

    /** type "1" is an album (special topic), any other a single picture; iscannel "1" removes the like. */
    private JSONObject likePicture(StubRequest r, long uid) {
        JSONObject item = store.find("1".equals(r.get("type")) ? "albums" : "pictures", "id", r.get("pid"));
        if (item == null) {
            return fail(1, "图片不存在");
        }
        boolean liked = Store.toggle(item, "likes", uid, !"1".equals(r.get("iscannel")));
        return ok(obj("id", item.optString("id"), "", item.optString("id"), "iscollect", liked ? 1 : 0,
                "collect", String.valueOf(item.optJSONArray("likes").length())));
    }

    /** The gallery's filters: each category under "" (the key the tabs compare), its tags as brand_id/name/color. */
    private JSONObject filterGroups() {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject gallery : store.where("galleries", null, null)) {
            List<JSONObject> tags = new ArrayList<>();
            JSONArray list = gallery.optJSONArray("tags");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject tag = list.optJSONObject(i);
                tags.add(obj("brand_id", tag.optInt("id"), "", tag.optString("id"), "name", tag.optString("name"),
                        "color", tag.optString("color"), "select", false));
            }
            rows.add(obj("", gallery.optString("id"), "name", gallery.optString("name"), "pinyin", gallery.optString("pinyin"),
                    "logo_image", "", "tags", array(tags)));
        }
        return ok(array(rows));
    }

    private JSONObject galleries() {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject gallery : store.where("galleries", null, null)) {
            List<JSONObject> tags = new ArrayList<>();
            JSONArray list = gallery.optJSONArray("tags");
            for (int i = 0; list != null && i < list.length(); i++) {
                tags.add(obj("tagId", list.optJSONObject(i).optString("id"), "tagName", list.optJSONObject(i).optString("name")));
            }
            rows.add(obj("galleryId", gallery.optString("id"), "galleryName", gallery.optString("name"), "tags", array(tags)));
        }
        return ok(array(rows));
    }

    // ---- sign-ups, group buys and merchants

    private JSONObject signup(String kind, StubRequest r, String mobile, String grouponId, String done) {
        if (mobile.isEmpty()) {
            return fail(1, "手机号码不能为空");
        }
        for (JSONObject signup : store.where("signups", "kind", kind)) {
            if (mobile.equals(signup.optString("mobile")) && String.valueOf(grouponId).equals(signup.optString("grouponId", "null"))) {
                return fail(5, "您已经报过名了，稍后会有工作人员与您联系！");
            }
        }
        store.add("signups", obj("kind", kind, "mobile", mobile, "grouponId", grouponId, "userName", r.get("userName", ""),
                "cityId", r.get("cityId", ""), "villageName", r.get("villageName", ""), "time", Store.now()));
        return ok(done);
    }

    private JSONObject signupSave(StubRequest r) {
        JSONObject groupon = store.find("groupons", "id", r.get("groupOnId"));
        if (groupon == null || groupon.optInt("status") != 1) {
            return fail(1, "团购活动不存在或已结束");
        }
        return signup("groupon", r, r.get("phoneNumber", ""), groupon.optString("id"), "报名成功");
    }

    private JSONObject grouponOfCity(String cityId) {
        for (JSONObject groupon : store.where("groupons", "cityId", cityId)) {
            if (groupon.optInt("status") == 1) {
                return ok(obj("id", groupon.optString("id"), "url", groupon.optString("url"), "title", groupon.optString("title")));
            }
        }
        return fail(1, "该城市暂无团购会");
    }

    private JSONObject grouponShops(String grouponId) throws JSONException {
        if (store.find("groupons", "id", grouponId) == null) {
            return fail(1, "团购活动不存在");
        }
        JSONObject categories = new JSONObject();
        JSONObject business = new JSONObject();
        for (JSONObject merchant : store.where("merchants", "grouponId", grouponId)) {
            String categoryId = merchant.optString("categoryId");
            JSONObject category = store.find("categories", "id", categoryId);
            categories.put(categoryId, category == null ? categoryId : category.optString("name"));
            if (!business.has(categoryId)) {
                business.put(categoryId, new JSONArray());
            }
            business.getJSONArray(categoryId).put(obj("business_id", merchant.optString("id"), "business_name",
                    merchant.optString("name"), "logo", merchant.optString("logo"), "discount_info", merchant.optString("discount")));
        }
        return ok(obj("category", categories, "business", business));
    }

    private JSONObject checkIn(String grouponId, JSONObject user) {
        JSONObject groupon = store.find("groupons", "id", grouponId);
        if (groupon == null) {
            return fail(1, "签到失败，活动不存在");
        }
        for (JSONObject checkIn : store.where("checkins", "grouponId", grouponId)) {
            if (checkIn.optLong("uid") == user.optLong("id")) {
                return fail(1, "您已经签到过了");
            }
        }
        store.add("checkins", obj("grouponId", grouponId, "uid", user.optLong("id"), "time", Store.now()));
        return ok("签到成功，欢迎参加" + groupon.optString("title"));
    }

    /** The city's merchants by category; with grouponId only those of that group buy. */
    private JSONObject supplementInfo(String cityId, String grouponId) {
        Map<String, List<JSONObject>> byCategory = new LinkedHashMap<>();
        for (JSONObject merchant : store.where("merchants", "cityId", cityId)) {
            if (grouponId != null && !grouponId.equals(merchant.optString("grouponId"))) {
                continue;
            }
            JSONObject groupon = store.find("groupons", "id", merchant.optString("grouponId"));
            JSONObject city = store.find("cities", "id", cityId);
            List<JSONObject> rows = byCategory.get(merchant.optString("categoryId"));
            if (rows == null) {
                byCategory.put(merchant.optString("categoryId"), rows = new ArrayList<>());
            }
            rows.add(obj("business_id", merchant.optString("id"), "new_brand_id", merchant.optString("brandId"),
                    "brand_score", merchant.optInt("brandScore"), "business_name", merchant.optString("name"),
                    "cityname", city == null ? "" : city.optString("name"), "discount_info", merchant.optString("discount"),
                    "isPublish", merchant.optInt("isPublish"), "logo", merchant.optString("logo"),
                    "groupon_name", groupon == null ? "" : groupon.optString("title")));
        }
        List<JSONObject> groups = new ArrayList<>();
        for (Map.Entry<String, List<JSONObject>> entry : byCategory.entrySet()) {
            JSONObject category = store.find("categories", "id", entry.getKey());
            groups.add(obj("id", entry.getKey(), "name", category == null ? "" : category.optString("name"),
                    "data", array(entry.getValue())));
        }
        return groups.isEmpty() ? fail(1, "该城市暂无商家") : ok(array(groups));
    }

    private JSONObject shopInfo(JSONObject merchant) {
        if (merchant == null) {
            return fail(1, "商家不存在");
        }
        JSONObject reply = obj("id", merchant.optString("id"), "name", merchant.optString("name"),
                "addr", merchant.optString("addr"), "tel", merchant.optString("tel"),
                "lat", merchant.optString("lat"), "lng", merchant.optString("lng"), "pic", merchant.optJSONArray("pics"));
        JSONObject groupon = store.find("groupons", "id", merchant.optString("grouponId"));
        if (groupon != null) {
            Store.putQuietly(reply, "groupon", obj("groupOnId", groupon.optString("id"), "title", groupon.optString("title"),
                    "address", groupon.optString("address"), "date", groupon.optString("date"),
                    "status", groupon.optInt("status"), "imgId", groupon.optString("imgId"), "url", groupon.optString("url"),
                    "groupon_submit_count", String.valueOf(countSignups(groupon.optString("id"))),
                    "groupon_bbs_id", groupon.optString("bbsId")));
        }
        return ok(reply);
    }

    private int countSignups(String grouponId) {
        return store.where("signups", "grouponId", grouponId).size();
    }

    private JSONObject nearbyShops(StubRequest r) {
        final double lat = r.getDouble("lat", 0);
        final double lng = r.getDouble("lng", 0);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject merchant : store.where("merchants", null, null)) {
            if ((r.get("location", "0").equals("0") || r.get("location").equals(merchant.optString("cityId")))
                    && (r.get("categoryId") == null || r.get("categoryId").equals(merchant.optString("categoryId")))
                    && (r.get("brand_id", "").isEmpty() || r.get("brand_id").equals(merchant.optString("brandId")))) {
                found.add(merchant);
            }
        }
        if (lat != 0 || lng != 0) {
            Collections.sort(found, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return Double.compare(distance(lat, lng, a), distance(lat, lng, b));
                }
            });
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject merchant : Store.page(found, r.getInt("page", 1), r.getInt("pageSize", 10))) {
            rows.add(shopRow(merchant, lat, lng));
        }
        return ok(obj("total", found.size(), "list", array(rows)));
    }

    private static JSONObject shopRow(JSONObject merchant, double lat, double lng) {
        return obj("id", merchant.optString("id"), "title", merchant.optString("name"), "address",
                merchant.optString("addr"), "img", merchant.optString("logo"), "distance",
                lat == 0 && lng == 0 ? "" : String.format("%.1fkm", distance(lat, lng, merchant)),
                "orderCount", merchant.optString("orderCount", "0"), "web_detail_url", merchant.optString("webUrl"),
                "bus_lines", merchant.optString("busLines"), "subway_lines", merchant.optString("subwayLines"),
                "business_hours", merchant.optString("businessHours"), "coordinates_lat", merchant.optString("lat"),
                "coordinates_lng", merchant.optString("lng"));
    }

    /** A merchant (sopid, else businessname in cityid) with its score, group-buy discount and the brand's other shops. */
    private JSONObject businessInfo(StubRequest r) {
        JSONObject merchant = store.find("merchants", "id", r.get("sopid", "-"));
        for (JSONObject shop : store.where("merchants", "cityId", r.get("cityid", "-"))) {
            merchant = merchant == null && shop.optString("name").equals(LibApi.text(r, "businessname")) ? shop : merchant;
        }
        if (merchant == null) {
            return fail(1, "商家不存在");
        }
        List<JSONObject> near = new ArrayList<>();
        for (JSONObject shop : store.where("merchants", "brandId", merchant.optString("brandId", "-"))) {
            if (shop != merchant && !shop.optString("brandId").isEmpty()) {
                near.add(shopRow(shop, r.getDouble("lat", 0), r.getDouble("lng", 0)));
            }
        }
        return ok(obj("business_info", obj("new_brand_id", merchant.optString("brandId"), "business_id", merchant.optString("id"),
                "img", merchant.optString("logo"), "business_name", merchant.optString("name")),
                "groupon_info", obj("discount_info", merchant.optString("discount")),
                "nearshop_info", obj("list", array(near)), "score_info", obj("global_rating", merchant.optInt("brandScore"))));
    }

    /** Kilometres between the caller and a merchant (haversine). */
    private static double distance(double lat, double lng, JSONObject merchant) {
        double dLat = Math.toRadians(merchant.optDouble("lat") - lat);
        double dLng = Math.toRadians(merchant.optDouble("lng") - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(merchant.optDouble("lat"))) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private JSONObject homeBanners(String cityId) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject banner : store.where("banners", "place", "home")) {
            if (banner.optString("cityId", "0").equals("0") || banner.optString("cityId").equals(cityId)) {
                // tid is what the banner opens: 1 an article, 2 an album, 3 my budget, 4 the web page banner_url
                rows.add(obj("tid", banner.optString("targetId", banner.optString("id")), "type", banner.optInt("type"), "imagesrc2",
                        banner.optString("image"), "banner_url", banner.optString("url"), "title", banner.optString("title")));
            }
        }
        return ok(array(rows));
    }

    private JSONObject discoveryBanners() {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject banner : store.where("banners", "place", "discovery")) {
            rows.add(obj("bannerId", banner.optInt("id"), "imageUrl", banner.optString("image"),
                    "webUrl", banner.optString("url"), "title", banner.optString("title")));
        }
        return ok(array(rows));
    }

    // ---- articles, comments and collects

    private JSONArray articleTags(JSONObject article) {
        JSONArray tags = new JSONArray();
        JSONArray ids = article.optJSONArray("tagIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject tag = store.find("newsTags", "id", ids.optString(i));
            tags.put(obj(ids.optString(i), tag == null ? "" : tag.optString("name")));
        }
        return tags;
    }

    private List<JSONObject> withTag(String tagId) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject article : store.where("articles", null, null)) {
            if (Store.contains(article.optJSONArray("tagIds"), tagId)) {
                found.add(article);
            }
        }
        return found;
    }

    private int collectCount(int type, String targetId) {
        int count = 0;
        for (JSONObject collect : store.where("collects", "targetId", targetId)) {
            count += collect.optInt("type") == type ? 1 : 0;
        }
        return count;
    }

    private JSONObject collectOf(long uid, int type, String targetId) {
        for (JSONObject collect : store.where("collects", "targetId", targetId)) {
            if (collect.optLong("uid") == uid && collect.optInt("type") == type) {
                return collect;
            }
        }
        return null;
    }

    private JSONObject newsDetail(StubRequest r, long uid) throws JSONException {
        JSONObject article = store.find("articles", "id", r.get("newsId"));
        if (article == null) {
            return fail(1, "资讯不存在");
        }
        article.put("click", article.optInt("click") + 1);
        String id = article.optString("id");
        int comments = store.where("comments", "articleId", id).size();
        JSONObject current = obj("id", id, "title", article.optString("title"), "description", article.optString("description"),
                "content", article.optJSONArray("content"), "click", article.optInt("click"), "comment_count", comments,
                "collected", collectOf(uid, 1, id) != null ? 1 : 0, "collect_count", collectCount(1, id));
        List<JSONObject> related = new ArrayList<>();
        for (JSONObject other : store.where("articles", "stage", article.optString("stage"))) {
            if (other != article && related.size() < r.getInt("relatedNum", 3)) {
                related.add(obj("news_id", other.optString("id"), "title", other.optString("title"),
                        "description", other.optString("description"), "thumb", other.optString("image"),
                        "tags", articleTags(other), "click", other.optInt("click"),
                        "comment_count", store.where("comments", "articleId", other.optString("id")).size()));
            }
        }
        JSONObject tags = new JSONObject();
        JSONArray ids = article.optJSONArray("tagIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject tag = store.find("newsTags", "id", ids.optString(i));
            tags.put(ids.optString(i), obj("name", tag == null ? "" : tag.optString("name")));
        }
        return ok(obj("currentNews", current, "relatedNews", array(related), "tags", tags));
    }

    private JSONObject newsList(List<JSONObject> all, StubRequest r) {
        int page = r.getInt("page", 1);
        int size = r.getInt("pageSize", r.getInt("pagesize", 10));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject article : Store.page(all, page, size)) {
            String id = article.optString("id");
            rows.add(obj("newsId", id, "title", article.optString("title"), "favNums", String.valueOf(collectCount(1, id)),
                    "viewCount", String.valueOf(article.optInt("click")), "replies",
                    String.valueOf(store.where("comments", "articleId", id).size()), "image", article.optString("image"),
                    "description", article.optString("description"), "tag", articleTags(article)));
        }
        return ok(obj("totalCount", all.size(), "currentPage", page, "pageSize", size, "list", array(rows)));
    }

    private JSONObject stageTags(String stage) throws JSONException {
        JSONObject tags = new JSONObject();
        for (JSONObject tag : store.where("newsTags", "stage", stage)) {
            tags.put(tag.optString("id"), tag.optString("name"));
        }
        return ok(tags);
    }

    private JSONObject comments(StubRequest r) {
        List<JSONObject> all = store.where("comments", "articleId", r.get("dataId", ""));
        Collections.reverse(all);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject comment : Store.page(all, r.getInt("page", 1), r.getInt("limit", 10))) {
            JSONObject author = store.find("users", "id", comment.optLong("uid"));
            rows.add(obj("comment_id", comment.optString("id"), "comment_time", String.valueOf(seconds(comment.optString("time"))),
                    "comment_content", comment.optString("content"), "comment_user_id", comment.optString("uid"),
                    "comment_user_name", author == null ? "" : author.optString("userName"),
                    "userheadimage", author == null ? "" : author.optString("avatar")));
        }
        return ok(obj("total", String.valueOf(all.size()), "data", array(rows)));
    }

    /** Unix seconds of a "yyyy-MM-dd HH:mm" time (the comment list gives its times so). */
    private static long seconds(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }

    private JSONObject addComment(StubRequest r, JSONObject user) {
        String content = r.get("content", "").trim();
        if (store.find("articles", "id", r.get("dataId")) == null) {
            return fail(1, "资讯不存在");
        }
        if (content.isEmpty()) {
            return fail(1, "评论内容不能为空");
        }
        long id = store.nextId("comments", "id");
        store.add("comments", obj("id", id, "articleId", r.get("dataId"), "uid", user.optLong("id"),
                "content", content, "time", Store.now()));
        return ok(obj("comment_id", id));
    }

    /** type 1 collects an article, type 2 a forum post; a second call removes the collect. */
    private JSONObject collect(StubRequest r, long uid) {
        int type = r.getInt("type", 1);
        String id = r.get("postId", "");
        if (store.find(type == 2 ? "threads" : "articles", type == 2 ? "tid" : "id", id) == null) {
            return fail(1, "收藏的内容不存在");
        }
        JSONObject collect = collectOf(uid, type, id);
        if (collect != null) {
            store.remove("collects", collect);
            return ok(obj("collected", 0, "msg", "已取消收藏"));
        }
        store.add("collects", obj("uid", uid, "type", type, "targetId", id, "time", Store.now()));
        return ok(obj("collected", 1, "msg", "收藏成功"));
    }

    private JSONObject collectList(StubRequest r, long uid) {
        int type = r.getInt("type", 1);
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject collect : store.where("collects", "uid", uid)) {
            if (collect.optInt("type") == type) {
                JSONObject item = store.find(type == 2 ? "threads" : "articles", type == 2 ? "tid" : "id", collect.optString("targetId"));
                if (item != null) {
                    all.add(item);
                }
            }
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject item : Store.page(all, r.getInt("page", 1), r.getInt("pageSize", 10))) {
            if (type == 2) {
                rows.add(obj("id", item.optString("tid"), "", item.optString("tid"), "title", item.optString("subject"), "content", item.optString("message"),
                        "imgUrl", "", "viewCount", item.optString("views", "0"), "tags", new JSONArray(),
                        "repostCount", String.valueOf(store.where("posts", "tid", item.optString("tid")).size())));
            } else {
                rows.add(obj("id", item.optString("id"), "", item.optString("id"), "title", item.optString("title"), "content",
                        item.optString("description"), "imgUrl", item.optString("image"), "viewCount",
                        String.valueOf(item.optInt("click")), "tags", articleTags(item), "repostCount",
                        String.valueOf(store.where("comments", "articleId", item.optString("id")).size())));
            }
        }
        return ok(obj("total", all.size(), "totalCount", all.size(), "list", array(rows)));
    }

    // ---- forum posts

    private JSONObject addThread(StubRequest r, long uid) {
        String title = r.get("title", "").trim();
        if (store.find("forums", "fid", r.get("fid")) == null) {
            return fail(1, "版块不存在");
        }
        if (title.isEmpty()) {
            return fail(1, "标题不能为空");
        }
        long tid = store.nextId("threads", "tid");
        store.add("threads", obj("tid", tid, "fid", r.getInt("fid", 0), "authorid", uid, "subject", title,
                "message", r.get("content", ""), "tags", r.get("tags", ""), "sortid", r.get("sortid", ""),
                "dateline", System.currentTimeMillis() / 1000, "views", 0, "digest", 0));
        return ok(obj("tid", tid));
    }

    private JSONObject addPost(StubRequest r, long uid) {
        if (store.find("threads", "tid", r.get("tid")) == null) {
            return fail(1, "帖子不存在");
        }
        if (r.get("content", "").trim().isEmpty()) {
            return fail(1, "回复内容不能为空");
        }
        long pid = store.nextId("posts", "pid");
        store.add("posts", obj("pid", pid, "tid", r.getInt("tid", 0), "authorid", uid, "message", r.get("content"),
                "dateline", System.currentTimeMillis() / 1000));
        return ok(obj("pid", pid, "tid", r.getInt("tid", 0)));
    }

    /** Multipart picture (part "file"): stored in the object store; a head picture also becomes the avatar. */
    private JSONObject upload(StubRequest r, JSONObject avatarOf) throws JSONException {
        String url = store.keepUpload(r, avatarOf != null ? "avatar/" : "bbs/");
        if (url == null) {
            return fail(1, "没有收到图片");
        }
        if (avatarOf != null) {
            avatarOf.put("avatar", url);
        }
        return ok(obj("str", url, "url", url));
    }

    private JSONObject report(StubRequest r, long uid) {
        if (store.find("threads", "tid", r.get("postId")) == null) {
            return fail(1, "帖子不存在");
        }
        store.add("reports", obj("tid", r.get("postId"), "uid", uid, "content", r.get("content", ""), "time", Store.now()));
        return ok("举报成功，我们会尽快处理");
    }

    private JSONObject deleteThread(String tid, long uid) {
        JSONObject thread = store.find("threads", "tid", tid);
        if (thread == null) {
            return fail(1, "帖子不存在");
        }
        if (thread.optLong("authorid") != uid) {
            return fail(1, "只能删除自己的帖子");
        }
        store.remove("threads", thread);
        for (JSONObject post : store.where("posts", "tid", tid)) {
            store.remove("posts", post);
        }
        return ok("删除成功");
    }

    // ---- budgets

    /**
     * A new budget: the seed's template, counts scaled by the floor area (template is for 100 m2). The house goes on the
     * user too (the My tab reads it from there), but for a 0: stage 0 is the app's "none chosen yet".
     */
    private JSONObject submitBudget(StubRequest r, long uid) throws JSONException {
        double area = r.getDouble("area", 0);
        if (area <= 0) {
            return fail(1, "请填写房屋面积");
        }
        JSONArray list = new JSONArray(store.db.getJSONArray("budgetTemplate").toString());
        for (int i = 0; i < list.length(); i++) {
            JSONArray items = list.getJSONObject(i).getJSONArray("data");
            for (int j = 0; j < items.length(); j++) {
                JSONObject data = items.getJSONObject(j).getJSONObject("data");
                int num = (int) Math.max(1, Math.round(data.optDouble("num", 1) * area / 100));
                data.put("num", num).put("onum", num).put("budget", num * data.optDouble("price"))
                        .put("obrand", data.optString("brand")).put("otype", data.optString("type"))
                        .put("osize", data.optString("size")).put("oprice", data.optDouble("price"))
                        .put("oremark", data.optString("remark")).put("isBuy", 0);
            }
        }
        JSONObject budget = store.add("budgets", obj("id", "b" + Store.randomHex(6), "uid", uid, "area", area,
                "budget", r.getDouble("budget", 0), "style", r.getInt("style", 1), "layout", r.getInt("layout", 1),
                "stage", r.getInt("stage", 1)));
        budget.put("detail", detail(list));
        JSONObject user = store.find("users", "id", uid);
        for (String key : new String[]{"area", "budget", "style", "layout", "stage"}) {
            if (user != null && budget.optDouble(key) > 0) {
                user.put(key, budget.get(key));
            }
        }
        return ok(budgetReply(budget));
    }

    private static JSONObject detail(JSONArray list) {
        int count = 0;
        double money = 0;
        for (int i = 0; i < list.length(); i++) {
            JSONArray items = list.optJSONObject(i).optJSONArray("data");
            for (int j = 0; items != null && j < items.length(); j++) {
                JSONObject data = items.optJSONObject(j).optJSONObject("data");
                count++;
                money += data.optDouble("price") * data.optDouble("num");
            }
        }
        return obj("sumList", count, "sumMoney", money / 10000, "list", list);
    }

    private JSONObject budgetOf(String id, long uid) {
        JSONObject budget = store.find("budgets", "id", id);
        if (budget == null && uid != 0) {
            List<JSONObject> own = store.where("budgets", "uid", uid);
            budget = own.isEmpty() ? null : own.get(own.size() - 1);
        }
        return budget;
    }

    private static JSONObject budgetReply(JSONObject budget) {
        return obj("sessionBudget", budget.optString("id"), "area", budget.optDouble("area"),
                "budget", budget.optDouble("budget"), "layout", budget.optString("layout"), "style", budget.optString("style"),
                "stage", budget.optInt("stage"), "detail", budget.optJSONObject("detail"));
    }

    /**
     * The body is BudgetUtils.buildBudgetJson: {sumList, sumMoney, stage, list}; the totals are recomputed.
     * Prices are in yuan, the budget's sums (sumMoney, realMoney) in units of 10000 yuan as the app keeps them.
     */
    private JSONObject saveBudget(StubRequest r, long uid) throws JSONException {
        JSONObject budget = budgetOf(r.get("sessionBudget", ""), uid);
        if (budget == null) {
            return fail(1, "预算不存在，请先设置房屋信息");
        }
        JSONObject posted = new JSONObject(r.get("json", "{}"));
        budget.put("detail", detail(posted.optJSONArray("list") == null ? new JSONArray() : posted.getJSONArray("list")));
        budget.put("stage", posted.optInt("stage", budget.optInt("stage")));
        if (budget.optLong("uid") == 0 && uid != 0) {
            budget.put("uid", uid);
        }
        return ok("预算保存成功");
    }

    private JSONObject otherBudgets(String own, long uid) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject budget : store.where("budgets", null, null)) {
            JSONObject owner = store.find("users", "id", budget.optLong("uid"));
            if (owner == null || budget.optString("id").equals(own) || budget.optLong("uid") == uid) {
                continue;
            }
            double real = 0;
            int bought = 0;
            JSONArray list = budget.optJSONObject("detail").optJSONArray("list");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONArray items = list.optJSONObject(i).optJSONArray("data");
                for (int j = 0; items != null && j < items.length(); j++) {
                    JSONObject data = items.optJSONObject(j).optJSONObject("data");
                    if (data.optInt("isBuy") == 1) {
                        bought++;
                        real += data.optDouble("price") * data.optDouble("num");
                    }
                }
            }
            rows.add(obj("id", budget.optString("id"), "username", owner.optString("userName"), "avatar",
                    owner.optString("avatar"), "realMoney", real / 10000, "realList", bought, "layout", budget.optInt("layout"),
                    "style", budget.optInt("style"), "area", budget.optDouble("area"),
                    "sumMoney", budget.optJSONObject("detail").optDouble("sumMoney")));
        }
        return ok(array(rows));
    }

    private static JSONObject otherBudget(JSONObject budget) {
        return budget == null ? fail(1, "预算不存在") : ok(obj("area", budget.optDouble("area"),
                "budget", budget.optDouble("budget"), "style", budget.optInt("style"), "layout", budget.optInt("layout"),
                "detail", budget.optJSONObject("detail")));
    }
}
