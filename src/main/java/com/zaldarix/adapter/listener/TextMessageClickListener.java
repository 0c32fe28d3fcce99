/*
 * On each tap, searches a text message's content for a web address and opens the match in
 * LinkUrlActivity.
 */
package com.zaldarix.adapter.listener;

import android.content.Context;
import android.content.Intent;
import android.util.Patterns;
import android.view.View;

import com.valvavia.cyvelix.LinkUrlActivity;
import com.zaldarix.model.ChatMessage;

import java.util.regex.Matcher;

/**
 * A tap on a text message opens the first web address in it in the link screen.
 */
public class TextMessageClickListener implements View.OnClickListener {

    private Context context;
    private ChatMessage message;

    public TextMessageClickListener(Context context, ChatMessage message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        Matcher matcher = Patterns.WEB_URL.matcher(message.getContent());
        // Only the first match counts; with no match the tap does nothing.
        if (matcher.find()) {
            String url = matcher.group();
            Intent intent = new Intent(context, LinkUrlActivity.class);
            intent.putExtra("url", url.startsWith("http") ? url : "http://" + url);
            context.startActivity(intent);
        }
    }
}
