/*
 * A ListView with one non-selectable text header. The header shows loading or no-more text and is
 * hidden when a load completes.
 */
package com.cyvelix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The chat's message list. Its header tells how loading older messages goes.
 */
public class ChatListView extends ListView {

    private final TextView header;

    public ChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setVisibility(View.GONE);
        // The header is always in the list, so getCount() includes it. With an empty adapter,
        // getCount() - 1 is 0, which is the header itself.
        addHeaderView(header, null, false);
    }

    public void scrollToBottom() {
        // Jumps at once, unlike smoothScrollToBottom below, which animates.
        setSelection(getCount() - 1);
    }

    public void smoothScrollToBottom() {
        smoothScrollToPosition(getCount() - 1);
    }

    public void onLoadStart() {
        header.setText("正在加载...");
        header.setVisibility(View.VISIBLE);
    }

    public void onLoadNoMore() {
        header.setText("没有更多消息了");
        header.setVisibility(View.VISIBLE);
    }

    public void onLoadComplete() {
        // GONE hides the text but keeps the header row in the list.
        header.setVisibility(View.GONE);
    }
}
