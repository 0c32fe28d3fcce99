/*
 * Binds a user text message to its row view: an avatar, the message text and an optional time
 * header. The constructor finds the views by resource name and applies the configured text colour,
 * size and link colour once, when a style is set. Each bind loads the avatar drawable, renders the
 * text as a link, chooses time visibility by position and the gap from the previous message, and
 * attaches click and long-click listeners. Exceptions during binding are printed and swallowed.
 */
package com.zaldarix.adapter.holder;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.zaldarix.adapter.listener.TextMessageClickListener;
import com.zaldarix.adapter.listener.TextMessageLongClickListener;
import com.zaldarix.model.ChatMessage;
import com.cyvelix.config.MessageTextStyle;
import com.cyvelix.config.UserManager;
import com.cyvelix.holder.BaseHolder;
import com.cyvelix.utils.ErrorReporter;
import com.cyvelix.utils.ResourceHelper;
import com.cyvelix.view.CircleImageView;
import com.cyvelix.view.RichTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 文件描述：处理文本内容的消息真正的实现类
 */
public final class TextMessageHolder extends BaseHolder {

	public CircleImageView headImage;
	public TextView contentText;
	public TextView dateText;
	/**
	 * Read once, when the holder is created, so a style change only affects holders created after
	 * it.
	 */
	private MessageTextStyle textStyle = UserManager.getTextStyle();

	public TextMessageHolder(View rootView) {
		super(rootView.getContext());
		headImage = (CircleImageView) rootView
				.findViewById(ResourceHelper.getViewId("kf5_message_item_with_text_head_img"));
		contentText = (RichTextView) rootView
				.findViewById(ResourceHelper.getViewId("kf5_message_item_with_text"));
		dateText = (TextView) rootView.findViewById(ResourceHelper.getViewId("kf5_tvDate"));

		//设置样式
		if (textStyle != null) {
			contentText.setTextColor(textStyle.getTextColor());
			contentText.setTextSize(textStyle.getTextSize());
			contentText.setLinkTextColor(textStyle.getLinkTextColor());
		}

		rootView.setTag(this);
	}

	public void bind(ChatMessage message, int position, ChatMessage lastMessage) {
		try {
			ImageLoader.getInstance().displayImage("drawable://" + ResourceHelper.getDrawableId("kf5_end_user"),
					headImage);
			//以链接样式显示文字内容
			contentText.setText(Html.fromHtml("<a href=\"\">" + message.getContent() + "</a>"));

			//显示时间
			if (position == 0) {
				dateText.setText(ErrorReporter.formatTime(message.getCreatedTime() * 1000));
				dateText.setVisibility(View.VISIBLE);
			} else if (lastMessage != null
					&& message.getCreatedTime() - lastMessage.getCreatedTime() > 120) {
				dateText.setText(ErrorReporter.formatTime(message.getCreatedTime() * 1000));
				dateText.setVisibility(View.VISIBLE);
			} else {
				dateText.setVisibility(View.GONE);
			}

			// The listeners receive the bound message itself, so clicks act on the message
			// currently shown in this row.
			contentText.setOnClickListener(new TextMessageClickListener(context, message));
			contentText.setOnLongClickListener(new TextMessageLongClickListener(context, message));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
