// Stand-in for the app's servers (test side only): the API that com.lanlatra.lib.api's BaseApi
// subclasses call. /api.php is the forum (ForumApi: m, c and a in a query whose last key, sign, is
// the SHA-512 hex of the rest, the token included); the other paths are the ApiFacade delegates
// (NetworkDelegate, DeviceDelegate, EventDelegate, PaymentDelegate, AdDelegate), read by requestModel,
// which fills the payload classes by field name, so delegate rows carry those names.
// Replies are {"error": 0 | n, "message": ..., "data": ..., "page": {currentPage, totalCount, newCount}};
// error 3 asks for a login: the token is the session that /user/registByApp handed out.
package com.lanlatra.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static com.lanlatra.stubserver.Store.array;
import static com.lanlatra.stubserver.Store.obj;

final class LibApi {

    /** Forum actions and delegate paths that act for the logged-in user. */
    private static final List<String> NEED_USER = Arrays.asList("newThread", "reply", "zan", "favoriteThreadAdd",
            "/user/follow", "/user/syncProfile", "/message/list", "/message/unread", "/site/addAppraise",
            "/site/addTrack", "/site/deleteTrack", "/order/addRemark");
    /** The delegates' paths. */
    private static final List<String> PATHS = Arrays.asList("/user/search", "/user/fans", "/user/follows", "/user/friends",
            "/user/detail", "/user/signUp", "/user/bindMobile", "/forum/report", "/index/banners", "/index/ad", "/device/info",
            "/oss/token", "/site/list", "/site/nearby", "/site/detail", "/site/tracks", "/site/vendors", "/site/appraises",
            "/user/follow", "/user/syncProfile", "/message/list", "/message/unread", "/site/addAppraise", "/site/addTrack",
            "/site/deleteTrack", "/order/addRemark", "/forum/categories");
    /** 3x5 digits for the captcha picture, rows top down. */
    private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
            "101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

    private final Store store;

    LibApi(Store store) {
        this.store = store;
    }

    /** The reply for a lib.api path ("/api.php", "/user/detail", ...), or null when the path is none of them. */
    JSONObject handle(String path, StubRequest r) throws JSONException {
        String token = r.get("token", "");
        JSONObject viewer = store.user(token);
        long me = viewer == null ? 0 : viewer.optLong("id");
        boolean forum = "/api.php".equalsIgnoreCase(path);
        if (!forum && !PATHS.contains(path)) {
            return null;
        }
        String what = forum ? r.get("a", "") : path;
        if (forum) {
            int at = r.query.lastIndexOf("&sign=");
            if (at < 0 || !Store.sha512(r.query.substring(0, at)).equals(r.query.substring(at + 6))) {
                return fail(2, "签名错误");
            }
        }
        if (!token.isEmpty() && viewer == null || NEED_USER.contains(what) && viewer == null) {
            return fail(3, "请先登录");
        }
        return forum ? forum(what, r, viewer, me) : delegate(path, r, viewer, me);
    }

    static JSONObject ok(Object data) {
        return obj("error", 0, "message", "OK", "data", data);
    }

    static JSONObject fail(int code, String message) {
        return obj("error", code, "message", message, "data", "");
    }

    // ---- forum (ForumApi)

    private JSONObject forum(String a, StubRequest r, JSONObject viewer, long me) throws JSONException {
        JSONObject thread = store.find("threads", "tid", r.get("tid", ""));
        if (thread == null && Arrays.asList("viewThread", "threadZan", "activityApplies", "reply", "zan",
                "favoriteThreadAdd").contains(a)) {
            return fail(1, "帖子不存在");
        }
        switch (a) {
            case "allThread":
                return threadPage(threads(r.get("fid", ""), "tag".equals(r.get("type")) ? r.get("tagid", "-") : "",
                        "digest".equals(r.get("mode")), 0, ""), r, me);
            case "viewthreadlist": {
                List<JSONObject> all = threads(r.get("fid", r.get("id", "-")), "", false, 0, "");
                return withPage(obj("forumlist", rows(Store.page(all, pageNo(r), pageSize(r)), me)), r, all.size(), 0);
            }
            case "tag":
                return "tagInfo".equals(r.get("type")) ? tagInfo(store.find("forumTags", "tagid", r.get("id")))
                        : threadPage(threads("", r.get("id", "-"), false, 0, ""), r, me);
            case "getAppTags":
                return threadPage(store.where("threads", "sopid", r.get("sopId", "-")), r, me);
            case "searchForum": {
                List<JSONObject> found = threads("", "", false, 0, text(r, "kw"));
                return found.isEmpty() ? ok("") : threadPage(found, r, me);
            }
            case "myThread": {
                long author = r.getInt("uid", (int) me);
                return author == 0 ? fail(3, "请先登录") : threadPage(threads("", "", false, author, ""), r, me);
            }
            case "favoriteList":
                return viewer == null ? fail(3, "请先登录") : threadPage(favorites(me), r, me);
            case "viewThread":
                return "post".equals(r.get("type")) ? posts(thread, r, me) : ok(detail(thread, me));
            case "forumList":
                return forumHeader(store.find("forums", "fid", r.get("fid", "-")));
            case "miscForum":
                return ok(array(Arrays.asList(blocks(store.where("forums", null, null)),
                        blocks(store.where("forumTags", "group", 1)), blocks(store.where("forumTags", "group", 2)))));
            case "hotTags":
            case "searchTags":
                return tags(a.equals("searchTags") ? text(r, "kw") : "", r.getInt("pageSize", 10));
            case "praise":
                return ok(array(Arrays.asList(options("complain"), options("praise"))));
            case "complain":
            case "riji":
            case "shareOrder":
                return ok(options(a));
            case "activityThreadlist":
                return activities(r);
            case "activityApplies":
                return apply(thread, r, viewer);
            case "appindex":
                return homeFeed(r, me);
            case "threadZan":
                return likers(thread, r);
            case "uploadImg": { // the multipart part "file": answered as "path,message,url", the path as the app sent it
                String url = store.keepUpload(r, "forum/");
                return url == null ? fail(1, "没有收到图片数据") : ok(r.get("origin_file_path", "") + ",上传成功," + url);
            }
            case "delImg":
                return ok("");
            case "newThread":
                return newThread(r, me);
            case "reply":
                return reply(thread, r, viewer);
            case "zan": {
                boolean liked = Store.toggle(thread, "zans", me, null);
                if (liked) {
                    notice(thread.optLong("authorid"), "zan", me, thread, viewer.optString("userName") + " 赞了你的帖子");
                }
                return ok(obj("count", thread.getJSONArray("zans").length(), "iszan", liked ? 1 : 0));
            }
            case "favoriteThreadAdd": {
                JSONObject collect = collectOf(me, thread.optString("tid"));
                if (collect != null) {
                    store.remove("collects", collect);
                } else {
                    store.add("collects", obj("uid", me, "type", 2, "targetId", thread.optString("tid"), "time", Store.now()));
                }
                return ok(obj("isfavorite", collect == null ? 1 : 0));
            }
            default:
                return fail(404, "unknown action: " + a);
        }
    }

