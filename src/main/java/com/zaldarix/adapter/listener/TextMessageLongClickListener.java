package com.zaldarix.adapter.listener;

import android.content.Context;

import com.cyvelix.listener.TextCopyListener;
import com.zaldarix.model.ChatMessage;

/**
 * A long press on a text message offers to copy its text.
 */
public class TextMessageLongClickListener extends TextCopyListener {

    public TextMessageLongClickListener(Context context, ChatMessage message) {
        super(context, message.getContent());
    }
}
