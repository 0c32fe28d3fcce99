/*
 * Declares a list adapter on AbstractViewTypeAdapter that reports no rows: getCount is 0, getItem
 * is null, getView hands back the convertView it receives, and onBindView does nothing. Its
 * view-type answers are fixed values that do not depend on any data.
 */
package com.lanlatra.galaxy.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlatra.galaxy.common.adapter.AbstractViewTypeAdapter;

import java.util.Random;

public class HomeMixedAdapter extends AbstractViewTypeAdapter {

    private Context context;

    private static final int TYPE_TEXT = 0;
    private static final int TYPE_FEED = 1;

    private static String TAG = "HomeFeedInfoAdapter";

    private Random random = new Random(100);

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }
    /**
     * Five types are declared, while getItemViewType returns only 1 and getViewType returns only 0
     * or 1.
     */
    @Override
    public int getViewTypeCount() {
        return 5;
    }
    @Override
    public int getViewType(int position) {
        return position < 0 ? TYPE_TEXT : TYPE_FEED;
    }

    @Override
    public void onBindView(View convertView, int position, int viewType) {
    }
    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * Builds a full-width, content-height white row with black 20sp text centred vertically. It is
     * padded 10 pixels on the left, keeps the view's existing bottom padding and sets top and
     * right padding to zero.
     */
    private View createHeaderView() {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setBackgroundColor(Color.WHITE);
        textView.setTextSize(20.0f);
        textView.setTextColor(Color.BLACK);
        textView.setPadding(10, 0, 0, textView.getPaddingBottom());
        return textView;

    }

    private static class ListViewHolder {
        RelativeLayout topBar;
        RelativeLayout bottomBar;
        ImageView avatar;
        ImageView badge;
        TextView date;
        TextView title;
        TextView subtitle;
        TextView price;
        TextView tag;
        ImageView cover;
        TextView source;
        TextView author;
        TextView seen;
        TextView like;
        TextView comment;
        LinearLayout container;
    }
}
