package com.zaldarix.adapter.listener;

import android.content.Context;
import android.view.View;

import com.zaldarix.model.ChatEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The "cancel queue" link of a queue row: asks the chat screen (ChatEvent 3000, with the row's
 * position) whether to leave the queue and leave a message.
 */
public class CancelQueueClickListener implements View.OnClickListener {

    private int position;

    public CancelQueueClickListener(Context context, int position) {
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        EventBus.getDefault().post(new ChatEvent(3000, position));
    }
}