    /** Threads of a forum (fid), a tag, digests only, an author and/or with a keyword; newest first. */
    private List<JSONObject> threads(String fid, String tagId, boolean digest, long author, String kw) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject t : store.where("threads", null, null)) {
            if ((fid.isEmpty() || fid.equals(t.optString("fid"))) && (tagId.isEmpty() || Store.contains(t.optJSONArray("tagIds"), tagId))
                    && (!digest || t.optInt("digest") > 0) && (author == 0 || author == t.optLong("authorid"))
                    && (kw.isEmpty() || t.optString("subject").contains(kw) || t.optString("message").contains(kw))) {
                found.add(t);
            }
        }
        return newestFirst(found);
    }

    private static List<JSONObject> newestFirst(List<JSONObject> items) {
        Collections.reverse(items); // the later stored first among items of one second (the sort keeps their order)
        Collections.sort(items, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong("dateline"), a.optLong("dateline"));
            }
        });
        return items;
    }

    private List<JSONObject> favorites(long uid) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject collect : store.where("collects", "uid", uid)) {
            JSONObject thread = collect.optInt("type") == 2 ? store.find("threads", "tid", collect.optString("targetId")) : null;
            if (thread != null) {
                found.add(thread);
            }
        }
        return newestFirst(found);
    }

    private JSONObject collectOf(long uid, String tid) {
        for (JSONObject collect : store.where("collects", "targetId", tid)) {
            if (collect.optLong("uid") == uid && collect.optInt("type") == 2) {
                return collect;
            }
        }
        return null;
    }

    private JSONObject threadPage(List<JSONObject> all, StubRequest r, long me) {
        return withPage(rows(Store.page(all, pageNo(r), pageSize(r)), me), r, all.size(), 0);
    }

    private JSONArray rows(List<JSONObject> threads, long me) {
        JSONArray rows = new JSONArray();
        for (JSONObject t : threads) {
            rows.put(threadRow(t, me));
        }
        return rows;
    }

    private JSONObject threadRow(JSONObject t, long me) {
        String tid = t.optString("tid");
        JSONObject author = store.find("users", "id", t.optLong("authorid"));
        JSONObject forum = store.find("forums", "fid", t.optString("fid"));
        JSONArray zans = t.optJSONArray("zans");
        JSONArray tags = new JSONArray();
        JSONArray tagIds = t.optJSONArray("tagIds");
        for (int i = 0; tagIds != null && i < tagIds.length(); i++) {
            JSONObject tag = store.find("forumTags", "tagid", tagIds.optString(i));
            tags.put(obj("tagid", tagIds.optString(i), "tagname", tag == null ? "" : tag.optString("title")));
        }
        int collects = 0;
        for (JSONObject collect : store.where("collects", "targetId", tid)) {
            collects += collect.optInt("type") == 2 ? 1 : 0;
        }
        return obj("tid", tid, "pid", "0", "fid", t.optString("fid"), "fname", forum == null ? "" : forum.optString("name"),
                "fstatus", "1", "subject", t.optString("subject"), "message", t.optString("message"),
                "author", field(author, "userName"), "authorid", t.optString("authorid"), "avtUrl", field(author, "avatar"),
                "dateline", Store.dateline(t), "views", t.optString("views", "0"),
                "replies", String.valueOf(store.where("posts", "tid", tid).size()),
                "zan", String.valueOf(zans == null ? 0 : zans.length()), "favtimes", String.valueOf(collects),
                "digest", t.optString("digest", "0"), "isfavorite", collectOf(me, tid) != null ? 1 : 0,
                "isfollow", follows(me, t.optLong("authorid")) ? 1 : 0, "iszan", Store.contains(zans, me) ? 1 : 0,
                "manyi", t.optString("manyi"), "houseInfo", house(author), "tags", tags, "attachments", attachments(t));
    }

    private static JSONArray attachments(JSONObject item) {
        return item.optJSONArray("attachments") == null ? new JSONArray() : item.optJSONArray("attachments");
    }

    private static String field(JSONObject item, String key) {
        return item == null ? "" : item.optString(key);
    }

    private static JSONObject house(JSONObject user) {
        return obj("address", field(user, "community"), "area", field(user, "area"), "budget", field(user, "budget"),
                "stage", field(user, "stage"), "style", field(user, "style"), "layout", field(user, "layout"));
    }

    private boolean follows(long uid, long other) {
        JSONObject user = uid == 0 ? null : store.find("users", "id", uid);
        return user != null && Store.contains(user.optJSONArray("follows"), other);
    }

    /** A message as text and picture parts (msgType 0 text, 1 picture). */
    private static JSONArray parts(String text, JSONArray pictures) {
        JSONArray parts = new JSONArray().put(obj("msgType", 0, "msg", text, "imgType", 0, "width", 0, "height", 0));
        for (int i = 0; i < pictures.length(); i++) {
            parts.put(obj("msgType", 1, "msg", pictures.optString(i), "imgType", 1, "width", 0, "height", 0));
        }
        return parts;
    }

    private JSONObject detail(JSONObject t, long me) throws JSONException {
        t.put("views", t.optInt("views") + 1);
        JSONObject d = threadRow(t, me);
        String url = store.base + "/thread/" + t.optString("tid");
        d.put("title", t.optString("subject")).put("floor", "1").put("block", d.optString("fname"))
                .put("address", t.optString("address")).put("locationFloor", "0").put("urls", url)
                .put("replyUrl", url + "#reply").put("nofollowUrl", url).put("userSpaceUrl", store.base + "/space/" + t.optString("authorid"))
                .put("message", parts(t.optString("message"), attachments(t)));
        JSONObject activity = t.optJSONObject("activity");
        if (activity != null) {
            d.put("activitydata", obj("attachments", attachments(t).optString(0), "activityclose", activity.optInt("activityclose"),
                    "sourceurl", activity.optString("groupon_urls"), "itemlist", new JSONArray()
                            .put(obj("item_title", "活动城市", "item_value", activity.optString("city")))
                            .put(obj("item_title", "已报名", "item_value", String.valueOf(activity.getJSONArray("applies").length())))));
        }
        return d;
    }

    private JSONObject posts(JSONObject t, StubRequest r, long me) {
        List<JSONObject> all = store.where("posts", "tid", t.optString("tid"));
        JSONArray rows = new JSONArray();
        int floor = (pageNo(r) - 1) * pageSize(r) + 2;
        for (JSONObject post : Store.page(all, pageNo(r), pageSize(r))) {
            JSONObject author = store.find("users", "id", post.optLong("authorid"));
            rows.put(obj("title", "", "tid", post.optString("tid"), "pid", post.optString("pid"), "fid", t.optString("fid"),
                    "author", field(author, "userName"), "authorid", post.optString("authorid"), "avtUrl", field(author, "avatar"),
                    "dateline", Store.dateline(post), "floor", String.valueOf(floor++),
                    "isfollow", follows(me, post.optLong("authorid")) ? 1 : 0, "message", parts(post.optString("message"), attachments(post))));
        }
        return withPage(rows, r, all.size(), 0);
    }

    private JSONObject forumHeader(JSONObject forum) {
        if (forum == null) {
            return fail(1, "版块不存在");
        }
        List<JSONObject> sticky = new ArrayList<>();
        for (JSONObject t : threads(forum.optString("fid"), "", false, 0, "")) {
            if (t.optInt("sticky") > 0) {
                sticky.add(obj("fid", t.optString("fid"), "tid", t.optString("tid"), "subject", t.optString("subject")));
            }
        }
        return ok(obj("forumlist", block(forum), "threads", array(sticky)));
    }

    /** A forum or a tag as a block: {id, tagid, fid, title, desc, icon, type, postsnum, threadsnum, sopid}. */
    private JSONObject block(JSONObject item) {
        boolean tag = item.has("tagid");
        List<JSONObject> threads = tag ? threads("", item.optString("tagid"), false, 0, "") : threads(item.optString("fid"), "", false, 0, "");
        int posts = threads.size();
        for (JSONObject t : threads) {
            posts += store.where("posts", "tid", t.optString("tid")).size();
        }
        return obj("id", tag ? item.optString("tagid") : item.optString("fid"), "tagid", item.optString("tagid"),
                "fid", item.optString("fid"), "title", tag ? item.optString("title") : item.optString("name"),
                "desc", item.optString("desc"), "icon", item.optString("icon"), "type", item.optInt("type"),
                "postsnum", String.valueOf(posts), "threadsnum", String.valueOf(threads.size()), "sopid", item.optString("sopid"));
    }

    private JSONArray blocks(List<JSONObject> items) {
        JSONArray blocks = new JSONArray();
        for (JSONObject item : items) {
            blocks.put(block(item));
        }
        return blocks;
    }

    /** A tag's header; a merchant's tag (sopid) carries the merchant's score as its ratings. */
    private JSONObject tagInfo(JSONObject tag) throws JSONException {
        if (tag == null) {
            return fail(1, "标签不存在");
        }
        JSONObject info = block(tag);
        JSONObject merchant = store.find("merchants", "id", tag.optString("sopid"));
        if (merchant != null) {
            String score = merchant.optString("brandScore");
            info.put("rating", obj("delivery_rating", score, "install_rating", score, "global_rating", score, "service_rating", score));
        }
        return ok(info);
    }

    /** Tag names by number of threads (hot tags), or those containing kw; none found is an empty reply. */
    private JSONObject tags(String kw, int limit) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject tag : store.where("forumTags", null, null)) {
            if (tag.optString("title").contains(kw)) {
                found.add(block(tag));
            }
        }
        Collections.sort(found, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.optInt("threadsnum") - a.optInt("threadsnum");
            }
        });
        JSONArray names = new JSONArray();
        for (JSONObject tag : Store.page(found, 1, limit)) {
            names.put(tag.optString("title"));
        }
        return names.length() == 0 ? ok("") : ok(names);
    }

    private JSONArray options(String kind) {
        JSONObject all = store.db.optJSONObject("forumOptions");
        return all == null || all.optJSONArray(kind) == null ? new JSONArray() : all.optJSONArray(kind);
    }

    /** Activity threads; the list reads their times in milliseconds (the store keeps seconds, as datelines). */
    private JSONObject activities(StubRequest r) {
        String city = text(r, "cityName");
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject t : threads("", "", false, 0, "")) {
            JSONObject activity = t.optJSONObject("activity");
            if (activity != null && (city.isEmpty() || city.startsWith(activity.optString("city")))) {
                all.add(obj("attachments", attachments(t).optString(0), "fid", t.optString("fid"), "tid", t.optString("tid"),
                        "starttimefrom", activity.optLong("starttimefrom") * 1000, "expiration", activity.optLong("expiration") * 1000,
                        "activityclose", activity.optInt("activityclose"), "groupon_urls", activity.optString("groupon_urls")));
            }
        }
        return withPage(obj("forumlist", array(Store.page(all, pageNo(r), pageSize(r)))), r, all.size(), 0);
    }

    /** Signs up for an activity thread: the logged-in user, or a mobile confirmed with its phone code. */
    private JSONObject apply(JSONObject thread, StubRequest r, JSONObject viewer) {
        JSONObject activity = thread.optJSONObject("activity");
        if (activity == null || activity.optInt("activityclose") != 0) {
            return fail(1, "活动不存在或已结束");
        }
        String mobile = r.get("mobile", field(viewer, "mobile"));
        String[] code = store.phoneCodes.get(mobile);
        if (r.get("mobile") != null && (code == null || !code[0].equals(r.get("phonecode")))) {
            return fail(1, "验证码错误");
        }
        if (!mobile.matches("1\\d{10}")) {
            return viewer == null ? fail(3, "请先登录") : fail(1, "请先绑定手机号码");
        }
        JSONArray applies = activity.optJSONArray("applies");
        for (int i = 0; i < applies.length(); i++) {
            if (mobile.equals(applies.optJSONObject(i).optString("mobile"))) {
                return fail(5, "您已经报过名了");
            }
        }
        store.phoneCodes.remove(mobile);
        applies.put(obj("mobile", mobile, "realname", text(r, "realname"), "uid", viewer == null ? 0 : viewer.optLong("id"),
                "time", Store.now()));
        return ok(obj("tid", thread.optString("tid"), "applies", applies.length()));
    }

    /**
     * The home tab's feed (HomeFragment reads "type" as the row kind): 1 an article of the school,
     * 2 a picture album, 3 a forum thread; threads newest first, then articles and albums newest
     * first. followed is 0 or 1 for the thread's author, 2 for one's own thread. The cursor
     * (type, id) counts the rows above it as new.
     */
    private JSONObject homeFeed(StubRequest r, long me) {
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject t : threads("", "", false, 0, "")) {
            JSONObject row = threadRow(t, me);
            all.add(obj("id", row.optString("tid"), "type", 3, "title", row.optString("subject"),
                    "author", row.optString("author"), "uid", row.optString("authorid"), "avtUrl", row.optString("avtUrl"),
                    "sort", row.optString("fname"), "followed", me == t.optLong("authorid") ? 2 : row.optInt("isfollow"),
                    "path", attachments(t).optString(0), "forum", obj("fid", row.optString("fid"), "name", row.optString("fname")),
                    "views", row.optString("views"), "like_num", row.optInt("zan"), "replies", row.optString("replies"),
                    "dateline", row.optString("dateline")));
        }
        List<JSONObject> articles = store.where("articles", null, null);
        for (int i = articles.size() - 1; i >= 0; i--) {
            JSONObject a = articles.get(i);
            all.add(obj("id", a.optString("id"), "type", 1, "title", a.optString("title"), "path", a.optString("image"),
                    "views", String.valueOf(a.optInt("click")), "dateline", "",
                    "replies", String.valueOf(store.where("comments", "articleId", a.optString("id")).size())));
        }
        List<JSONObject> albums = store.where("albums", null, null);
        for (int i = albums.size() - 1; i >= 0; i--) {
            JSONObject a = albums.get(i);
            JSONArray likes = a.optJSONArray("likes");
            all.add(obj("id", a.optString("id"), "type", 2, "title", a.optString("title"), "path", a.optString("url"),
                    "views", "0", "like_num", likes == null ? 0 : likes.length(), "dateline", ""));
        }
        int newer = 0;
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).optString("id").equals(r.get("id")) && all.get(i).optString("type").equals(r.get("type"))) {
                newer = i;
            }
        }
        return withPage(array(Store.page(all, pageNo(r), pageSize(r))), r, all.size(), newer);
    }

    private JSONObject likers(JSONObject thread, StubRequest r) {
        List<JSONObject> all = new ArrayList<>();
        JSONArray zans = thread.optJSONArray("zans");
        for (int i = 0; zans != null && i < zans.length(); i++) {
            JSONObject user = store.find("users", "id", zans.optLong(i));
            if (user != null) {
                all.add(obj("uid", user.optString("id"), "username", user.optString("userName"), "avtUrl", user.optString("avatar")));
            }
        }
        return withPage(array(Store.page(all, pageNo(r), pageSize(r))), r, all.size(), 0);
    }

    /**
     * ForumApi posts the new thread's fields as the form body; tags are tag names (#name# as the tag
     * search gives them) or ids. A post without fid (the float layer's) goes to its first tag's forum.
     */
    private JSONObject newThread(StubRequest r, long me) {
        String subject = text(r, "subject").trim();
        if (subject.isEmpty() || r.get("message", "").trim().isEmpty()) {
            return fail(1, "标题和内容不能为空");
        }
        JSONArray tagIds = new JSONArray();
        String fid = r.get("fid", "");
        for (String name : (text(r, "tags") + "," + text(r, "diary_tagids")).split(",")) {
            for (JSONObject tag : store.where("forumTags", null, null)) {
                String tagName = name.trim().replaceAll("^#(.*)#$", "$1");
                if (!tagName.isEmpty() && (tagName.equals(tag.optString("title")) || tagName.equals(tag.optString("tagid")))) {
                    tagIds.put(tag.optString("tagid"));
                    fid = fid.isEmpty() ? tag.optString("fid") : fid;
                }
            }
        }
        if (store.find("forums", "fid", fid) == null) {
            return fail(1, "版块不存在");
        }
        long tid = store.nextId("threads", "tid");
        store.add("threads", obj("tid", tid, "fid", Integer.parseInt(fid), "authorid", me, "subject", subject,
                "message", text(r, "message"), "sortid", r.get("sortid", ""), "dateline", System.currentTimeMillis() / 1000,
                "views", 0, "digest", 0, "tagIds", tagIds, "attachments", csv(r.get("imgs", "")), "zans", new JSONArray(),
                "sticky", 0, "manyi", r.get("manyi", ""), "sopid", r.get("sopid", ""), "address", text(r, "address"),
                "city", text(r, "cityName")));
        return ok(obj("tid", String.valueOf(tid)));
    }

    private JSONObject reply(JSONObject thread, StubRequest r, JSONObject viewer) {
        String message = text(r, "message").trim();
        if (message.isEmpty()) {
            return fail(1, "回复内容不能为空");
        }
        long pid = store.nextId("posts", "pid");
        store.add("posts", obj("pid", pid, "tid", thread.optLong("tid"), "authorid", viewer.optLong("id"), "message", message,
                "replyTo", r.get("pid", ""), "attachments", csv(r.get("imgs", "")), "dateline", System.currentTimeMillis() / 1000));
        notice(thread.optLong("authorid"), "post", viewer.optLong("id"), thread,
                viewer.optString("userName") + " 回复了你的帖子：" + message);
        return ok(obj("pid", String.valueOf(pid)));
    }

    /** A message to uid about a thread (not to oneself). */
    private void notice(long uid, String type, long from, JSONObject thread, String content) {
        if (uid != from) {
            store.add("messages", obj("id", store.nextId("messages", "id"), "uid", uid, "type", type, "fromUid", from,
                    "tid", thread.optLong("tid"), "content", content, "dateline", System.currentTimeMillis() / 1000, "read", 0));
        }
    }

    private static JSONArray csv(String text) {
        JSONArray items = new JSONArray();
        for (String item : text.split(",")) {
            if (!item.trim().isEmpty()) {
                items.put(item.trim());
            }
        }
        return items;
    }

    /** A text parameter; the screens encode some (StringUtils.encode) before BaseApi encodes them again. */
    static String text(StubRequest r, String key) {
        String value = r.get(key, "");
        return value.matches(".*%[0-9A-Fa-f]{2}.*") ? StubRequest.decode(value) : value;
    }

    private static int pageNo(StubRequest r) {
        return Math.max(1, r.getInt("page", r.getInt("pageNo", 1)));
    }

    private static int pageSize(StubRequest r) {
        return r.getInt("pageSize", 20);
    }

    private static JSONObject withPage(Object data, StubRequest r, int total, int newCount) {
        JSONObject reply = ok(data);
        Store.putQuietly(reply, "page", obj("currentPage", String.valueOf(pageNo(r)), "totalCount", String.valueOf(total),
                "newCount", String.valueOf(newCount)));
        return reply;
    }

    // ---- delegates (ApiFacade's on*/device/site/event calls)

    private JSONObject delegate(String path, StubRequest r, JSONObject viewer, long me) throws JSONException {
        JSONObject site = store.find("sites", "buildingId", r.get("buildingId", "-"));
        switch (path) {
            case "/user/search": {
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject user : store.where("users", null, null)) {
                    if (user.optString("userName").contains(text(r, "kw"))) {
                        found.add(userRow(user, me));
                    }
                }
                return withPage(obj("users", array(Store.page(found, pageNo(r), pageSize(r)))), r, found.size(), 0);
            }
            case "/user/fans":
            case "/user/follows":
            case "/user/friends":
                return people(path, r.getInt("uid", (int) me), r, me);
            case "/user/detail":
                return userDetail(store.find("users", "id", r.get("uid", "-")), me);
            case "/user/signUp":
                return booking(r);
            case "/user/bindMobile": {
                String mobile = r.get("mobile", "");
                if (!mobile.matches("1\\d{10}")) {
                    return fail(1, "手机号码格式不正确");
                }
                store.phoneCodes.put(mobile, new String[]{Store.randomDigits(6), Store.randomHex(8)});
                System.out.println("Stand-in SMS to " + mobile + ": " + store.phoneCodes.get(mobile)[0]);
                return ok(obj("mobile", mobile));
            }
            case "/forum/report":
                if (store.find("threads", "tid", r.get("tid", "-")) == null) {
                    return fail(1, "帖子不存在");
                }
                store.add("reports", obj("tid", r.get("tid", ""), "pid", r.get("pid", ""), "rtype", r.get("rtype", ""),
                        "uid", me, "time", Store.now()));
                return ok("");
            case "/index/banners": {
                JSONArray rows = new JSONArray();
                for (JSONObject banner : store.where("banners", "place", "decoration")) {
                    if (text(r, "cityName").isEmpty() || text(r, "cityName").startsWith(banner.optString("cityName"))) {
                        rows.put(obj("tid", banner.optString("id"), "type", banner.optInt("type"), "imagesrc2",
                                banner.optString("image"), "banner_url", banner.optString("url")));
                    }
                }
                return ok(rows);
            }
            case "/index/ad":
                for (JSONObject banner : store.where("banners", "typeid", r.get("typeid", "-"))) {
                    if (banner.optString("cityName").isEmpty() || text(r, "cityName").startsWith(banner.optString("cityName"))) {
                        return ok(obj("imagesrc2", banner.optString("image"), "banner_url", banner.optString("url")));
                    }
                }
                return fail(10000, "暂无广告");
            case "/device/info": {
                JSONObject device = new JSONObject(r.params);
                store.add("devices", device.put("time", Store.now()));
                List<JSONObject> splash = store.where("banners", "place", "splash");
                if (splash.isEmpty()) {
                    return ok("");
                }
                JSONObject ad = splash.get(0);
                int width = r.getInt("w", ad.optInt("width"));
                return ok(obj("avdImgUrl", ad.optString("image"), "bannerUrl", ad.optString("url"), "interval", ad.optInt("interval", 3),
                        "sp_ad_width", width, "sp_ad_height", width * ad.optInt("height") / Math.max(1, ad.optInt("width"))));
            }
            case "/oss/token": {
                SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                iso.setTimeZone(TimeZone.getTimeZone("UTC"));
                return ok(obj("accessKeyId", "STS." + Store.randomHex(8), "accessKeySecret", Store.randomHex(16),
                        "securityToken", Store.randomHex(32), "expiration", iso.format(new Date(System.currentTimeMillis() + 3600000L))));
            }
            case "/site/list":
            case "/site/nearby":
                return siteList(r);
            case "/site/detail": // "my site" (buildingId -1): the site the user of userId owns
                site = site != null ? site : store.find("sites", "uid", r.get("userId", "-"));
                return site == null ? fail(1, "工地不存在") : ok(siteDetail(site));
            case "/site/tracks":
                return site == null ? fail(1, "工地不存在") : tracks(site, r);
            case "/site/vendors":
                return vendors(r);
            case "/site/appraises":
                return appraises(r);
            case "/forum/categories": { // CategoryData.Category rows: each category's title, then its forum tags as blocks
                JSONArray rows = new JSONArray();
                for (JSONObject category : store.where("blockCategories", null, null)) {
                    rows.put(obj("id", "", "isTitle", true, "name", category.optString("name"), "imageUrl", category.optString("icon")));
                    for (int i = 0; i < category.getJSONArray("tagids").length(); i++) {
                        JSONObject tag = store.find("forumTags", "tagid", category.getJSONArray("tagids").optString(i));
                        rows.put(obj("id", tag.optString("tagid"), "isTitle", false, "name", tag.optString("title"), "imageUrl", tag.optString("icon")));
                    }
                }
                return ok(rows);
            }
            default:
                break;
        }
        return mine(path, r, viewer, site);
    }

    /** The delegate calls that act for the logged-in viewer. */
    private JSONObject mine(String path, StubRequest r, JSONObject viewer, JSONObject site) throws JSONException {
        long me = viewer.optLong("id");
        JSONObject track = store.find("tracks", "trackId", r.get("trackId", "-"));
        switch (path) {
            case "/user/follow": {
                JSONObject other = store.find("users", "id", r.get("fuid", "-"));
                if (other == null || other == viewer) {
                    return fail(1, "用户不存在");
                }
                Store.toggle(viewer, "follows", other.optLong("id"), "1".equals(r.get("option")));
                return ok(obj("fuid", r.get("fuid"), "option", r.get("option", ""), "position", r.get("position", "")));
            }
            case "/user/syncProfile":
                if (r.getInt("uid", (int) me) != me) {
                    return fail(1, "只能修改自己的资料");
                }
                viewer.put("userName", r.get("nickName", viewer.optString("userName")));
                viewer.put("realName", r.get("realName", viewer.optString("realName")));
                viewer.put("avatar", r.get("avatar", viewer.optString("avatar")));
                return ok("");
            case "/message/list": {
                List<JSONObject> all = new ArrayList<>();
                for (JSONObject message : newestFirst(store.where("messages", "uid", me))) {
                    if (r.get("type", "").isEmpty() || r.get("type").equals(message.optString("type"))) {
                        JSONObject from = store.find("users", "id", message.optLong("fromUid"));
                        all.add(obj("tid", message.optString("tid"), "userId", message.optString("fromUid"), "userName",
                                field(from, "userName"), "avatarUrl", field(from, "avatar"), "content", message.optString("content"),
                                "date", Store.dateline(message)));
                        message.put("read", 1);
                    }
                }
                return ok(obj("page", pageNo(r), "total", all.size(), "type", r.get("type", ""), "items",
                        array(Store.page(all, pageNo(r), pageSize(r)))));
            }
            case "/message/unread": {
                int[] counts = new int[4];
                List<String> types = Arrays.asList("friend", "post", "system", "zan");
                for (JSONObject message : store.where("messages", "uid", me)) {
                    if (message.optInt("read") == 0 && types.contains(message.optString("type"))) {
                        counts[types.indexOf(message.optString("type"))]++;
                    }
                }
                return ok(obj("total", String.valueOf(counts[0] + counts[1] + counts[2] + counts[3]), "cm", String.valueOf(counts[0]),
                        "ck", String.valueOf(counts[1]), "cs", String.valueOf(counts[2]), "cl", String.valueOf(counts[3])));
            }
            case "/site/addAppraise": {
                int rating = r.getInt("rating", 0);
                if (site == null || store.find("vendors", "vendorId", r.get("vendorId", "-")) == null || rating < 1 || rating > 5) {
                    return fail(1, "请选择工地、服务人员和评分");
                }
                store.add("appraises", obj("id", store.nextId("appraises", "id"), "buildingId", site.optLong("buildingId"),
                        "vendorId", r.getInt("vendorId", 0), "uid", me, "subject", text(r, "subject"), "message", text(r, "message"),
                        "rating", rating, "time", System.currentTimeMillis()));
                return ok("");
            }
            case "/site/addTrack": {
                // Without a buildingId (the owner's own 工地直播间) the track goes to the viewer's site.
                site = site == null && r.get("buildingId", "").matches("|null") ? store.find("sites", "uid", me) : site;
                if (site == null || text(r, "message").trim().isEmpty()) {
                    return fail(1, "请填写跟进内容");
                }
                long id = store.nextId("tracks", "trackId");
                JSONArray at = new JSONArray(r.get("atList", "[]"));
                store.add("tracks", obj("trackId", id, "buildingId", site.optLong("buildingId"), "userId", me,
                        "creatorName", viewer.optString("userName"), "creatorRole", site.optLong("uid") == me ? "业主" : "用户",
                        "sponsorType", site.optLong("uid") == me ? 0 : 1, "message", text(r, "message"),
                        "createTime", System.currentTimeMillis(), "imgSrc", r.get("imgSrc", ""), "atList", at, "replyList", new JSONArray()));
                return ok(String.valueOf(id));
            }
            case "/site/deleteTrack":
                // Its author, or the owner of the site it was posted to, may delete a track.
                site = track == null ? null : store.find("sites", "buildingId", track.optLong("buildingId"));
                if (track == null || track.optLong("userId") != me && (site == null || site.optLong("uid") != me)) {
                    return fail(1, "只能删除自己的跟进");
                }
                store.remove("tracks", track);
                return ok("");
            default: // "/order/addRemark": a remark on the viewer's order, else a reply to a track
                JSONObject order = store.find("orders", "orderId", r.get("orderId", "-"));
                if (order != null && order.optLong("uid") == me) {
                    order.getJSONArray("records").put(obj("message", text(r, "message"), "userType", 0,
                            "createTime", System.currentTimeMillis()));
                    return ok("");
                }
                return replyToTrack(track, viewer, text(r, "message")) ? ok("") : fail(1, "跟进不存在或内容为空");
        }
    }

    /** Adds a reply to a building-site track (also used by the facade's /user/addComment). */
    boolean replyToTrack(JSONObject track, JSONObject user, String message) throws JSONException {
        if (track == null || message.trim().isEmpty()) {
            return false;
        }
        if (!track.has("replyList")) {
            track.put("replyList", new JSONArray());
        }
        JSONArray replies = track.getJSONArray("replyList");
        replies.put(obj("replyId", String.valueOf(replies.length() + 1), "trackId", track.optString("trackId"), "message", message,
                "createTime", System.currentTimeMillis(), "userId", user.optString("id"), "name", user.optString("userName"),
                "roleName", "用户", "vendorId", ""));
        return true;
    }

    private JSONObject userRow(JSONObject user, long me) {
        String id = user.optString("id");
        String name = user.optString("userName");
        String avatar = user.optString("avatar");
        return obj("uid", id, "userId", id, "id", id, "username", name, "userName", name, "nickname", name, "name", name,
                "avatarUrl", avatar, "avatar", avatar, "followState", follows(me, user.optLong("id")) ? 1 : 0);
    }

    /** Fans, follows or friends (both ways) of uid. */
    private JSONObject people(String path, long uid, StubRequest r, long me) {
        if (uid == 0) {
            return fail(3, "请先登录");
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject user : store.where("users", null, null)) {
            boolean fan = follows(user.optLong("id"), uid);
            boolean followed = follows(uid, user.optLong("id"));
            if (path.endsWith("fans") ? fan : path.endsWith("follows") ? followed : fan && followed) {
                found.add(userRow(user, me));
            }
        }
        int page = pageNo(r);
        return withPage(obj("uid", String.valueOf(uid), "users", array(Store.page(found, page, pageSize(r))), "page", page,
                "total", found.size(), "currentPage", page, "totalCount", found.size()), r, found.size(), 0);
    }

    /** NetworkDelegate fills ApiModels.UserDetail by field name; feedItems are the user's threads. */
    private JSONObject userDetail(JSONObject user, long me) {
        if (user == null) {
            return fail(1, "用户不存在");
        }
        long uid = user.optLong("id");
        int fans = 0;
        for (JSONObject other : store.where("users", null, null)) {
            fans += follows(other.optLong("id"), uid) ? 1 : 0;
        }
        JSONArray follows = user.optJSONArray("follows");
        List<JSONObject> threads = threads("", "", false, uid, "");
        JSONArray items = new JSONArray();
        for (JSONObject t : Store.page(threads, 1, 3)) {
            JSONObject row = threadRow(t, me);
            items.put(obj("subtitle", row.optString("tid"), "owner", row.optString("fid"), "address", row.optString("fname"),
                    "status", row.optString("subject"),
                    "ownerPhone", row.optString("author"), "createTime", row.optString("authorid"), "updateTime", row.optString("avtUrl"),
                    "city", row.optString("dateline"), "district", row.optString("views"), "area", row.optString("replies"),
                    "price", row.optString("digest"), "unit", row.optString("zan"), "tags", row.optJSONArray("attachments")));
        }
        String id = String.valueOf(uid);
        String followCount = String.valueOf(follows == null ? 0 : follows.length());
        return ok(obj("uid", id, "userId", id, "userName", user.optString("userName"), "avatarUrl", user.optString("avatar"),
                "info", user.optString("info"), "points", String.valueOf(user.optInt("userPoint")), "funCount", String.valueOf(fans),
                "fanCount", String.valueOf(fans), "followCount", followCount, "attentionCount", followCount,
                "postCount", String.valueOf(store.where("posts", "authorid", uid).size()), "feedCount", String.valueOf(threads.size()),
                "attentionStatus", follows(me, uid) ? "1" : "0", "houseInfo", obj("name", user.optString("community"),
                        "area", field(user, "area"), "totalPrice", field(user, "budget"), "workType", field(user, "stage"),
                        "houseStyle", field(user, "style"), "roomLayout", field(user, "layout")), "feedItems", items));
    }

    /** A free-service booking; the same mobile for the same channel and key is refused with 5. */
    private JSONObject booking(StubRequest r) {
        String mobile = r.get("mobile", "");
        if (text(r, "name").trim().isEmpty() || !mobile.matches("1\\d{10}")) {
            return fail(1, "请填写姓名和正确的手机号码");
        }
        String key = r.get("channelFirst", "") + "/" + r.get("channelSecond", "") + "/" + r.get("channelKey", "");
        for (JSONObject signup : store.where("signups", "kind", "booking")) {
            if (mobile.equals(signup.optString("mobile")) && key.equals(signup.optString("channel"))) {
                return fail(5, "您已经报过名了，稍后会有工作人员与您联系！");
            }
        }
        store.add("signups", obj("kind", "booking", "mobile", mobile, "userName", text(r, "name"), "channel", key,
                "cityName", text(r, "cityName"), "time", Store.now()));
        return ok("");
    }

    // ---- building sites, their tracks, vendors and appraisals

    private JSONObject range(JSONObject state, int current) {
        int id = state.optInt("id");
        return obj("id", id, "label", state.optString("unit"), "unit", state.optString("unit"), "name", state.optString("unit"),
                "min", id, "max", id < current ? 2 : id == current ? 1 : 0, "step", id == current ? 1 : 0);
    }

    /** A site as the DeviceDelegate's Models.ProductDetail (list and map screens; the map names its foreman, 1703). */
    private JSONObject siteRow(JSONObject site) {
        JSONObject state = store.find("siteStates", "id", site.optInt("stateId"));
        String desc = site.optString("desc");
        String foreman = "";
        JSONArray staff = site.optJSONArray("staff");
        for (int i = 0; staff != null && i < staff.length(); i++) {
            JSONObject vendor = store.find("vendors", "vendorId", staff.optLong(i));
            foreman = vendor != null && "1703".equals(vendor.optString("type")) ? vendor.optString("name") : foreman;
        }
        return obj("code", site.optString("buildingId"), "name", site.optString("name"), "cover", site.optString("name"),
                "icon", site.optString("imageUrl"), "description", desc, "brand", site.optString("style"),
                "range", state == null ? null : range(state, site.optInt("stateId")), "couponInfo", obj("name", foreman),
                "payload", obj("title", site.optString("name"), "content", desc, "code", site.optString("area") + "㎡",
                        "range", obj("name", site.optString("layout")),
                        "detail", obj("desc", desc), "location", obj("city", site.optString("cityName"), "address",
                                site.optString("address"), "latitude", site.optDouble("lat"), "longitude", site.optDouble("lng"))));
    }

    /** Sites of a city (city_id or cityName), or within distance km of longitude/latitude. */
    private JSONObject siteList(StubRequest r) {
        String city = text(r, "cityName");
        String cityId = r.get("city_id", "");
        JSONArray rows = new JSONArray();
        for (JSONObject site : store.where("sites", null, null)) {
            if (r.get("latitude") != null ? distance(r.getDouble("latitude", 0), r.getDouble("longitude", 0), site)
                    <= r.getDouble("distance", 10) : cityId.isEmpty() && city.isEmpty() || cityId.equals(site.optString("cityId"))
                    || !city.isEmpty() && city.startsWith(site.optString("cityName"))) {
                rows.put(siteRow(site));
            }
        }
        return ok(rows);
    }

    private static double distance(double lat, double lng, JSONObject site) {
        double dLat = Math.toRadians(site.optDouble("lat") - lat);
        double dLng = Math.toRadians(site.optDouble("lng") - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(site.optDouble("lat"))) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** A site as Models.ProductList: head (state, owner, states) and coupons (its staff). */
    private JSONObject siteDetail(JSONObject site) {
        int current = site.optInt("stateId");
        JSONArray states = new JSONArray();
        JSONObject currentState = null;
        for (JSONObject state : store.where("siteStates", null, null)) {
            states.put(range(state, current));
            currentState = state.optInt("id") == current ? range(state, current) : currentState;
        }
        JSONArray staff = new JSONArray();
        JSONArray ids = site.optJSONArray("staff");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject vendor = store.find("vendors", "vendorId", ids.optLong(i));
            if (vendor != null) {
                staff.put(obj("userId", vendor.optString("vendorId"), "vendorId", vendor.optString("vendorId"), "name",
                        vendor.optString("name"), "avatarUrl", vendor.optString("avatar"), "roleCode", vendor.optString("type"),
                        "typeName", vendor.optString("typeName")));
            }
        }
        JSONObject owner = store.find("users", "id", site.optLong("uid"));
        return obj("head", obj("buildingId", site.optString("buildingId"), "code", site.optString("buildingId"),
                "title", site.optString("name"), "name", site.optString("name"), "icon", site.optString("imageUrl"),
                "description", site.optString("desc"), "range", currentState, "ranges", states,
                "imageUrl", site.optString("imageUrl"), "status", currentState == null ? "" : currentState.optString("unit"),
                "detail", obj("info", obj("desc", site.optString("desc"))), "owner", obj("userId", site.optString("uid"),
                        "name", field(owner, "userName")), "currentState", currentState, "states", states),
                "coupons", staff, "total", current);
    }

    /** A site's tracks as Models.ShareOrder, time in seconds; title carries the track id (the screens delete and reply by it). */
    private JSONObject tracks(JSONObject site, StubRequest r) {
        List<JSONObject> all = store.where("tracks", "buildingId", site.optLong("buildingId"));
        Collections.reverse(all);
        JSONArray rows = new JSONArray();
        for (JSONObject track : Store.page(all, pageNo(r), pageSize(r))) {
            JSONArray replies = new JSONArray();
            JSONArray list = track.optJSONArray("replyList");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject reply = list.optJSONObject(i);
                replies.put(obj("title", reply.optString("name"), "summary", reply.optString("message"), "image", "",
                        "createdAt", reply.optLong("createTime"), "coupon", obj("name", reply.optString("name"),
                                "typeName", reply.optString("roleName"))));
            }
            String id = track.optString("trackId");
            rows.put(obj("title", id, "parentId", track.optString("buildingId"), "buildingId", track.optString("buildingId"),
                    "content", track.optString("message"), "remark", track.optString("message"), "status", track.optString("creatorRole"),
                    "time", track.optLong("createTime") / 1000, "tags", csv(track.optString("imgSrc")), "orders", replies, "items", at(track),
                    "publisher", obj("userId", track.optString("userId"), "name", track.optString("creatorName"),
                            "typeId", track.optString("sponsorType"), "typeName", track.optString("creatorRole")),
                    "share", obj("title", site.optString("name"), "description", track.optString("message"), "circleTitle",
                            site.optString("name"), "targetUrl", store.base + "/share/templates/jiazhuangShare.html?trackId=" + id)));
        }
        return ok(rows);
    }

    private static JSONArray at(JSONObject track) {
        JSONArray users = new JSONArray();
        JSONArray list = track.optJSONArray("atList");
        for (int i = 0; list != null && i < list.length(); i++) {
            users.put(obj("userId", list.optJSONObject(i).optString("id"), "name", list.optJSONObject(i).optString("name")));
        }
        return users;
    }

    private JSONObject vendors(StubRequest r) {
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject vendor : store.where("vendors", "type", r.get("type", "-"))) {
            if (text(r, "cityName").isEmpty() || text(r, "cityName").startsWith(vendor.optString("cityName"))) {
                int cases = 0;
                for (JSONObject site : store.where("sites", null, null)) {
                    cases += Store.contains(site.optJSONArray("staff"), vendor.optString("vendorId")) ? 1 : 0;
                }
                double sum = 0;
                List<JSONObject> appraises = store.where("appraises", "vendorId", vendor.optString("vendorId"));
                for (JSONObject appraise : appraises) {
                    sum += appraise.optInt("rating");
                }
                all.add(obj("vendorId", vendor.optString("vendorId"), "channelKey", vendor.optString("name"), "name",
                        vendor.optString("name"), "avatar", vendor.optString("avatar"), "typeName", vendor.optString("typeName"),
                        "caseCount", String.valueOf(cases), "rating", appraises.isEmpty() ? "5.0"
                                : String.format("%.1f", sum / appraises.size())));
            }
        }
        return withPage(array(Store.page(all, pageNo(r), pageSize(r))), r, all.size(), 0);
    }

    /**
     * Appraisals of a vendor or of a site, newest first, as Models.OrderDetail (AppraiseAdapter: remark the text, summary the
     * stars, time in seconds).
     */
    private JSONObject appraises(StubRequest r) {
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject appraise : store.where("appraises", null, null)) {
            if (appraise.optString("vendorId").equals(r.get("vendorId", appraise.optString("vendorId")))
                    && appraise.optString("buildingId").equals(r.get("buildingId", appraise.optString("buildingId")))) {
                JSONObject author = store.find("users", "id", appraise.optLong("uid"));
                all.add(0, obj("title", appraise.optString("subject"), "remark", appraise.optString("message"),
                        "summary", appraise.optString("rating"), "status", appraise.optString("rating"), "time", appraise.optLong("time") / 1000,
                        "coupon", obj("name", field(author, "userName"), "avatar", field(author, "avatar")),
                        "product", obj("label", "评分", "min", appraise.optInt("rating"), "max", 5, "unit", "分")));
            }
        }
        return withPage(array(Store.page(all, pageNo(r), pageSize(r))), r, all.size(), 0);
    }

    // ---- captcha (AccountApi.verifyPayCode): a PNG of a new code, checked by /pay/sendMsgCode

    byte[] captcha() throws IOException {
        String code = Store.randomDigits(4);
        store.add("captchas", obj("code", code, "time", System.currentTimeMillis()));
        int scale = 4;
        int width = (code.length() * 4 + 1) * scale;
        int height = 7 * scale;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            pixels.write(0);
            for (int x = 0; x < width; x++) {
                int cx = x / scale - 1;
                int cy = y / scale - 1;
                boolean ink = cx >= 0 && cx / 4 < code.length() && cx % 4 < 3 && cy >= 0 && cy < 5
                        && DIGITS[code.charAt(cx / 4) - '0'].charAt(cy * 3 + cx % 4) == '1';
                pixels.write(ink ? 0x20 : 0xF0);
            }
        }
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(compressed);
        deflater.write(pixels.toByteArray());
        deflater.close();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 0, 0, 0, 0}).array());
        chunk(png, "IDAT", compressed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(name);
        png.write(data);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
