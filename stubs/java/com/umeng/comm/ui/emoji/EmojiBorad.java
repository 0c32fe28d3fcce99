// Stand-in for the Umeng community SDK's emoji board: a grid of emoji keys and a delete key
// (whose emoji is "delete"); a tapped key goes to the OnEmojiItemClickListener.
package com.umeng.comm.ui.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class EmojiBorad extends GridView {

    public interface OnEmojiItemClickListener {
        void onItemClick(EmojiBean emojiBean);
    }

    private static final String DELETE = "delete";
    private static final int[] EMOJI = {
            0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F606, 0x1F609, 0x1F60A, 0x1F60B,
            0x1F60E, 0x1F60D, 0x1F618, 0x1F61C, 0x1F61D, 0x1F622, 0x1F62D, 0x1F621, 0x1F44D, 0x1F44F,
            0x1F64F, 0x2764
    };

    private final List<EmojiBean> keys = new ArrayList<EmojiBean>();
    private OnEmojiItemClickListener listener;

    public EmojiBorad(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int codePoint : EMOJI) {
            keys.add(new EmojiBean(new String(Character.toChars(codePoint))));
        }
        keys.add(new EmojiBean(DELETE));
        setNumColumns(7);
        setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return keys.size();
            }

            @Override
            public Object getItem(int position) {
                return keys.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView key = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
                key.setGravity(Gravity.CENTER);
                key.setTextSize(24);
                String emoji = keys.get(position).getEmoji();
                key.setText(DELETE.equals(emoji) ? "\u232B" : emoji);
                return key;
            }
        });
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemClick(keys.get(position));
                }
            }
        });
    }

    public void setOnEmojiItemClickListener(OnEmojiItemClickListener listener) {
        this.listener = listener;
    }
}
