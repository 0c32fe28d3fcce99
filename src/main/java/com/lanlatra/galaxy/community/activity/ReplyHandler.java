/*
 * Receives message-service results for ReplyPostrActivity. Each 260 records one picture upload in
 * its Publish entry and counts uploadCount down; at zero it calls submitReply. A 242 carries the
 * reply result: success closes the screen with RESULT_OK, failure shows a message and enables
 * submit again. readReply turns a message bundle into JSON, and readData reads one field of a
 * successful reply's data object.
 */
package com.lanlatra.galaxy.community.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lanlatra.galaxy.community.bean.Publish;
import com.lanlatra.lib.log.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Replies of the message service to the reply screen: 260 for each picture uploaded, 242 for the
 * reply itself. Once every picture sent for upload has answered, the reply is submitted.
 */
final class ReplyHandler extends Handler {

    /**
     * Weak, so a pending message does not hold a closed screen; messages arriving after it is gone
     * are dropped.
     */
    private final WeakReference<ReplyPostrActivity> activityRef;

    ReplyHandler(ReplyPostrActivity activity) {
        activityRef = new WeakReference<ReplyPostrActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        ReplyPostrActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        Bundle data = msg.getData();
        switch (msg.what) {
            case 260: {
                // -1 when the index is missing; it fails the range check, so only the countdown
                // happens.
                int index = data.getInt("key_index", -1);
                if (index >= 0 && index < activity.publishList.size()) {
                    Publish publish = activity.publishList.get(index);
                    String url = readData(data, "str");
                    // A failed upload is marked -1 and a finished one 1; the returned url goes
                    // into both url and postText.
                    if (TextUtils.isEmpty(url)) {
                        publish.image.uploadState = -1;
                    } else {
                        publish.image.uploadState = 1;
                        publish.image.url = url;
                        publish.image.postText = url;
                    }
                }
                // Decremented for every 260, even with a bad index or a failed upload, so one
                // failure does not hold back the reply. With two pictures the count goes 2 to 1,
                // then 1 to 0, which submits.
                activity.uploadCount--;
                if (activity.uploadCount <= 0) {
                    // Reset to 0 so a surplus answer does not leave it negative.
                    activity.uploadCount = 0;
                    activity.submitReply();
                }
                break;
            }
            case 242: {
                // Hidden for both outcomes of the reply.
                activity.progressLayout.setVisibility(View.GONE);
                JSONObject reply = readReply(data);
                // Success needs a parsed reply whose error field is 0; a missing error field reads
                // as -1.
                if (reply != null && reply.optInt("error", -1) == 0) {
                    Toast.makeText(activity, "回复成功", Toast.LENGTH_SHORT).show();
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                } else {
                    // Shows the server's message when there is one, else a fixed retry text.
                    String message = reply != null ? reply.optString("message") : null;
                    Toast.makeText(activity, TextUtils.isEmpty(message) ? "回复失败，请重试" : message, Toast.LENGTH_SHORT).show();
                    // Enabled again so the user can send once more.
                    activity.submitButton.setEnabled(true);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * The reply's JSON when the request reached the server, else null.
     */
    private static JSONObject readReply(Bundle data) {
        String content = data.getString("key_data");
        // A false or missing key_status, or empty key_data, means there is no reply to read.
        if (!data.getBoolean("key_status", false) || TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            return new JSONObject(content);
        } catch (JSONException e) {
            // Unparsable content is logged and handled like a failed request.
            LogUtil.error("yi", "ReplyHandler cannot parse " + content);
            return null;
        }
    }

    /**
     * A value of the reply's data object when the server answered error 0, else null.
     */
    private static String readData(Bundle data, String key) {
        JSONObject reply = readReply(data);
        // Uses the same error-0 rule as the 242 case, so any failure yields null.
        if (reply == null || reply.optInt("error", -1) != 0) {
            return null;
        }
        JSONObject result = reply.optJSONObject("data");
        // Gives null for a missing data object or key, which case 260 treats as a failed upload.
        return result != null ? result.optString(key, null) : null;
    }
}
