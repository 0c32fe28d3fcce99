package com.lanlatra.umwidget.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.umwidget.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows a grid of image path strings, in which the item add_image_path_sample stands for an
 * add-image cell drawn with a fixed drawable and without a delete button or label. Every other
 * cell gets a delete button that reports its position to the OnImageDeleteListener. It also gets a
 * cover label, shown only while imageTags holds no non-empty tag for that path. Binding records in
 * positions the last position at which each path was shown, so the map covers only rows that have
 * been displayed.
 */
public class LocalImageAdapter extends BaseListAdapter {
    /**
     * Maps a path to its tag; a missing or empty tag keeps the cover label visible.
     */
    private Map<String, String> imageTags = new HashMap<>();

    /**
     * Entries are added on each bind and never removed by this class.
     */
    private Map<String, Integer> positions = new HashMap<>();

    private OnImageDeleteListener listener;

    @Override
    protected void bindViewHolder(int position, ViewFactory holder, View convertView) {
        bindImage(position, (ImageHolder) holder, convertView);
    }

    @Override
    protected ViewFactory createViewHolder() {
        return newHolder();
    }

    public LocalImageAdapter(Context context) {
        super(context);
    }

  
    /**
     * 创建定制的图片视图容器类
     */
    protected ImageHolder newHolder(){
        return new ImageHolder();
    }

    protected void bindImage(final int position, ImageHolder holder, View convertView) {
        // Items are raw Strings; a null item fails at the equals check below.
        String path = (String) getItem(position);
        // Stores the path on the image view under its own id as key, so it can be read back from
        // the view later.
        holder.image.setTag( R.id.comm_image_selected, path);

        if (!path.equals("add_image_path_sample")) {
            showImage(holder, position, path);
        } else {
            Drawable drawable = context.getResources().getDrawable(R.drawable.lib_style_comm_add_image);
            showPlaceholder(holder, drawable);
        }
    }
    private void showImage(ImageHolder holder, final int position, String path) {
        // If the same path sits at positions 2 and 5, whichever row binds last decides the stored
        // value.
        positions.put(path, position);
        LogUtil.error("yi","displayImage path " + path   + ", position " + position);

        // Restores the button that the placeholder hid, in case this cell was recycled from it.
        holder.deleteButton.setVisibility(View.VISIBLE);
        holder.image.setImageUrl(path);
        // Worked example: with imageTags {"a.jpg": ""} the label shows for a.jpg, with {"a.jpg":
        // "x"} it is hidden, and any path absent from the map shows the label.
        if (TextUtils.isEmpty(imageTags.get(path))) {
            holder.coverLabel.setVisibility(View.VISIBLE);
        } else {
            holder.coverLabel.setVisibility(View.GONE);
        }
        // The position is fixed at bind time, while the listener is read at click time, so a
        // listener set later still gets the clicks.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onDelete(position);
                }
            }
        });
    }

    private void showPlaceholder(ImageHolder holder, Drawable drawabale) {
        holder.image.setImageDrawable(drawabale);
        holder.deleteButton.setVisibility(View.GONE);
        holder.coverLabel.setVisibility(View.GONE);
    }


    /**
     * Returns the live map; changes made through it appear only after the next rebind.
     */
    public Map<String, String> getImageTags() {
        return imageTags;
    }

    public void setImageTags(Map<String, String> imageTags) {
        // Replacing the map does not refresh rows that are already bound.
        this.imageTags = imageTags;
    }

    public Map<String, Integer> getPositions() {
        return positions;
    }

    public void setListener(OnImageDeleteListener listener) {
        this.listener = listener;
    }

    public interface OnImageDeleteListener {
        public void onDelete(int position);
    }
}
