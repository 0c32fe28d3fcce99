// Stand-in for the app's servers (test side only): the help desk server that com.cyvelix's ApiClient
// and SdkApi and com.zaldarix's MessageService talk to, served under PREFIX ("/kf5"), so the help
// desk host is url(server) (the preference key_kf5_host):
//   POST /api/sdk/init; GET /api/categories, /api/categories/{id}/forums, /api/forums/{id}/posts,
//   /api/posts, /api/posts/search?query=, /api/posts/{id}; GET/POST /api/tickets, GET /api/tickets/{id},
//   GET/POST /api/tickets/{id}/comments; POST /api/attachments, /api/chat, /api/chat/uploads;
//   GET /chat/connect (a stream: one JSON event a line, held open) and POST /chat/emit (a JSON event).
// Every request but init carries appkey and user_id (the chat ones kchatid, kf5_user_id, appid); a
// refusal is {"error": 1, "message"}, a success has no "error". Help center, users, agents, robot and
// tickets come from the "helpdesk" key of seed.json. The robot and the agents answer from the help
// center: the post whose title shares the longest run of two or more characters with the question,
// else they say they have no answer. Asked for an agent, a chat joins the queue and is handed to the
// online agent with a free seat. Uploaded files become objects of this server (GET /kf5-files/...).
package com.lanlatra.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.lanlatra.stubserver.Store.array;
import static com.lanlatra.stubserver.Store.obj;

public final class HelpDeskApi {

    static final String PREFIX = "/kf5";
    private static final Pattern FILE_NAME = Pattern.compile("name=\"file\"; filename=\"([^\"]*)\"");

    private final Store store;
    private final JSONObject db;
    /** chat id -> events not yet read by the chat's stream; only the stream opened last reads them */
    private final Map<String, BlockingQueue<String>> events = new HashMap<>();
    private final Map<String, Object> readers = new HashMap<>();

    HelpDeskApi(Store store) {
        this.store = store;
        JSONObject seeded = store.db.optJSONObject("helpdesk");
        this.db = seeded != null ? seeded : new JSONObject();
    }

    /** The help desk host of a running server, for the app's key_kf5_host setting (by name, not address). */
    public static String url(StubServer server) {
        return "http://localhost:" + server.port() + PREFIX;
    }

    boolean isStream(StubRequest r) {
        return r.path.equals(PREFIX + "/chat/connect");
    }

    JSONObject handle(String path, StubRequest r) throws JSONException {
        if (path.equals("/api/sdk/init")) {
            return init(r);
        } else if (path.equals("/chat/emit")) {
            JSONObject chat = chat(r);
            return chat == null ? error("会话不存在") : emit(chat, new JSONObject(new String(r.body, StandardCharsets.UTF_8)), r);
        }
        JSONObject user = find(list("users"), "id", r.get("user_id"));
        if (user == null || find(list("apps"), "appkey", r.get("appkey")) == null) {
            return error("用户未初始化");
        }
        String[] p = path.split("/");
        String id = p.length > 3 ? p[3] : "";
        if (path.equals("/api/categories")) {
            return page(titles(forums(null)), r, "forums");
        } else if (path.matches("/api/categories/[^/]+/forums")) {
            JSONObject category = find(list("categories"), "id", id);
            return category == null ? error("分类不存在") : page(titles(forums(category)), r, "forums");
        } else if (path.matches("/api/forums/[^/]+/posts")) {
            JSONObject forum = find(forums(null), "id", id);
            return forum == null ? error("分类不存在") : page(titles(rows(forum.optJSONArray("posts"))), r, "posts");
        } else if (path.equals("/api/posts")) {
            return page(titles(posts()), r, "posts");
        } else if (path.equals("/api/posts/search")) {
            return search(r.get("query", "").trim().toLowerCase());
        } else if (path.matches("/api/posts/[^/]+")) {
            JSONObject post = find(posts(), "id", id);
            return post == null ? error("文档不存在") : obj("post", obj("id", post.opt("id"), "title", post.opt("title"),
                    "content", post.opt("content")));
        } else if (path.equals("/api/tickets")) {
            return "POST".equals(r.method) ? createTicket(user, r) : page(tickets(user), r, "requests");
        } else if (path.equals("/api/attachments")) {
            JSONObject upload = upload(user, r);
            return upload == null ? error("没有文件") : obj("datas", array(Collections.singletonList(attachment(upload, r))));
        } else if (path.equals("/api/chat")) {
            return openChat(user);
        } else if (path.equals("/api/chat/uploads")) {
            JSONObject upload = upload(user, r);
            return upload == null ? obj("upload_tag", r.get("upload_tag"), "error", 1, "message", "没有文件")
                    : obj("upload_tag", r.get("upload_tag"), "data", attachment(upload, r));
        } else if (path.startsWith("/api/tickets/")) {
            JSONObject ticket = find(list("tickets"), "id", id);
            if (ticket == null || ticket.optLong("user_id") != user.optLong("id")) {
                return error("工单不存在");
            } else if (p.length == 4) {
                return obj("request", obj("id", ticket.opt("id"), "title", ticket.opt("title"), "status", ticket.opt("status"),
                        "fields", fields(ticket)));
            } else if ("POST".equals(r.method)) {
                return reply(user, ticket, r);
            }
            return comments(ticket, r);
        }
        return error("未知接口");
    }

