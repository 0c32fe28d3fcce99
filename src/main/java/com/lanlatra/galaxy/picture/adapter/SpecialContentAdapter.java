/*
 * A list adapter for PictureDetail rows, with a holder stored in each row's tag so recycled views
 * skip findViewById. For each row with a path, the image height is worked out from the screen
 * width times the item's height-to-width ratio. The image is then loaded with FOCUS_CROP.
 */
package com.lanlatra.galaxy.picture.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.lanlatra.galaxy.picture.bean.PictureDetail;
import com.lanlatra.lib.log.LogUtil;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Rows show a PictureDetail's likeDesc as text and its image stretched to the full screen width.
 */
public class SpecialContentAdapter extends BaseListAdapter {

    /**
     * May be null. getCount then returns 0, but getItem has no such check.
     */
    private List<PictureDetail> items;

    public SpecialContentAdapter (List<PictureDetail> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SpecialContentHolder holder = null;
        if (view == null) {
            // Inflated with the application context and no parent, so layout params come from the
            // code below.
            view = LayoutInflater.from(GalaxyAppliaction.getInstance()).inflate(R.layout.activity_pic_special_content_item_layout, null);
            holder = new SpecialContentHolder();
            holder.description = (TextView) view.findViewById(R.id.tv_act_pic_special_detail_content_des);
            holder.image = (SimpleDraweeView) view.findViewById(R.id.iv_act_pic_special_detail_contents);

            view.setTag(holder);
        } else {
            holder = (SpecialContentHolder) view.getTag();
        }

        PictureDetail item = items.get(i);
        // likeDesc is used as the description text. Empty hides the TextView. Otherwise it is made
        // visible again, since a recycled row may have been hidden.
        if (TextUtils.isEmpty(item.likeDesc)) {
            holder.description.setVisibility(View.GONE);
        } else {
            if (holder.description.getVisibility() == View.GONE) {
                holder.description.setVisibility(View.VISIBLE);
            }

            holder.description.setText(item.likeDesc);
        }

        String path = item.path;
        // The tag is set even when path is empty.
        holder.image.setTag(path);
        if (!TextUtils.isEmpty(path)) {
            holder.image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
            int width = GalaxyAppliaction.getInstance().getScreenWidth();
            // For example, a 1000×500 item on a 1080-wide screen gives scale 0.5 and height 540. A
            // width of 0 makes the scale infinite or NaN, which is why the params are applied only
            // when width > 0.
            float scale = item.height * 1.0f / item.width;
            int height = (int) (scale * width);
            LogUtil.error("yi", "bean.width " + item.width + ", bean.height " + item.height + ", width " + width + ", height " + height);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);

            if (item.width > 0) {
                holder.image.setLayoutParams(params);
            }
            if (item.height > 0) {
            }

            // Loads item.path, which equals the checked path above.
            holder.image.setImageURI(Uri.parse(item.path));
        }
        return view;
    }

    class SpecialContentHolder{
        /**
         * Both fields are filled once when the row is inflated and then reused through the tag.
         */
        SimpleDraweeView image;
        TextView description;
    }
}
