/*
 * Picks one of five row kinds for each message and binds it. System and queue rows are handed only
 * to their holders. Text and file rows also show the sending or failed state of a sent message.
 * Text rows go through TextMessageHolder, while file rows are looked up and wired here directly.
 * Every tap posts a ChatEvent carrying the row's position, so the screen must resolve that
 * position against the same list.
 */
package com.zaldarix.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvelix.adapter.BaseItemAdapter;
import com.cyvelix.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldarix.adapter.holder.QueueHolder;
import com.zaldarix.adapter.holder.SystemHolder;
import com.zaldarix.adapter.holder.TextMessageHolder;
import com.zaldarix.adapter.listener.VoicePlayListener;
import com.zaldarix.model.ChatEvent;
import com.zaldarix.model.ChatMessage;
import com.zaldarix.model.MessageType;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * The chat's rows: system notes, queue notes, text on the left (incoming) or right (sent), and
 * pictures and voice notes. A sent message shows a spinner while on its way and a mark when it
 * failed; tapping the mark asks the chat screen to resend it (ChatEvent 600 text, 2000 picture,
 * 2300 voice, with the row's position). Tapping a picture opens it (1300), a long press offers
 * to save it (1800).
 */
public class ChatAdapter extends BaseItemAdapter<ChatMessage> {

    /**
     * These are the view type indices and must stay within 0..4, since getViewTypeCount returns 5.
     * Sent and received text are separate kinds, so a recycled row keeps its left or right layout.
     */
    private static final int TYPE_SYSTEM = 0;
    private static final int TYPE_QUEUE = 1;
    private static final int TYPE_TEXT_SENT = 2;
    private static final int TYPE_TEXT_RECEIVED = 3;
    private static final int TYPE_FILE = 4;

    public ChatAdapter(Activity activity, List<ChatMessage> messages) {
        super(activity, messages);
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // TEXT, AI_MESSAGE and any other kind fall to default and are split by direction; pictures
        // and voice share one row kind in either direction.
        ChatMessage message = getItem(position);
        switch (message.getMessageType()) {
            case SYSTEM:
                return TYPE_SYSTEM;
            case QUEUE_WAITING:
                return TYPE_QUEUE;
            case IMAGE:
            case VOICE:
                return TYPE_FILE;
            default:
                return message.isIncoming() ? TYPE_TEXT_RECEIVED : TYPE_TEXT_SENT;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessage message = getItem(position);
        // The previous message, or null for the first row, is passed to the system and text
        // holders along with the current one.
        ChatMessage lastMessage = position > 0 ? getItem(position - 1) : null;
        switch (getItemViewType(position)) {
            case TYPE_SYSTEM:
                // A new row gets its holder here, and later binds read it back from the row's tag,
                // so every recycled row of this kind must carry one.
                if (convertView == null) {
                    convertView = inflate("kf5_message_item_system", parent);
                    new SystemHolder(convertView);
                }
                ((SystemHolder) convertView.getTag()).bind(message, position, lastMessage);
                // System and queue rows return before bindStatus, so their layouts need no sending
                // or failed views.
                return convertView;
            case TYPE_QUEUE:
                if (convertView == null) {
                    convertView = inflate("kf5_message_item_queue", parent);
                    new QueueHolder(convertView);
                }
                ((QueueHolder) convertView.getTag()).bind(message, position);
                return convertView;
            case TYPE_FILE:
                if (convertView == null) {
                    // File rows keep no holder; bindFile looks up their views on every bind.
                    convertView = inflate("kf5_message_item_file", parent);
                }
                bindFile(convertView, message, position);
                break;
            default:
                if (convertView == null) {
                    // Direction is fixed at inflation, and a recycled row only comes back for the
                    // same view type, which already encodes direction.
                    convertView = inflate(message.isIncoming() ? "kf5_message_item_text_left"
                            : "kf5_message_item_text_right", parent);
                    new TextMessageHolder(convertView);
                }
                ((TextMessageHolder) convertView.getTag()).bind(message, position, lastMessage);
                break;
        }
        // Only text and file rows reach this point, so their layouts must contain the sending and
        // failed views.
        bindStatus(convertView, message, position);
        return convertView;
    }

    private View inflate(String layout, ViewGroup parent) {
        return inflater.inflate(ResourceHelper.getLayoutId(layout), parent, false);
    }

    private void bindFile(View row, ChatMessage message, final int position) {
        ((LinearLayout) row).setGravity(message.isIncoming() ? Gravity.START : Gravity.END);
        ImageView image = (ImageView) row.findViewById(ResourceHelper.getViewId("kf5_message_item_image"));
        TextView voice = (TextView) row.findViewById(ResourceHelper.getViewId("kf5_message_item_voice"));
        final String url = message.getAttachment().getUrl();
        if (message.getMessageType() == MessageType.IMAGE) {
            image.setVisibility(View.VISIBLE);
            voice.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(url.startsWith("http") ? url : "file://" + url, image);
            // Listeners are set anew on every bind because the row may have been recycled from
            // another position.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new ChatEvent(1300, position));
                }
            });
            image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    EventBus.getDefault().post(new ChatEvent(1800, position));
                    // Returning true consumes the long press, so the 1300 click does not also
                    // fire.
                    return true;
                }
            });
        } else {
            image.setVisibility(View.GONE);
            voice.setVisibility(View.VISIBLE);
            voice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shared player stops any voice message that is already playing.
                    VoicePlayListener.getInstance().play(url);
                }
            });
        }
    }

    private void bindStatus(View row, final ChatMessage message, final int position) {
        View sending = row.findViewById(ResourceHelper.getViewId("kf5_message_item_sending"));
        View failed = row.findViewById(ResourceHelper.getViewId("kf5_message_item_failed"));
        boolean sent = !message.isIncoming();
        // Incoming rows never show either mark. For sent rows, status 1 shows the spinner, -1
        // shows the failed mark, and 0 shows neither.
        sending.setVisibility(sent && message.getStatus() == 1 ? View.VISIBLE : View.GONE);
        failed.setVisibility(sent && message.getStatus() == -1 ? View.VISIBLE : View.GONE);
        // The listener is set even when the mark is hidden, but it can only be tapped while the
        // failed mark is visible.
        failed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int type;
                if (message.getMessageType() == MessageType.IMAGE) {
                    type = 2000;
                } else if (message.getMessageType() == MessageType.VOICE) {
                    type = 2300;
                } else {
                    type = 600;
                }
                EventBus.getDefault().post(new ChatEvent(type, position));
            }
        });
    }
}
