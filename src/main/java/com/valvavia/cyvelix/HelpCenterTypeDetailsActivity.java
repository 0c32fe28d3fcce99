/*
 * Shows one help post. The title from the intent appears at once, and the title and content
 * fetched from the server replace it when the answer comes in.
 */
package com.valvavia.cyvelix;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.cyvelix.api.ApiClient;
import com.cyvelix.utils.ResourceHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One help post (extras "id", "title"): its title and its HTML content, with working links.
 */
public class HelpCenterTypeDetailsActivity extends BaseActivity {

    private TextView postTitle;
    private TextView postContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayoutId("kf5_activity_help_center_detail"));
        setTopBar("文档详情");
        postTitle = (TextView) findViewById(ResourceHelper.getViewId("kf5_post_title"));
        // The server's title overwrites this one once the post has loaded.
        postTitle.setText(getIntent().getStringExtra("title"));
        postContent = (TextView) findViewById(ResourceHelper.getViewId("kf5_post_content"));
        // Without LinkMovementMethod, links in the converted HTML would show but not respond to
        // taps.
        postContent.setMovementMethod(LinkMovementMethod.getInstance());
        showLoadingDialog("正在加载...");
        ApiClient.getInstance(this).getPost(this, getIntent().getStringExtra("id"), new ApiAnswer() {
            /**
             * {"post": {"title", "content"}}
             */
            @Override
            protected void onAnswer(JSONObject root) throws JSONException {
                JSONObject post = root.getJSONObject("post");
                postTitle.setText(post.optString("title"));
                // optString gives an empty string when "content" is missing, so the body is then
                // blank rather than an error.
                postContent.setText(Html.fromHtml(post.optString("content")));
            }
        });
    }
}
