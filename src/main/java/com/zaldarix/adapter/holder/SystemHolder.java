/*
 * Binds a system-notice chat message to its row view and decides whether a time header is shown
 * above it. Created times are in seconds and are multiplied by 1000 before formatting. The first
 * row always shows a time. Later rows show one only when more than 120 seconds have passed since
 * the previous message. Any exception while binding is printed and swallowed.
 */
package com.zaldarix.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.zaldarix.model.ChatMessage;
import com.cyvelix.holder.BaseHolder;
import com.cyvelix.utils.ErrorReporter;
import com.cyvelix.utils.ResourceHelper;

/**
 * 文件描述：处理系统提示信息的消息的真正的实现类
 */
public final class SystemHolder extends BaseHolder {
	private TextView systemText;
	private TextView dateText;

	public SystemHolder(View rootView) {
		super(rootView.getContext());
		systemText = (TextView) rootView.findViewById(ResourceHelper.getViewId("kf5_message_item_system"));
		dateText = (TextView) rootView.findViewById(ResourceHelper.getViewId("kf5_tvDate"));
		rootView.setTag(this);
	}

	public void bind(ChatMessage message, int position, ChatMessage lastMessage) {
		try {
			systemText.setText(message.getContent());
			// A created time below 1 (for example 0) falls back to the current clock.
			if (position == 0) {
				//时间无效时显示当前时间
				if (message.getCreatedTime() < 1) {
					dateText.setText(ErrorReporter.formatTime(System.currentTimeMillis()));
				} else {
					dateText.setText(ErrorReporter.formatTime(message.getCreatedTime() * 1000));
				}
				dateText.setVisibility(View.VISIBLE);
			} else if (lastMessage != null && message.getCreatedTime() - lastMessage.getCreatedTime() > 120) {

				//比较两个消息间的间隔
				dateText.setText(ErrorReporter.formatTime(message.getCreatedTime() * 1000));
				dateText.setVisibility(View.VISIBLE);
			} else {
				// Hiding the date explicitly matters because a reused view may still show a date
				// from an earlier bind.
				dateText.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
