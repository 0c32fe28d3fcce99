/*
 * Full-screen photo pager. For each URL it creates a zoomable PhotoView, adds it to the container
 * and uses the view itself as the page key. A long press passes the page's URL to the registered
 * ImageLongClickListener, and a tap dismisses the attached popup window. setPopupWindow must be
 * called before any tap, and setLongClickListener before any long press, because both handlers use
 * their field without a null check.
 */
package com.lanlatra.galaxy.common.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoPagerAdapter extends PagerAdapter implements PhotoViewAttacher.OnPhotoTapListener{
    private Context context;
    private List<String> imageUrls;
    private ImageLongClickListener longClickListener;
    private PopupWindow popupWindow;
    
    public PhotoPagerAdapter(Context context, List<String> imageUrls){
        this.context = context;
        this.imageUrls = imageUrls;
    }
    
    public void setPopupWindow(PopupWindow popupWindow){
        this.popupWindow = popupWindow;
    }
    
    @Override  
    public int getCount() {  
        return imageUrls == null ? 0 :imageUrls.size();  
    }  
  
    @Override  
    public boolean isViewFromObject(View arg0, Object arg1) {  
    	// Besides the identity test, this hooks the tap listener onto every view the pager checks.
    	boolean flag = arg0 == (View)arg1;
    	((PhotoView) arg0).setOnPhotoTapListener(PhotoPagerAdapter.this);
        return flag;  
    }  
  
    @Override  
    public Object instantiateItem(ViewGroup container, int position) {  
        PhotoView imageView = new PhotoView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);  
        // Full width with wrap-content height, centred by FIT_CENTER with bounds adjusted to the
        // image.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);  
        imageView.setLayoutParams(layoutParams);

        final String imageUrl = imageUrls.get(position);
        // An empty URL leaves the page blank instead of parsing it.
        if (!TextUtils.isEmpty(imageUrl)) {
            imageView.setImageURI(Uri.parse(imageUrl));
        }

        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longClickListener.onImageLongClick(imageUrl);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        imageView.setOnPhotoTapListener(this);
        container.addView(imageView);
        return imageView;
    }  
  
    @Override  
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key returned by instantiateItem is the view, so removing it undoes the add.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the pager rebuild all pages on notifyDataSetChanged;
        // this is how a list set through setImageUrls gets displayed.
        return POSITION_NONE;
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        // The dismiss happens only when the popup is showing.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void setLongClickListener(ImageLongClickListener listener) {
        this.longClickListener = listener;
    }

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }
}
