package com.cyvelix.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyvelix.callback.KfCallback;
import com.cyvelix.callback.TicketFieldsListener;
import com.cyvelix.utils.ErrorReporter;
import com.cyvelix.utils.SdkPrefs;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK-level requests: signing the user in at init, and loading the server's settings, the
 * chat session, unread count and ticket fields. Callbacks run on the main thread; an answer with
 * "error" goes to onFailure with its "message".
 */
public class SdkApi {

    /**
     * POST {host}/api/sdk/init with appkey, account, name and uuid; the answer {"user_id",
     * "app_id"} opens the screens (SdkPrefs.canStart), an error answer closes them with its
     * message.
     */
    public static void initialize(final Context context, final KfCallback callback, String host, String appKey,
                                  String account, String userName) {
        Map<String, String> form = new HashMap<String, String>();
        form.put("appkey", appKey);
        form.put("account", account);
        form.put("name", userName);
        form.put("uuid", ErrorReporter.getUuid(context));
        ApiClient.getInstance(context).send("POST", host + "/api/sdk/init", form, new Forward(callback) {
            @Override
            void onAnswer(JSONObject root) throws JSONException {
                SdkPrefs.saveLogin(context, root.getString("user_id"), root.getString("app_id"));
            }

            @Override
            public void onFailure(String message) {
                SdkPrefs.saveError(context, message);
                super.onFailure(message);
            }
        });
    }

    public static void loadConfig(Context context, KfCallback callback) {
        get(context, "/api/sdk/config", callback);
    }

    public static void loadSessionInfo(Context context, KfCallback callback) {
        get(context, "/api/chat/session", callback);
    }

    public static void loadUnreadCount(Context context, KfCallback callback) {
        get(context, "/api/chat/unread", callback);
    }

    public static void loadTicketFields(Context context, TicketFieldsListener listener) {
        get(context, "/api/ticket_fields", listener);
    }

    private static void get(Context context, String path, KfCallback callback) {
        ApiClient client = ApiClient.getInstance(context);
        client.send("GET", client.url(path), null, new Forward(callback));
    }

    /**
     * Hands the server's answer to a KfCallback on the main thread: onSuccess with the body, or
     * onFailure with an error answer's message or the reason no answer came.
     */
    private static class Forward implements ApiCallback {

        private final KfCallback callback;

        Forward(KfCallback callback) {
            this.callback = callback;
        }

        /**
         * Runs on the worker thread for an answer without "error", before onSuccess is called.
         */
        void onAnswer(JSONObject root) throws JSONException {
        }

        @Override
        public void onSuccess(final String response) {
            try {
                JSONObject root = new JSONObject(response);
                if (root.has("error")) {
                    onFailure(root.optString("message"));
                    return;
                }
                onAnswer(root);
            } catch (JSONException e) {
                onFailure(e.toString());
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(response);
                }
            });
        }

        @Override
        public void onFailure(final String message) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(message);
                }
            });
        }
    }
}
