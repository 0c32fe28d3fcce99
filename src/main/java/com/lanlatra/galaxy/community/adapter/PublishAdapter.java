/*
 * Binds the caller's list of Publish entries to rows showing a picture, a mark and a caption,
 * reusing rows through a ViewHolder in the view's tag. The list is stored by reference and must be
 * non-null, because getCount reads its size directly.
 */
package com.lanlatra.galaxy.community.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.lanlatra.galaxy.community.bean.Publish;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The pictures of a post being written, each with its caption. The list is the screen's own, so
 * the screen only notifies after changing it. A picture whose selected or checked flag is on shows
 * its mark.
 */
public class PublishAdapter extends BaseListAdapter {

    private final Context context;
    private final List<Publish> items;

    public PublishAdapter(Context context, List<Publish> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // Throws if the constructor was given null, since the list is read without a check.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.comm_publish_item, null);
            holder = new ViewHolder();
            holder.picture = (ImageView) convertView.findViewById(R.id.comm_publish_picture);
            holder.mark = (ImageView) convertView.findViewById(R.id.comm_publish_mark);
            holder.caption = (TextView) convertView.findViewById(R.id.comm_publish_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Publish publish = items.get(position);
        // An entry without an image, or with an image but no uri, loads nothing into the picture
        // view.
        if (publish.image != null && publish.image.uri != null) {
            ImageLoader.getInstance().displayImage(publish.image.uri.toString(), holder.picture);
        }
        // Shown when either flag equals 1; for example, selected 0 with checked 1 shows it, and
        // both 0 hides it.
        holder.mark.setVisibility(publish.selected == 1 || publish.checked == 1 ? View.VISIBLE : View.GONE);
        // Hidden for null or empty text; setText still runs, so a recycled row's old caption is
        // replaced.
        holder.caption.setVisibility(TextUtils.isEmpty(publish.text) ? View.GONE : View.VISIBLE);
        holder.caption.setText(publish.text);
        return convertView;
    }

    private static class ViewHolder {
        ImageView picture;
        ImageView mark;
        TextView caption;
    }
}