    /** POST /api/sdk/init: the app by its key; the user by account, or by device (uuid) without one. */
    private JSONObject init(StubRequest r) throws JSONException {
        JSONObject app = find(list("apps"), "appkey", r.get("appkey"));
        if (app == null) {
            return error("appkey 无效");
        }
        String account = r.get("account", "");
        JSONObject user = account.isEmpty() ? find(list("users"), "uuid", r.get("uuid", "-")) : find(list("users"), "account", account);
        if (user == null) {
            user = add("users", obj("id", nextId(list("users"), 501), "account", account, "uuid", r.get("uuid", ""),
                    "name", account.isEmpty() ? "访客" : account));
        }
        user.put("name", r.get("name", user.optString("name")));
        return obj("user_id", user.optString("id"), "app_id", app.optString("id"));
    }

    private JSONObject search(String query) {
        if (query.isEmpty()) {
            return error("请输入搜索内容");
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject post : posts()) {
            if ((post.optString("title") + plain(post.optString("content"))).toLowerCase().contains(query)) {
                found.add(post);
            }
        }
        return obj("posts", array(titles(found)), "next_page", null);
    }

    private List<JSONObject> tickets(JSONObject user) {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject ticket : list("tickets")) {
            if (ticket.optLong("user_id") == user.optLong("id")) {
                mine.add(obj("id", ticket.opt("id"), "title", ticket.opt("title"), "status", ticket.opt("status"),
                        "updated_at", ticket.opt("updated_at")));
            }
        }
        Collections.sort(mine, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int byTime = b.optString("updated_at").compareTo(a.optString("updated_at"));
                return byTime != 0 ? byTime : Long.compare(b.optLong("id"), a.optLong("id"));
            }
        });
        return mine;
    }

    private JSONObject createTicket(JSONObject user, StubRequest r) throws JSONException {
        String content = r.get("content", "").trim();
        if (content.isEmpty()) {
            return error("内容不能为空");
        }
        String title = r.get("title", content.length() > 20 ? content.substring(0, 20) : content);
        JSONObject ticket = add("tickets", obj("id", nextId(list("tickets"), 1), "user_id", user.opt("id"), "title", title,
                "status", "新建", "created_at", Store.now(), "updated_at", Store.now(), "fields", new JSONArray(),
                "comments", new JSONArray()));
        JSONObject refused = addComment(user, ticket, content, r.get("uploads", "[]"));
        return refused != null ? refused : obj("request", obj("id", ticket.opt("id"), "updated_at", ticket.opt("updated_at")));
    }

    private JSONObject reply(JSONObject user, JSONObject ticket, StubRequest r) throws JSONException {
        if ("已关闭".equals(ticket.optString("status"))) {
            return error("工单已关闭，不能回复");
        } else if (r.get("content", "").trim().isEmpty()) {
            return error("内容不能为空");
        }
        JSONObject refused = addComment(user, ticket, r.get("content"), r.get("uploads", "[]"));
        return refused != null ? refused : obj("request", obj("id", ticket.opt("id"), "updated_at", ticket.opt("updated_at")));
    }

    /** Adds a comment with the uploads named by their tokens (a JSON array); an error for an unknown token. */
    private JSONObject addComment(JSONObject user, JSONObject ticket, String content, String tokens) throws JSONException {
        JSONArray uploads = new JSONArray(tokens);
        for (int i = 0; i < uploads.length(); i++) {
            JSONObject upload = find(list("uploads"), "token", uploads.getString(i));
            if (upload == null || upload.optLong("user_id") != user.optLong("id")) {
                return error("附件不存在");
            }
        }
        ticket.getJSONArray("comments").put(obj("content", content, "created_at", Store.now(), "author_name",
                user.optString("name"), "uploads", uploads));
        ticket.put("updated_at", Store.now());
        return null;
    }

    private JSONObject comments(JSONObject ticket, StubRequest r) {
        List<JSONObject> all = new ArrayList<>();
        JSONArray comments = ticket.optJSONArray("comments");
        for (int i = 0; comments != null && i < comments.length(); i++) {
            JSONObject comment = comments.optJSONObject(i);
            List<JSONObject> files = new ArrayList<>();
            JSONArray tokens = comment.optJSONArray("uploads");
            for (int j = 0; tokens != null && j < tokens.length(); j++) {
                JSONObject upload = find(list("uploads"), "token", tokens.optString(j));
                if (upload != null) {
                    files.add(attachment(upload, r));
                }
            }
            all.add(obj("content", comment.opt("content"), "created_at", comment.opt("created_at"),
                    "author_name", comment.opt("author_name"), "attachments", array(files)));
        }
        JSONObject answer = page(all, r, "comments");
        int page = Math.max(1, r.getInt("page", 1));
        Store.putQuietly(answer, "previous_page", page > 1 ? page - 1 : null);
        Store.putQuietly(answer, "count", all.size());
        Store.putQuietly(answer, "request", obj("id", ticket.opt("id"), "title", ticket.opt("title"),
                "status", ticket.opt("status"), "updated_at", ticket.opt("updated_at")));
        return answer;
    }

    /** The ticket's attributes: its own and the seeded custom fields. */
    private JSONArray fields(JSONObject ticket) {
        JSONArray fields = new JSONArray().put(obj("name", "标题", "value", ticket.opt("title")))
                .put(obj("name", "状态", "value", ticket.opt("status")))
                .put(obj("name", "创建时间", "value", ticket.opt("created_at")))
                .put(obj("name", "更新时间", "value", ticket.opt("updated_at")));
        JSONArray custom = ticket.optJSONArray("fields");
        for (int i = 0; custom != null && i < custom.length(); i++) {
            fields.put(custom.opt(i));
        }
        return fields;
    }

    /** Keeps the multipart part "file" as an object of this server; null without one. */
    private JSONObject upload(JSONObject user, StubRequest r) {
        byte[] data = r.files.get("file");
        if (data == null) {
            return null;
        }
        Matcher name = FILE_NAME.matcher(new String(r.body, 0, Math.min(r.body.length, 4096), StandardCharsets.UTF_8));
        String token = Store.randomHex(8);
        String file = name.find() ? name.group(1).replaceAll("[/\\\\]", "_") : token;
        String key = "kf5-files/" + token + "/" + file;
        store.objects.put(key, data);
        store.objectTypes.put(key, r.fileTypes.get("file"));
        return add("uploads", obj("token", token, "name", file, "key", key, "user_id", user.opt("id")));
    }

    /** An upload as the client sees it, addressed by the host the request came to. */
    private static JSONObject attachment(JSONObject upload, StubRequest r) {
        String name = upload.optString("name");
        return obj("name", name, "token", upload.opt("token"), "url", "http://" + r.host + "/" + upload.optString("key"),
                "type", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "");
    }

    /** POST /api/chat: the user's chat, opened on first use. */
    private JSONObject openChat(JSONObject user) {
        JSONObject chat = find(list("chats"), "user_id", user.opt("id"));
        if (chat == null) {
            chat = add("chats", obj("id", nextId(list("chats"), 1), "user_id", user.opt("id"), "status", "none",
                    "agent_id", null, "messages", new JSONArray()));
        }
        return obj("chat_id", chat.optString("id"), "user_id", user.optString("id"), "app_id", app().optString("id"));
    }

    /** The chat named by the query (kchatid, kf5_user_id, appid), or null. */
    private JSONObject chat(StubRequest r) {
        JSONObject chat = find(list("chats"), "id", r.get("kchatid"));
        return chat != null && chat.optString("user_id").equals(r.get("kf5_user_id"))
                && app().optString("id").equals(r.get("appid")) ? chat : null;
    }

    /** GET /chat/connect: greets, tells the chat's state, then writes each event as it comes, until replaced or stopped. */
    void stream(StubRequest r, OutputStream out) throws IOException {
        Object reader = new Object();
        BlockingQueue<String> queue;
        String head;
        synchronized (store) {
            JSONObject chat = chat(r);
            if (chat == null) {
                out.write("HTTP/1.0 404 Not Found\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                return;
            }
            queue = queue(chat);
            readers.put(chat.optString("id"), reader);
            head = obj("event", "connected", "title", app().optString("title")) + "\n" + status(chat) + "\n";
        }
        out.write(("HTTP/1.0 200 OK\r\nContent-Type: application/json; charset=utf-8\r\n\r\n" + head).getBytes(StandardCharsets.UTF_8));
        out.flush();
        try {
            while (true) {
                synchronized (store) {
                    if (!readers.containsValue(reader)) {
                        return;
                    }
                }
                String line = queue.poll(1, TimeUnit.SECONDS);
                out.write(((line == null ? "" : line) + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (InterruptedException e) {
            // the server stops
        }
    }

    private JSONObject status(JSONObject chat) {
        JSONObject robot = db.optJSONObject("robot");
        JSONObject status = obj("event", "status", "status", chat.optString("status"),
                "robot_enabled", robot != null && robot.optBoolean("enabled"), "robot_name", robot == null ? "" : robot.optString("name"));
        JSONObject agent = find(list("agents"), "id", chat.opt("agent_id"));
        if (agent != null) {
            Store.putQuietly(status, "current_agent", agentJson(agent));
        }
        return status;
    }

    /** POST /chat/emit: what the user did, by "event". */
    private JSONObject emit(JSONObject chat, JSONObject body, StubRequest r) throws JSONException {
        String status = chat.optString("status");
        String content = body.optString("content").trim();
        switch (body.optString("event")) {
            case "message":
                if (!"chatting".equals(status)) {
                    return error("没有客服接待，请先转人工");
                } else if ("chat.upload".equals(body.optString("type"))) {
                    JSONObject upload = find(list("uploads"), "token", body.optString("token"));
                    return upload == null ? error("文件不存在") : obj("message", say(chat, "end_user", "",
                            body.optString("message_tag"), attachment(upload, r)));
                } else if (content.isEmpty()) {
                    return error("消息不能为空");
                }
                JSONObject sent = say(chat, "end_user", content, body.optString("message_tag"), null);
                JSONObject post = answer(chat, "agent", content);
                if (post != null && !chat.has("rating_requested")) {
                    chat.put("rating_requested", true);
                    push(chat, obj("event", "rating_request"));
                }
                return obj("message", sent);
            case "queue_message":
                if (!"queue".equals(status) || content.isEmpty()) {
                    return error(content.isEmpty() ? "消息不能为空" : "当前不在排队中");
                }
                return obj("message", say(chat, "end_user", content, body.optString("message_tag"), null));
            case "ai_message":
                JSONObject robot = db.optJSONObject("robot");
                if (robot == null || !robot.optBoolean("enabled") || content.isEmpty()) {
                    return error("机器人没有开启");
                }
                JSONObject asked = say(chat, "end_user", content, body.optString("message_tag"), null);
                answer(chat, "robot", content);
                return obj("message", asked);
            case "assign_agent":
                return assign(chat);
            case "cancel_queue":
                if (!"queue".equals(status)) {
                    return error("当前不在排队中");
                }
                chat.put("status", "none");
                return new JSONObject();
            case "rating":
                int rating = body.optInt("rating", -1);
                if (chat.isNull("agent_id") || (rating != 0 && rating != 1)) {
                    return error("没有可评价的会话");
                }
                chat.put("rating", rating);
                return new JSONObject();
            case "history":
                List<JSONObject> after = new ArrayList<>();
                JSONArray messages = chat.getJSONArray("messages");
                for (int i = 0; i < messages.length(); i++) {
                    if (messages.getJSONObject(i).optLong("id") > body.optLong("since_id")) {
                        after.add(messages.getJSONObject(i));
                    }
                }
                if ("desc".equals(body.optString("order"))) {
                    Collections.reverse(after);
                }
                int limit = body.optInt("limit");
                return obj("messages", array(limit > 0 && limit < after.size() ? after.subList(0, limit) : after));
            default:
                return error("未知事件");
        }
    }

    /** Puts the chat in the queue (or tells its place again), then hands waiting chats to free agents in turn. */
    private JSONObject assign(JSONObject chat) throws JSONException {
        if ("chatting".equals(chat.optString("status"))) {
            return new JSONObject();
        } else if (find(list("agents"), "online", true) == null) {
            push(chat, obj("event", "no_agent"));
            return new JSONObject();
        } else if (!"queue".equals(chat.optString("status"))) {
            chat.put("status", "queue").put("queued", System.nanoTime());
        }
        List<JSONObject> waiting = waiting();
        push(chat, obj("event", "queue_index", "index", waiting.indexOf(chat)));
        for (JSONObject next : waiting) {
            JSONObject agent = freeAgent();
            if (agent == null) {
                break;
            }
            next.put("status", "chatting").put("agent_id", agent.opt("id"));
            push(next, obj("event", "queue_assigned", "agent", agentJson(agent)));
        }
        return new JSONObject();
    }

    private List<JSONObject> waiting() {
        List<JSONObject> waiting = new ArrayList<>();
        for (JSONObject chat : list("chats")) {
            if ("queue".equals(chat.optString("status"))) {
                waiting.add(chat);
            }
        }
        Collections.sort(waiting, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(a.optLong("queued"), b.optLong("queued"));
            }
        });
        return waiting;
    }

    /** The online agent with the fewest chats, if below their max_chats. */
    private JSONObject freeAgent() {
        JSONObject best = null;
        int fewest = Integer.MAX_VALUE;
        for (JSONObject agent : list("agents")) {
            int serving = 0;
            for (JSONObject chat : list("chats")) {
                serving += "chatting".equals(chat.optString("status")) && agent.opt("id").equals(chat.opt("agent_id")) ? 1 : 0;
            }
            if (agent.optBoolean("online") && serving < agent.optInt("max_chats") && serving < fewest) {
                best = agent;
                fewest = serving;
            }
        }
        return best;
    }

    /** The robot's or agent's answer to a question, from the best-matching post (returned) or saying there is none. */
    private JSONObject answer(JSONObject chat, String role, String question) throws JSONException {
        JSONObject best = null;
        int longest = 1;
        for (JSONObject post : posts()) {
            int common = commonRun(question, post.optString("title"));
            if (common > longest) {
                best = post;
                longest = common;
            }
        }
        say(chat, role, best == null ? "抱歉，帮助中心里没有找到与“" + question + "”相关的解答。"
                : "《" + best.optString("title") + "》" + plain(best.optString("content")), "", null);
        return best;
    }

    /** Stores a message of the chat and sends it down the chat's stream unless the user wrote it. */
    private JSONObject say(JSONObject chat, String role, String content, String tag, JSONObject file) throws JSONException {
        long id = 1;
        for (JSONObject other : list("chats")) {
            JSONArray messages = other.getJSONArray("messages");
            for (int i = 0; i < messages.length(); i++) {
                id = Math.max(id, messages.getJSONObject(i).optLong("id") + 1);
            }
        }
        JSONObject message = obj("id", id, "content", content, "type", file == null ? "chat.msg" : "chat.upload",
                "role", role, "created", System.currentTimeMillis() / 1000, "message_tag", tag);
        if (file != null) {
            message.put("attachment", file);
        }
        chat.getJSONArray("messages").put(message);
        if (!"end_user".equals(role)) {
            push(chat, obj("event", "message", "message", message));
        }
        return message;
    }

    private void push(JSONObject chat, JSONObject event) {
        queue(chat).add(event.toString());
    }

    private BlockingQueue<String> queue(JSONObject chat) {
        BlockingQueue<String> queue = events.get(chat.optString("id"));
        if (queue == null) {
            queue = new LinkedBlockingQueue<>();
            events.put(chat.optString("id"), queue);
        }
        return queue;
    }

    private static JSONObject agentJson(JSONObject agent) {
        return obj("id", agent.opt("id"), "display_name", agent.opt("display_name"));
    }

    /** Length of the longest run of characters both texts hold. */
    private static int commonRun(String a, String b) {
        int longest = 0;
        for (int i = 0; i < a.length(); i++) {
            for (int j = 0; j < b.length(); j++) {
                int n = 0;
                while (i + n < a.length() && j + n < b.length() && a.charAt(i + n) == b.charAt(j + n)) {
                    n++;
                }
                longest = Math.max(longest, n);
            }
        }
        return longest;
    }

    private static String plain(String html) {
        return html.replaceAll("<[^>]+>", "").trim();
    }

    private JSONObject app() {
        List<JSONObject> apps = list("apps");
        return apps.isEmpty() ? new JSONObject() : apps.get(0);
    }

    /** Every forum of the help center, or of one category. */
    private List<JSONObject> forums(JSONObject category) {
        List<JSONObject> forums = new ArrayList<>();
        for (JSONObject each : category == null ? list("categories") : Collections.singletonList(category)) {
            forums.addAll(rows(each.optJSONArray("forums")));
        }
        return forums;
    }

    private List<JSONObject> posts() {
        List<JSONObject> posts = new ArrayList<>();
        for (JSONObject forum : forums(null)) {
            posts.addAll(rows(forum.optJSONArray("posts")));
        }
        return posts;
    }

    private JSONObject page(List<JSONObject> items, StubRequest r, String key) {
        int page = Math.max(1, r.getInt("page", 1));
        int size = r.getInt("per_page", 100);
        return obj(key, array(Store.page(items, page, size)), "next_page", page * size < items.size() ? page + 1 : null);
    }

    /** Rows as the help center lists show them: {id, title}. */
    private static List<JSONObject> titles(List<JSONObject> items) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject item : items) {
            rows.add(obj("id", item.opt("id"), "title", item.opt("title")));
        }
        return rows;
    }

    private List<JSONObject> list(String key) {
        JSONArray array = db.optJSONArray(key);
        if (array == null) {
            array = new JSONArray();
            Store.putQuietly(db, key, array);
        }
        return rows(array);
    }

    private static List<JSONObject> rows(JSONArray array) {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optJSONObject(i) != null) {
                rows.add(array.optJSONObject(i));
            }
        }
        return rows;
    }

    private JSONObject add(String key, JSONObject item) {
        list(key);
        db.optJSONArray(key).put(item);
        return item;
    }

    private static JSONObject find(List<JSONObject> items, String key, Object value) {
        for (JSONObject item : items) {
            if (value != null && String.valueOf(value).equals(item.optString(key))) {
                return item;
            }
        }
        return null;
    }

    private static long nextId(List<JSONObject> items, long first) {
        long next = first;
        for (JSONObject item : items) {
            next = Math.max(next, item.optLong("id") + 1);
        }
        return next;
    }

    private static JSONObject error(String message) {
        return obj("error", 1, "message", message);
    }
}
