/*
 * Builds a white vertical list of two text rows in a focusable PopupWindow. Each row closes the
 * popup and reports its type, 1 or 2, to the listener given at construction. show() opens it below
 * the anchor view.
 */
package com.cyvelix.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The chat's ticket menu under its button: 1 leave a new ticket, 2 see my tickets.
 */
public class TicketPopup {

    private final PopupWindow popup;
    private final View anchor;

    public TicketPopup(Activity activity, View anchorView, final OnTicketItemClickListener listener) {
        this.anchor = anchorView;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // Wrap-content size; the true flag makes the popup focusable, so it takes touch and key
        // input while open.
        popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Lets a touch outside the popup close it.
        popup.setOutsideTouchable(true);
        String[] items = {"提交工单", "查看工单"};
        // 12 dp as pixels; at density 2.0 that is 24 px.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.length; i++) {
            // The first row is type 1, the second type 2; a final copy is needed for the click
            // listener.
            final int type = i + 1;
            TextView item = new TextView(activity);
            item.setPadding(padding, padding, padding, padding);
            item.setTextColor(Color.BLACK);
            item.setText(items[i]);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes before calling back, so the listener can open another screen.
                    popup.dismiss();
                    listener.onTicketItemClick(type);
                }
            });
            layout.addView(item);
        }
    }

    public void show() {
        // Drops the popup beneath the anchor, aligned to its left edge.
        popup.showAsDropDown(anchor);
    }

    public interface OnTicketItemClickListener {
        void onTicketItemClick(int type);
    }
}
