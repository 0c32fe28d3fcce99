/*
 * Sends the trimmed text the user writes to the server as a new ticket, after checking that the
 * text is not empty and that the network is up. A loading dialog covers the request. ApiAnswer
 * closes the dialog when the request finishes; an error answer shows the server's message, and any
 * other answer ends the screen with a toast.
 */
package com.valvavia.cyvelix;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvelix.api.ApiClient;
import com.cyvelix.utils.ErrorReporter;
import com.cyvelix.utils.ResourceHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Leaves a new ticket (a message for the agents) with the text the user writes.
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private EditText contentEdit;
    private TextView submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayoutId("kf5_activity_feed_back"));
        setTopBar("留言");
        contentEdit = (EditText) findViewById(ResourceHelper.getViewId("kf5_activity_feed_back_content"));
        submitButton = (TextView) findViewById(ResourceHelper.getViewId("kf5_activity_feed_back_submit"));
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            // Trimming makes text of only spaces count as empty.
            String content = contentEdit.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                ErrorReporter.showToast(activity, "请输入内容...");
                return;
            }
            // The check runs before the dialog is shown, so a missing network never leaves the
            // dialog open.
            if (!ErrorReporter.isNetworkAvailable(this)) {
                ErrorReporter.showToast(activity, "网络未连接，请检查网络");
                return;
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("content", content);
            showLoadingDialog("正在提交...");
            ApiClient.getInstance(this).createTicket(this, params, new ApiAnswer() {
                /**
                 * {"request": {"id", "updated_at"}}
                 */
                @Override
                protected void onAnswer(JSONObject root) {
                    // Finishing returns to the ticket list, whose onResume loads the list again
                    // with the new ticket.
                    showToast("提交成功");
                    finish();
                }
            });
        }
    }
}
