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
        ApiClient.getInstance(context).send("POST", host + "/api/sdk/init", form, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject root = new JSONObject(response);
                    if (root.has("error")) {
                        onFailure(root.optString("message"));
                    } else {
                        SdkPrefs.saveLogin(context, root.getString("user_id"), root.getString("app_id"));
                        deliver(callback, true, response);
                    }
                } catch (JSONException e) {
                    onFailure(e.toString());
                }
            }

            @Override
            public void onFailure(String message) {
                SdkPrefs.saveError(context, message);
                deliver(callback, false, message);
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

    private static void get(Context context, String path, final KfCallback callback) {
        ApiClient client = ApiClient.getInstance(context);
        client.send("GET", client.url(path), null, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject root = new JSONObject(response);
                    if (root.has("error")) {
                        deliver(callback, false, root.optString("message"));
                    } else {
                        deliver(callback, true, response);
                    }
                } catch (JSONException e) {
                    deliver(callback, false, e.toString());
                }
            }

            @Override
            public void onFailure(String message) {
                deliver(callback, false, message);
            }
        });
    }

    private static void deliver(final KfCallback callback, final boolean success, final String result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(result);
                }
            }
        });
    }
}
