/*
 * Runs one long-lived read loop on its own thread and a single-thread executor for every outgoing
 * POST, both addressed with the query string taken at bind time. The send methods store a message
 * under its tag, or expect it already stored. The server's answer then sets that row's status to 0
 * with the server id, or to -1. Stream lines become ChatEvents in handle, and any messages they
 * carry are stored first. Binding starts the loop; unbinding clears running and closes the socket
 * to stop it.
 */
package com.zaldarix.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;

import com.cyvelix.model.parser.TicketFieldParser;
import com.cyvelix.utils.SdkPrefs;
import com.zaldarix.model.Attachment;
import com.zaldarix.model.ChatEvent;
import com.zaldarix.model.ChatMessage;
import com.zaldarix.model.MessageType;
import com.zaldarix.util.FilePath;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.SocketFactory;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The chat connection and the device's store of chat messages, bound by the chat screen with the
 * chat's query string as extra "url".
 * <p>
 * Server to device: GET {host}/chat/connect?{url} (sent as HTTP/1.0, so the answer is a plain
 * stream that ends when the connection closes) answers with JSON objects, one a line, each with
 * "event"; the connection is opened again 3 s after it ends, and ChatEvent 11 tells the screen it
 * is back. Device to server: POST {host}/chat/emit?{url} with one JSON object
 * (application/json) whose "event" says what the user did; the answer is a JSON object, with
 * "error" and "message" when the server refused. Everything reaches the screen as ChatEvents on
 * the EventBus.
 */
public class MessageService extends Service {

    /**
     * Returned from onBind so a client in the same process can call the service's methods
     * directly.
     */
    public class LocalBinder extends Binder {
        public MessageService getService() {
            return MessageService.this;
        }
    }

    /**
     * The row limit of each page that queryMessages returns.
     */
    private static final int PAGE_SIZE = 20;

    private final IBinder binder = new LocalBinder();
    /**
     * A single worker, so emits and history requests run one at a time in the order they were
     * submitted.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private MessageStore store;
    private String query;
    /**
     * Volatile because the read thread checks running and sets stream while onUnbind, on the main
     * thread, clears and closes them.
     */
    private volatile boolean running;
    private volatile Socket stream;

