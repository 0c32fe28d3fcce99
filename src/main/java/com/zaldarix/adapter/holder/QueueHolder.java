/*
 * Binds a queue-status chat message to its row view: the constructor finds the content and cancel
 * text views by resource name and stores the holder on the row. Each bind then sets the message
 * text and attaches a cancel listener built from the context and the row position.
 */
package com.zaldarix.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.zaldarix.adapter.listener.CancelQueueClickListener;
import com.zaldarix.model.ChatMessage;
import com.cyvelix.holder.BaseHolder;
import com.cyvelix.utils.ResourceHelper;

/**
 * 文件描述：处理排队信息的消息的真正实现类
 */
public final class QueueHolder extends BaseHolder {

	private TextView queueContentText;
	private TextView cancelQueueText;

	public QueueHolder(View rootView) {
		super(rootView.getContext());
		queueContentText = (TextView) rootView
				.findViewById(ResourceHelper.getViewId("kf5_message_item_queue_content"));
		cancelQueueText = (TextView) rootView
				.findViewById(ResourceHelper.getViewId("kf5_message_item_cancel_queue"));
		// Storing the holder as the view's tag lets the same holder be fetched back from this root
		// view later.
		rootView.setTag(this);
	}

	public void bind(ChatMessage message, int position) {
		queueContentText.setText(message.getContent());
		// A new listener is created on every bind, so the cancel action always carries the row's
		// current position.
		cancelQueueText.setOnClickListener(new CancelQueueClickListener(context, position));
	}

}
