/*
 * Static helpers that read single fields and the small attachment, agent and chat-message objects
 * of the server's answers. getInt and optInt map a missing or null key to NO_VALUE instead of 0.
 * parseMessages walks the "messages" array through parseMessage, which fills a ChatMessage and
 * then picks its type from the role and the attachment.
 */
package com.cyvelix.model.parser;

import com.cyvelix.model.Attachment;
import com.cyvelix.utils.ErrorReporter;
import com.zaldarix.model.Agent;
import com.zaldarix.model.ChatMessage;
import com.zaldarix.model.MessageType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads single fields and small objects of the server's answers. A missing or null page number
 * reads as -100, which the screens take as "no more pages".
 */
public class TicketFieldParser {

    public static final int NO_VALUE = -100;

    public static int getInt(JSONObject object, String key) throws JSONException {
        // Differs from optInt only when the value is present but not a number: here that throws
        // JSONException.
        return object.isNull(key) ? NO_VALUE : object.getInt(key);
    }

    public static int optInt(JSONObject object, String key) {
        // For example {"next_page": null} and {} both give -100, {"next_page": 2} gives 2, and
        // {"next_page": "x"} falls back to -100.
        return object.isNull(key) ? NO_VALUE : object.optInt(key, NO_VALUE);
    }

    public static String optString(JSONObject object, String key) {
        return object.optString(key);
    }

    public static JSONObject optJSONObject(JSONObject object, String key) {
        return object.optJSONObject(key);
    }

    /**
     * {"name", "url", "token"}
     */
    public static Attachment parseAttachment(JSONObject object) {
        Attachment attachment = new Attachment();
        attachment.setName(object.optString("name"));
        attachment.setUrl(object.optString("url"));
        attachment.setToken(object.optString("token"));
        return attachment;
    }

    /**
     * {"display_name"}
     */
    public static Agent parseAgent(JSONObject object) {
        return new Agent(object.optString("display_name"));
    }

    /**
     * The chat messages under "messages".
     */
    public static List<ChatMessage> parseMessages(JSONObject object) throws JSONException {
        // Unlike the opt reads, this throws when "messages" is missing or is not an array.
        JSONArray array = object.getJSONArray("messages");
        List<ChatMessage> messages = new ArrayList<ChatMessage>();
        for (int i = 0; i < array.length(); i++) {
            messages.add(parseMessage(array.getJSONObject(i)));
        }
        return messages;
    }

    /**
     * {"id", "content", "type": "chat.msg"|"chat.upload", "role": "end_user"|"agent"|"robot"|"system",
     * "created" (seconds), "message_tag", "attachment": {"name", "url", "type"}}. An upload whose
     * attachment is audio is a voice message, any other upload a picture.
     */
    public static ChatMessage parseMessage(JSONObject object) {
        ChatMessage message = new ChatMessage();
        message.setMessageId(object.optLong("id"));
        message.setContent(object.optString("content"));
        // A message with no type counts as a plain chat message.
        message.setChatType(object.optString("type", "chat.msg"));
        message.setCreatedTime(object.optLong("created"));
        message.setMessageTag(object.optString("message_tag"));
        String role = object.optString("role");
        // Only the end_user role counts as outgoing; agent, robot, system and a missing role all
        // count as incoming.
        message.setIncoming(!"end_user".equals(role));
        JSONObject file = object.optJSONObject("attachment");
        if (file != null) {
            com.zaldarix.model.Attachment attachment = new com.zaldarix.model.Attachment();
            attachment.setName(file.optString("name"));
            attachment.setUrl(file.optString("url"));
            // When the attachment has no type, the extension of its name is used, lower-cased, so
            // "note.AMR" gives "amr" and a name without a dot gives "".
            attachment.setType(file.optString("type", ErrorReporter.getFileType(attachment.getName())));
            message.setAttachment(attachment);
        }
        // The order decides the type: a system message is SYSTEM even with an attachment, and only
        // after that does no attachment mean TEXT.
        if ("system".equals(role)) {
            message.setMessageType(MessageType.SYSTEM);
        } else if (file == null) {
            message.setMessageType(MessageType.TEXT);
        } else if (isAudio(message.getAttachment().getType())) {
            message.setMessageType(MessageType.VOICE);
        } else {
            message.setMessageType(MessageType.IMAGE);
        }
        return message;
    }

    private static boolean isAudio(String type) {
        // Exact lower-case comparison: a name-derived type is already lower-cased, but a type sent
        // by the server as "MP3" is not counted as audio.
        return "amr".equals(type) || "mp3".equals(type) || "aac".equals(type) || "wav".equals(type)
                || "m4a".equals(type);
    }
}
