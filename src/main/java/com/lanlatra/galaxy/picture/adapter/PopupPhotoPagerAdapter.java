/*
 * Shows PictureDetail images as zoomable pages inside a PopupWindow. Each page takes its aspect
 * ratio from the item's width and height and loads its path. A long press passes the path to the
 * listener. The adapter itself is every page's tap listener, and a tap dismisses the popup. Call
 * setPopupWindow and setListener before the pages can be tapped or long-pressed, since both are
 * used without null checks.
 */
package com.lanlatra.galaxy.picture.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lanlatra.galaxy.common.callback.StringCallback;
import com.lanlatra.galaxy.picture.bean.PictureDetail;
import com.lanlatra.lib.log.LogUtil;

import java.util.ArrayList;

import uk.co.senab.photoview.zoomview.ZoomableDraweeView;

public class PopupPhotoPagerAdapter extends PagerAdapter implements ZoomableDraweeView.OnPhotoTapListener {

    private Context context;
    private final ArrayList<PictureDetail> pictures;
    private PopupWindow popupWindow;
    private StringCallback listener;

    public PopupPhotoPagerAdapter(Context context, ArrayList<PictureDetail> pictures) {
        this.context = context;
        this.pictures = pictures;
    }

    public void setPopupWindow(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    @Override
    public int getCount() {
        return pictures == null ? 0 : pictures.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == (View) o;
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        PictureDetail item = pictures.get(position);
        ZoomableDraweeView photoView = new ZoomableDraweeView(context) ;
        LogUtil.error("yi", "instantiateItem height " + item.height + ", item.width " + item.width);
        // A height of 0 or less skips the ratio, which avoids dividing by zero. For example, width
        // 800 and height 600 give 800 / 600 = 1.333.
        if (item.height > 0) {
            LogUtil.error("yi", "instantiateItem scale " + item.width * 1f / item.height);
            photoView.setAspectRatio(item.width * 1f / item.height);
        }

        final String path = item.path;
        if (!TextUtils.isEmpty(path)) {
            photoView.setImageURI(Uri.parse(path));
        }

        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                listener.onResult(path);

                return false;
            }
        });

        // All pages share this adapter as their tap listener, so a tap on any page runs onPhotoTap
        // below.
        photoView.setOnPhotoTapListener(this);

        view.addView(photoView);

        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void onPhotoTap(View view, float v, float v1) {
        // Dismisses the popup only if it is still showing, so a repeated tap does nothing.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void setListener(StringCallback listener) {
        this.listener = listener;
    }
}
