/*
 * Fills grid cells from a list of path strings and picks a local-file load or a remote load for
 * each one. Each bind tags the image view with its position, so the click handler can open a
 * confirm dialog for that index. Confirming posts an EventBus ParamsResult that carries the path,
 * then removes the entry from the list and refreshes the grid.
 */
package com.lanlatra.galaxy.discuz.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.lanlatra.lib.api.event.ParamsResult;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Grid of images picked for a post, where tapping an image offers to remove it. The list given to
 * setItems is used directly, and deletion changes it.
 */
public class ImageAdapter extends BaseListAdapter
{

    /**
     * Starts as an empty list so counts work before setItems. setItems may replace it with null,
     * which getCount treats as empty.
     */
    private List<String> images = new ArrayList<String>();
    private Activity activity;


    public ImageAdapter(Activity activity)
    {
        this.activity = activity;

    }

    public void setItems(List<String> images)
    {
        this.images = images;
    }

    public List<String> getItems()
    {
        return images;
    }

    @Override
    public int getCount()
    {
        return images != null ? images.size() : 0;
    }

    public String getImagePath(int position)
    {
        return images != null ? images.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public Object getItem(int position)
    {
        return getImagePath(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ImageViewHolder holder = null;
        if (convertView == null)
        {
            holder = new ImageViewHolder();
            convertView = View.inflate(activity, R.layout.post_feed_image_item, null);
            // Both fields hold the same view with the feed_img ID: once as a Drawee view for
            // loading, and once as a plain ImageView for the tag and click listener.
            holder.draweeImage = (SimpleDraweeView)convertView.findViewById(R.id.feed_img);
            holder.imageView = (ImageView)convertView.findViewById(R.id.feed_img);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ImageViewHolder)convertView.getTag();
        }

        String path = getImagePath(position);
        if (!TextUtils.isEmpty(path))
        {
            if (path.startsWith("/"))
            {
                DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                int imageSize = dm.widthPixels - dpToPx(activity, 15) * 2;
                Uri uri = Uri.parse("file://" + path);
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                        .setResizeOptions(new ResizeOptions(imageSize, imageSize)).build();
                DraweeController draweeController = Fresco.newDraweeControllerBuilder().setImageRequest(request).build();
                holder.draweeImage.setController(draweeController);
            }
            else
            {
                // Any other non-empty path is handed to Fresco as a URI string, without resizing.
                holder.draweeImage.setImageURI(Uri.parse(path));
            }

            // The click reads the position from the tag rather than from the bound value, so it
            // reflects the latest bind of this view.
            holder.imageView.setTag(position);
            holder.imageView.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v)
                    {
                        int pos = (Integer)v.getTag();
                        showDeleteDialog(pos);
                    }
                });
        }
        else
        {
            // Clearing the tag and the listener keeps an empty cell from opening a delete dialog
            // for a position it held before it was recycled.
            holder.draweeImage.setImageURI((Uri)null);
            holder.imageView.setTag(null);
            holder.imageView.setOnClickListener(null);
        }

        return convertView;
    }

    /**
     * The index is the list position at the time of the tap; the dialog's negative button only
     * dismisses it.
     */
    protected void showDeleteDialog(final int index)
    {

        String msgString = activity.getResources().getString(R.string.umeng_comm_delete_photo);
        String alertPos = activity.getResources().getString(R.string.umeng_comm_text_confirm);
        String alertNeg = activity.getResources().getString(R.string.umeng_comm_text_cancel);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(msgString).setPositiveButton(alertPos,
                                                        new DialogInterface.OnClickListener()
                                                        {

                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which)
                                                            {
                                                                //图片编辑回调
                                                                ParamsResult imgResult = new ParamsResult();
                                                                // The event is posted before removal because the
                                                                // path is read from the list at this index. Removing
                                                                // first would send the next image's path, or go past
                                                                // the end when the last image was removed.
                                                                imgResult.code = 2021;
                                                                HashMap<String, String> params = new HashMap<String, String>();
                                                                params.put("image_path", getItems().get(index));
                                                                imgResult.params = params;
                                                                EventBus.getDefault().post(imgResult);

                                                                // notifyDataSetChanged makes getView re-tag every
                                                                // cell, so the positions of later images shift down
                                                                // by one.
                                                                getItems().remove(index);
                                                                notifyDataSetChanged();
                                                            }
                                                        }).setNegativeButton(alertNeg, null);
        builder.create().show();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 15dp at density 1.5 gives 22.5
     * + 0.5 = 23px.
     */
    private static int dpToPx(Context context, float value)
    {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int)(value * scale + 0.5f);
    }

    private class ImageViewHolder
    {
        public SimpleDraweeView draweeImage;
        public ImageView imageView;
    }
}
