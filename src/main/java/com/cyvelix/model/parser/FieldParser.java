/*
 * One shared instance turns server JSON strings or arrays into the help desk models. Fields are
 * read with the opt methods, so a missing key gives an empty string, false or an empty list
 * instead of an error; only malformed JSON or a non-object array element throws JSONException.
 * Comment attachments and agents are read through TicketFieldParser, so both parsers read those
 * objects the same way.
 */
package com.cyvelix.model.parser;

import com.cyvelix.model.Comment;
import com.cyvelix.model.CommentStatus;
import com.cyvelix.model.ForumItem;
import com.cyvelix.model.Ticket;
import com.cyvelix.model.UnreadInfo;
import com.zaldarix.model.Agent;
import com.zaldarix.model.ChatStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the server's JSON into the help desk's models.
 */
public class FieldParser {

    /**
     * The parser keeps no state, so one instance serves every caller.
     */
    private static final FieldParser INSTANCE = new FieldParser();

    public static FieldParser getInstance() {
        return INSTANCE;
    }

    /**
     * A JSON array of {"id", "title"}: categories, forums or posts.
     */
    public List<ForumItem> parseList(String json) throws JSONException {
        // The whole string must be a JSON array; an object or malformed text throws.
        JSONArray array = new JSONArray(json);
        List<ForumItem> items = new ArrayList<ForumItem>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            // For example [{"id":"7","title":"Login"}] gives one item with id "7"; an id sent as
            // the number 7 is also read as the string "7".
            items.add(new ForumItem(object.optString("id"), object.optString("title")));
        }
        return items;
    }

    /**
     * {"content", "created_at", "author_name", "attachments": [...]}; comments from the server
     * count as sent.
     */
    public List<Comment> parseComments(JSONArray array) throws JSONException {
        List<Comment> comments = new ArrayList<Comment>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            Comment comment = new Comment();
            comment.setContent(object.optString("content"));
            comment.setCreatedAt(object.optString("created_at"));
            comment.setAuthorName(object.optString("author_name"));
            // Everything read here came from the server, so it is marked as received.
            comment.setStatus(CommentStatus.SUCCESS);
            List<com.cyvelix.model.Attachment> attachments = new ArrayList<com.cyvelix.model.Attachment>();
            JSONArray files = object.optJSONArray("attachments");
            // A missing or non-array "attachments" leaves files null, and the loop guard then
            // gives the comment an empty list.
            for (int j = 0; files != null && j < files.length(); j++) {
                attachments.add(TicketFieldParser.parseAttachment(files.getJSONObject(j)));
            }
            comment.setAttachments(attachments);
            comments.add(comment);
        }
        return comments;
    }

    /**
     * {"id", "title", "status", "updated_at"}
     */
    public Ticket parseTicket(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        return new Ticket(object.optString("id"), object.optString("title"), object.optString("status"),
                object.optString("updated_at"));
    }

    /**
     * {"app_id", "chat_id", "user_id"}
     */
    public UnreadInfo parseUnreadInfo(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        return new UnreadInfo(object.optString("app_id"), object.optString("chat_id"), object.optString("user_id"));
    }

    /**
     * {"status", "robot_enabled", "robot_name"}
     */
    public ChatStatus parseChatStatus(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        // A missing robot_enabled reads as false.
        return new ChatStatus(object.optString("status"), object.optBoolean("robot_enabled"),
                object.optString("robot_name"));
    }

    public Agent parseAgent(String json) throws JSONException {
        // Parses the text as an object, then hands it to TicketFieldParser so both paths read an
        // agent the same way.
        return TicketFieldParser.parseAgent(new JSONObject(json));
    }
}
