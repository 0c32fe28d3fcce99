/*
 * Binds each emoji cell into one recycled TextView, which shows either an icon drawable or the
 * emoji text.
 */
package com.zaldarix.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvelix.adapter.BaseItemAdapter;
import com.cyvelix.utils.ResourceHelper;
import com.zaldarix.emojicon.emoji.Emojicon;

import java.util.List;

/**
 * The cells of an emoji page: the emoji's text, or its drawable for a cell like delete.
 */
public class EmojiAdapter extends BaseItemAdapter<Emojicon> {

    public EmojiAdapter(Activity activity, List<Emojicon> emojicons) {
        super(activity, emojicons);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(ResourceHelper.getLayoutId("kf5_emoji_item"), parent, false);
        }
        TextView cell = (TextView) convertView.findViewById(ResourceHelper.getViewId("kf5_emoji_text"));
        Emojicon emojicon = getItem(position);
        // Icon 0 means a plain emoji. Each branch resets what the other sets, so a recycled cell
        // never shows an old icon under new text or stale text over an icon.
        if (emojicon.getIcon() != 0) {
            cell.setText("");
            cell.setBackgroundResource(emojicon.getIcon());
        } else {
            cell.setText(emojicon.getEmoji());
            cell.setBackgroundResource(0);
        }
        return convertView;
    }
}
