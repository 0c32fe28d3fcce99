/*
 * Builds a bottom dialog in code. builder() creates the dialog, the item container and the cancel
 * row. Every other method uses the dialog or the container, so each needs builder() to have run
 * first, or it throws a NullPointerException. Rows added later go into the container, which sits
 * above the cancel row. Each row closes the dialog before calling its listener with the row's
 * number.
 */
package com.cyvelix.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A list of choices sliding up from the bottom, with a cancel row under them. Set it up with
 * builder(), add the rows, then show().
 */
public class ActionSheet {

    private final Activity activity;
    /**
     * Null until builder() runs.
     */
    private Dialog dialog;
    private LinearLayout itemsLayout;
    /**
     * Not reset by builder(), so rebuilding the same instance keeps counting from the last number.
     */
    private int itemCount;

    public ActionSheet(Activity activity) {
        this.activity = activity;
    }

    public ActionSheet builder() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        itemsLayout = new LinearLayout(activity);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        // Added before the cancel row, so rows appended later still appear above Cancel.
        root.addView(itemsLayout);
        TextView cancel = row("取消", Color.BLACK);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        root.addView(cancel);
        dialog = new Dialog(activity);
        dialog.setContentView(root);
        // Bottom gravity plus full width and wrap height make the dialog sit along the screen's
        // lower edge.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public ActionSheet setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public ActionSheet setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * Adds a row; its listener gets the row's number, counted from 1.
     */
    public ActionSheet addSheetItem(String text, SheetColor color, final OnItemClickListener listener) {
        // Pre-increment makes the first row 1, the second 2, and so on; the value is captured for
        // the click.
        final int which = ++itemCount;
        // SheetColor holds a hex string, for example "#037BFF", which parseColor turns into an
        // ARGB int.
        TextView item = row(text, Color.parseColor(color.getColor()));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the listener can open another dialog without this one
                // still showing.
                dialog.dismiss();
                listener.onClick(which);
            }
        });
        itemsLayout.addView(item);
        return this;
    }

    private TextView row(String text, int color) {
        TextView row = new TextView(activity);
        // 14 dp in pixels: at density 3.0 that is 42 px on each side.
        int padding = (int) (14 * activity.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setGravity(Gravity.CENTER);
        // A plain float size is in sp, so it follows the user's font scale.
        row.setTextSize(18);
        row.setTextColor(color);
        row.setText(text);
        return row;
    }

    public void show() {
        dialog.show();
    }

    public enum SheetColor {
        Blue("#037BFF");

        private final String color;

        SheetColor(String color) {
            this.color = color;
        }

        public String getColor() {
            return color;
        }
    }

    public interface OnItemClickListener {
        void onClick(int which);
    }
}