    @Override
    public void onCreate() {
        super.onCreate();
        store = new MessageStore(this);
        // Creates the download folder up front; mkdirs just returns false when the folder already
        // exists.
        new File(FilePath.BASE_DIR).mkdirs();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every address() call appends this query, so it must be set before the read thread
        // starts.
        query = intent.getStringExtra("url");
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                receive();
            }
        }, "kf5-chat").start();
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        running = false;
        close(stream);
        // Closing the socket makes the read thread's blocked readLine throw. Because running is
        // already false, receive then leaves its loop without the 3 s pause.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown still runs tasks that are already queued but accepts no new ones.
        sender.shutdown();
        store.close();
    }

    public void assignAgent() {
        // 0 means nothing is posted when the POST succeeds; any outcome arrives over the stream.
        emitLater(event("assign_agent"), 0);
    }

    /**
     * ChatEvent 3600 once the server has taken the user out of the queue.
     */
    public void cancelQueue() {
        emitLater(event("cancel_queue"), 3600);
    }

    /**
     * @param rating 1 satisfied, 0 not; ChatEvent 2500 once the server has it
     */
    public void sendRating(int rating) {
        try {
            emitLater(event("rating").put("rating", rating), 2500);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void sendTextMessage(ChatMessage message) {
        // Stored before sending so the row exists by the time send's answer updates it by tag.
        store.save(message);
        resendMessage(message);
    }

    /**
     * A message left while queueing; it is also kept to be shown on a later visit, and ChatEvent
     * 3400 tells the screen the server has it.
     */
    public void sendQueueMessage(ChatMessage message) {
        store.save(message);
        SdkPrefs.saveLocalMessage(this, message.getContent(), String.valueOf(message.getCreatedTime()));
        // Sent as event queue_message; on success, 1400 is posted and then 3400.
        send(message.getMessageTag(), text("queue_message", message), 3400);
    }

    /**
     * A question to the robot; its answer comes as a message.
     */
    public void sendAiMessage(String content, ChatMessage message) {
        store.save(message);
        try {
            // The tag goes out as message_tag and is also what send uses to mark the stored row.
            send(message.getMessageTag(), event("ai_message").put("content", content)
                    .put("message_tag", message.getMessageTag()), 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void sendImageMessage(String token, String tag) {
        // Nothing is stored here; a sent row with this tag must already exist for the status
        // update to change anything.
        send(tag, upload(token, tag), 0);
    }

    public void sendVoiceMessage(String token, String tag) {
        send(tag, upload(token, tag), 0);
    }

    /**
     * Sends a text message that is already stored, again.
     */
    public void resendMessage(ChatMessage message) {
        send(message.getMessageTag(), text("message", message), 0);
    }

    public void resendTextMessage(ChatMessage message, String oldTag) {
        // Deleting first means the row that sendTextMessage saves survives, even when message
        // still carries oldTag.
        store.delete(oldTag);
        sendTextMessage(message);
    }

    /**
     * Sends an already uploaded picture again by its token (the content of the failed message),
     * as a new message with tag timeSec, which ChatEvent 2700 adds to the screen.
     */
    public void resendImageMessage(String token, String oldTag, String timeSec) {
        // find needs a sent row stored under oldTag; if there is none, get(0) throws
        // IndexOutOfBoundsException.
        ChatMessage message = store.find(oldTag);
        store.delete(oldTag);
        message.setContent(token);
        message.setMessageTag(timeSec);
        message.setCreatedTime(Long.parseLong(timeSec));
        // The reused message is reset to on-its-way and saved under the new tag. It reaches the
        // screen as 2700 on the caller's thread, ahead of the queued send's 1400 or 500.
        message.setStatus(1);
        store.save(message);
        EventBus.getDefault().post(new ChatEvent(2700, message));
        send(timeSec, upload(token, timeSec), 0);
    }

    public void resendVoiceMessage(ChatMessage message, String token, String oldTag) {
        // Same order as resendTextMessage: the old row goes out, the new row goes in, then the
        // upload token is sent under the new tag.
        store.delete(oldTag);
        saveVoiceMessage(message);
        send(message.getMessageTag(), upload(token, message.getMessageTag()), 0);
    }

    /**
     * Asks for the messages after the one with server id lastId; they are stored and come as
     * ChatEvent 2600.
     */
    public void requestHistory(final long lastId, final String order, final int limit) {
        // Runs on the sender thread, behind any pending sends.
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject answer = emit(event("history").put("since_id", lastId).put("order", order)
                            .put("limit", limit));
                    List<ChatMessage> messages = TicketFieldParser.parseMessages(answer);
                    // Each parsed message is saved; one whose server id is already stored is
                    // ignored by save, so a repeated page adds no duplicates.
                    for (ChatMessage message : messages) {
                        store.save(message);
                    }
                    EventBus.getDefault().post(new ChatEvent(2600, messages));
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A page of stored messages: with 0 the newest, oldest first; otherwise those older than
     * beforeCreatedTime (seconds), newest first, for the screen to put above what it shows.
     */
    public List<ChatMessage> queryMessages(long beforeCreatedTime) {
        return store.query(beforeCreatedTime);
    }

    public void saveImageMessage(ChatMessage message) {
        store.save(message);
    }

    public void saveVoiceMessage(ChatMessage message) {
        store.save(message);
    }

    public void deleteMessage(String tag) {
        store.delete(tag);
    }

    public void updateMessageStatus(String tag, int status) {
        // Passing 0 as the server id keeps the id already stored.
        store.updateStatus(tag, status, 0);
    }

    private static JSONObject event(String name) {
        try {
            // Every body posted to /chat/emit carries its action under "event".
            return new JSONObject().put("event", name);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject text(String name, ChatMessage message) {
        try {
            // Text body: event name, type chat.msg, the content and the tag. The name is "message"
            // for a chat message and "queue_message" while queueing.
            return event(name).put("type", "chat.msg").put("content", message.getContent())
                    .put("message_tag", message.getMessageTag());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject upload(String token, String tag) {
        try {
            // Uploads always use event "message" with type chat.upload and refer to the file by
            // its token, not its bytes.
            return event("message").put("type", "chat.upload").put("token", token).put("message_tag", tag);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sends a message. The server answers {"message": {...}} with its id: the message is marked
     * sent and ChatEvent 1400 (then receivedEvent, unless 0) tells the screen. Otherwise it is
     * marked failed and ChatEvent 500 carries its tag.
     */
    private void send(final String tag, final JSONObject body, final int receivedEvent) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject answer = emit(body);
                    // Each failure path falls through to the failed branch below: an answer with
                    // "error", an IO failure, or a JSON failure, including an answer without
                    // "message".
                    if (!answer.has("error")) {
                        ChatMessage sent = TicketFieldParser.parseMessage(answer.getJSONObject("message"));
                        // The parsed message gets the local tag so the screen can match it to the
                        // row it already shows.
                        sent.setMessageTag(tag);
                        // If another row already holds this server id, the UNIQUE column and
                        // CONFLICT_IGNORE make SQLite skip the whole update, status included.
                        store.updateStatus(tag, 0, sent.getMessageId());
                        EventBus.getDefault().post(new ChatEvent(1400, sent));
                        if (receivedEvent != 0) {
                            EventBus.getDefault().post(new ChatEvent(receivedEvent, null));
                        }
                        // Returning here skips the failure marking below.
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Every failure ends here: the row is marked -1, and the tag is posted as 500 so
                // the screen can show the failed mark.
                store.updateStatus(tag, -1, 0);
                EventBus.getDefault().post(new ChatEvent(500, tag));
            }
        });
    }

    /**
     * Sends an action whose outcome comes over the stream; doneEvent (unless 0) is posted once the
     * server took it.
     */
    private void emitLater(final JSONObject body, final int doneEvent) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Success means only that the answer had no "error"; failures are printed and
                    // nothing is posted.
                    if (!emit(body).has("error") && doneEvent != 0) {
                        EventBus.getDefault().post(new ChatEvent(doneEvent, null));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private JSONObject emit(JSONObject body) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address("/chat/emit")).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        // The body is written as UTF-8 JSON, and closing the stream finishes the request before
        // the response code is read.
        OutputStream out = connection.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = null;
        try {
            in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while (in != null && (n = in.read(buffer)) > 0) {
                answer.write(buffer, 0, n);
            }
            // An empty or non-JSON answer makes JSONObject throw JSONException, which every caller
            // counts as a failure.
            return new JSONObject(answer.toString("UTF-8"));
        } finally {
            if (in != null) {
                in.close();
            }
            // The connection is disconnected even when reading or parsing failed.
            connection.disconnect();
        }
    }

    private String address(String path) {
        return SdkPrefs.getHost(this) + path + "?" + query;
    }

    /**
     * Reads the stream until the service is unbound, opening it again whenever it ends.
     */
    private void receive() {
        // first stays true until the first connection gets past its headers, so ChatEvent 11 is
        // posted only on reconnections, never on the initial connect.
        boolean first = true;
        while (running) {
            Socket socket = null;
            try {
                URL url = new URL(address("/chat/connect"));
                // A raw socket, using TLS for https and plain TCP otherwise; a URL without a port
                // uses the scheme's default, 443 for https and 80 for http.
                socket = ("https".equals(url.getProtocol()) ? SSLSocketFactory.getDefault()
                        : SocketFactory.getDefault()).createSocket(url.getHost(), url.getPort() < 0 ? url.getDefaultPort() : url.getPort());
                // getSession completes the TLS handshake, and the platform's default hostname
                // check must then accept the host; a mismatch ends this attempt like any IO error.
                if (socket instanceof SSLSocket && !HttpsURLConnection.getDefaultHostnameVerifier()
                        .verify(url.getHost(), ((SSLSocket) socket).getSession())) {
                    throw new IOException("chat host could not be verified: " + url.getHost());
                }
                // Published before the request goes out, so onUnbind can close this socket while a
                // read is blocked.
                stream = socket;
                OutputStream out = socket.getOutputStream();
                // url.getFile() is the path plus the query, sent as an HTTP/1.0 GET with only a
                // Host header.
                out.write(("GET " + url.getFile() + " HTTP/1.0\r\nHost: " + url.getHost() + "\r\n\r\n").getBytes("UTF-8"));
                out.flush();
                BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                String status = reader.readLine();
                // For example, HTTP/1.1 200 OK passes, while HTTP/1.1 404 Not Found or a
                // connection that closed at once throws, and the loop retries after 3 s.
                if (status == null || !status.startsWith("HTTP/1.") || !status.contains(" 200")) {
                    throw new IOException("chat connect answered " + status);
                }
                String header;
                // Skips headers up to the blank line that ends them; readLine returns an empty
                // string for that line.
                do {
                    header = reader.readLine();
                } while (header != null && header.length() > 0);
                if (!first) {
                    EventBus.getDefault().post(new ChatEvent(11, null));
                }
                first = false;
                String line;
                // Each non-blank line is one JSON event, and null means the server closed the
                // stream. A malformed line throws JSONException, which also drops the connection
                // and leads to a reconnect.
                while ((line = reader.readLine()) != null) {
                    if (line.trim().length() > 0) {
                        handle(new JSONObject(line));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Closed on every path, including when the host check or the status check failed.
                close(socket);
            }
            // After an unbind the loop ends without pausing; otherwise it waits 3 s, so a server
            // that keeps refusing is tried again every 3 s plus connect time.
            if (running) {
                SystemClock.sleep(3000);
            }
        }
    }

    private static void close(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns a stream event into the ChatEvent the screen handles.
     */
    private void handle(JSONObject event) throws JSONException {
        // An event without "event" throws JSONException here, which ends the current connection in
        // receive.
        String name = event.getString("event");
        int type;
        Object data = null;
        if ("connected".equals(name)) {
            type = 5;
            data = event.optString("title");
        } else if ("status".equals(name)) {
            type = 1;
            data = event;
        } else if ("message".equals(name)) {
            // Stored before the screen hears 300, so a later queryMessages already includes the
            // message; one whose server id is already stored is not added twice.
            ChatMessage message = TicketFieldParser.parseMessage(event.getJSONObject("message"));
            store.save(message);
            type = 300;
            data = message;
        } else if ("agent_assigned".equals(name)) {
            type = 700;
            data = TicketFieldParser.parseAgent(event.getJSONObject("agent"));
        } else if ("queue_assigned".equals(name)) {
            type = 3300;
            data = TicketFieldParser.parseAgent(event.getJSONObject("agent"));
        } else if ("no_agent".equals(name)) {
            type = 1000;
        } else if ("queue_index".equals(name)) {
            type = 3100;
            data = event.getInt("index");
        } else if ("queue_status".equals(name)) {
            type = 3500;
            data = event;
        } else if ("chat_restored".equals(name)) {
            // chat_restored carries its messages under "value". Each is stored, and the whole
            // event goes to the screen as 1700.
            for (ChatMessage message : TicketFieldParser.parseMessages(event.getJSONObject("value"))) {
                store.save(message);
            }
            type = 1700;
            data = event;
        } else if ("chat_ended".equals(name)) {
            type = 2200;
        } else if ("rating_request".equals(name)) {
            type = 2400;
        } else if ("transfer".equals(name)) {
            type = 2800;
        } else if ("inactive".equals(name)) {
            type = 2900;
            data = event.optString("title");
        } else if ("title".equals(name)) {
            type = 3200;
            data = event.optString("title");
        } else {
            // Events with unknown names are dropped without posting.
            return;
        }
        EventBus.getDefault().post(new ChatEvent(type, data));
    }

    /**
     * The messages of this device (database kf5_chat.db, table messages). A message has the
     * server's id once the server has it; a message already stored under that id is not added
     * again.
     */
    private static class MessageStore extends SQLiteOpenHelper {

        MessageStore(Context context) {
            super(context, "kf5_chat.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // server_id is UNIQUE but nullable. Unsent rows leave it NULL, and SQLite allows many
            // NULLs, while two rows with the same server id cannot coexist. Sent rows are found by
            // tag, not by _id.
            db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, server_id INTEGER UNIQUE,"
                    + " tag TEXT, content TEXT, chat_type TEXT, message_type TEXT, incoming INTEGER,"
                    + " status INTEGER, created INTEGER, file_name TEXT, file_url TEXT, file_type TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        void save(ChatMessage message) {
            ContentValues values = new ContentValues();
            // Only a positive id is stored, so a message without a server id gets NULL and never
            // clashes with another row.
            if (message.getMessageId() > 0) {
                values.put("server_id", message.getMessageId());
            }
            values.put("tag", message.getMessageTag());
            values.put("content", message.getContent());
            values.put("chat_type", message.getChatType());
            // Stored by enum name, which read maps back with valueOf.
            values.put("message_type", message.getMessageType().name());
            values.put("incoming", message.isIncoming() ? 1 : 0);
            values.put("status", message.getStatus());
            values.put("created", message.getCreatedTime());
            Attachment attachment = message.getAttachment();
            // Without an attachment, the three file columns stay NULL, and read uses that to tell
            // there is no attachment.
            if (attachment != null) {
                values.put("file_name", attachment.getName());
                values.put("file_url", attachment.getUrl());
                values.put("file_type", attachment.getType());
            }
            // With CONFLICT_IGNORE, a message whose server id is already stored is skipped
            // silently; for example, server message 42 saved from the stream and again from
            // history keeps one row.
            getWritableDatabase().insertWithOnConflict("messages", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }

        void delete(String tag) {
            // Only sent rows (incoming = 0) match, so an incoming message with the same tag is
            // kept, and every matching sent row is removed.
            getWritableDatabase().delete("messages", "tag = ? AND incoming = 0", new String[]{tag});
        }

        /**
         * @param serverId the server's id, or 0 to keep the one stored
         */
        void updateStatus(String tag, int status, long serverId) {
            ContentValues values = new ContentValues();
            values.put("status", status);
            if (serverId > 0) {
                values.put("server_id", serverId);
            }
            getWritableDatabase().updateWithOnConflict("messages", values, "tag = ? AND incoming = 0", new String[]{tag},
                    SQLiteDatabase.CONFLICT_IGNORE);
        }

        List<ChatMessage> query(long before) {
            // Example with 25 rows created at 1..25: query(0) takes 25 down to 6 and reverses them
            // to 6..25, while query(6) returns 5 down to 1 unreversed. _id breaks ties between
            // equal times.
            Cursor cursor = before == 0
                    ? getReadableDatabase().query("messages", null, null, null, null, null,
                    "created DESC, _id DESC", String.valueOf(PAGE_SIZE))
                    : getReadableDatabase().query("messages", null, "created < ?", new String[]{String.valueOf(before)},
                    null, null, "created DESC, _id DESC", String.valueOf(PAGE_SIZE));
            List<ChatMessage> messages = read(cursor);
            if (before == 0) {
                Collections.reverse(messages);
            }
            return messages;
        }

        /**
         * The sent message with this tag.
         */
        ChatMessage find(String tag) {
            // Limited to one row; with no match, get(0) on the empty list throws
            // IndexOutOfBoundsException.
            return read(getReadableDatabase().query("messages", null, "tag = ? AND incoming = 0", new String[]{tag},
                    null, null, null, "1")).get(0);
        }

        private static List<ChatMessage> read(Cursor cursor) {
            List<ChatMessage> messages = new ArrayList<ChatMessage>();
            try {
                while (cursor.moveToNext()) {
                    ChatMessage message = new ChatMessage();
                    message.setMessageId(cursor.getLong(cursor.getColumnIndex("server_id")));
                    message.setMessageTag(cursor.getString(cursor.getColumnIndex("tag")));
                    message.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    message.setChatType(cursor.getString(cursor.getColumnIndex("chat_type")));
                    // valueOf throws IllegalArgumentException for a stored name that is not a
                    // MessageType constant.
                    message.setMessageType(MessageType.valueOf(cursor.getString(cursor.getColumnIndex("message_type"))));
                    message.setIncoming(cursor.getInt(cursor.getColumnIndex("incoming")) == 1);
                    message.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                    message.setCreatedTime(cursor.getLong(cursor.getColumnIndex("created")));
                    // file_url alone decides whether an attachment exists; name and type are read
                    // only in that case.
                    if (!cursor.isNull(cursor.getColumnIndex("file_url"))) {
                        Attachment attachment = new Attachment();
                        attachment.setName(cursor.getString(cursor.getColumnIndex("file_name")));
                        attachment.setUrl(cursor.getString(cursor.getColumnIndex("file_url")));
                        attachment.setType(cursor.getString(cursor.getColumnIndex("file_type")));
                        message.setAttachment(attachment);
                    }
                    messages.add(message);
                }
            } finally {
                // The cursor is closed even when a column read or valueOf fails.
                cursor.close();
            }
            return messages;
        }
    }
}
