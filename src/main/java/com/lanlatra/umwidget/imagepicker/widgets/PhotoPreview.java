/*
 * Shows one page of the full-size photo preview: the constructor inflates a SimpleDraweeView and
 * records the screen width, and bind loads the ImageItem's file through Fresco at a reduced size.
 * computeTargetSize reads only the image bounds and divides them by a whole-number factor derived
 * from the screen width, and that size becomes the Fresco resize option. Taps on the photo go to
 * the listener stored by the overridden setOnClickListener rather than to the layout itself.
 */
package com.lanlatra.umwidget.imagepicker.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.umwidget.ResourceIds;
import com.lanlatra.umwidget.imagepicker.model.ImageItem;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * 作用：大图预览时ViewPager显示的内容
 */

public class PhotoPreview extends LinearLayout implements View.OnClickListener {
	private View.OnClickListener clickListener;
	
	private SimpleDraweeView photoView;
	private int screenWidth;
	
	public PhotoPreview(Context context) {
		super(context);
		
		LayoutInflater.from(context).inflate(
						ResourceIds.LayoutRes.app_comm_imagepicker_view_photopreview, this, true);

		photoView = (SimpleDraweeView) findViewById(ResourceIds.IdRes.comm_iv_content_vpp);
		photoView.setOnClickListener(this);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Read once here and used by computeTargetSize for every later bind.
		screenWidth = dm.widthPixels;
	}
	
	/**
	 * attrs and defStyleAttr are ignored; all three constructors build the same view.
	 */
	public PhotoPreview(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context);
	}

	public PhotoPreview(Context context, AttributeSet attrs) {
		this(context);
	}
	
	/**
	 * 将数据绑定到视图上。
	 */
	public void bind(ImageItem photoItem) {
		loadImage(photoItem.getPath());
	}
	
	private void loadImage(String imgPath) {
		int[] size = computeTargetSize(imgPath);

		// 设置大图预览时的最大尺寸，减少大图带来的内存压力。
		ResizeOptions resizeOptions= size[0] > 0 && size[1] > 0 ? new ResizeOptions(size[0], size[1]) : null;

    ImageRequest imageRequest = ImageRequestBuilder
							.newBuilderWithSource(Uri.parse("file://" + imgPath))
							.setResizeOptions(resizeOptions)
							.build();

		// 自定义图片加载监听器，用于监听图片加载的不同阶段。
		ControllerListener controllerListener = new ControllerListener() {
      @Override
      public void onSubmit(String id, Object callerContext) {
      }

      @Override
      public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
      }

      @Override
      public void onIntermediateImageSet(String id, Object imageInfo) {
      }

      @Override
      public void onIntermediateImageFailed(String id, Throwable throwable) {}

      @Override
      public void onFailure(String id, Throwable throwable) {
				// Failures are only logged here; no retry is made.
				LogUtil.error("yi", "loadImage >> onFailure" + " >> id : " + id + " ; throwable : " + throwable);
			}

      @Override
      public void onRelease(String id) {
      }
    };

    DraweeController controller = Fresco.newDraweeControllerBuilder()
						.setControllerListener(controllerListener)
						.setImageRequest(imageRequest)
						.build();
    photoView.setController(controller);
	}
	
	@Override
	public void setOnClickListener(View.OnClickListener onClickListener) {
		// Does not call super, so clicks on the layout itself are not handled; only taps on the
		// photo reach this listener, through onClick.
		this.clickListener = onClickListener;
	}
	
	@Override
	public void onClick(View view) {
		if(view.getId() == ResourceIds.IdRes.comm_iv_content_vpp && clickListener != null) {
			clickListener.onClick(photoView);
		}
	}
	
	/**
	 * 计算大图预览时的尺寸
	 * @return 包含宽高的数组，[0] 为宽，[1] 为高。
	 */
	private int[] computeTargetSize(String imgPath) {
		// 这里，通过不解码位图的方式来快速获取大图尺寸。
		BitmapFactory.Options options = new BitmapFactory.Options();
   	// With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without allocating
   	// pixels.
   	options.inJustDecodeBounds = true;
    
    Bitmap bitmap = BitmapFactory.decodeFile(imgPath, options);
    if(bitmap == null) {
			LogUtil.error("yi", "bitmap为空");
		}

    // If the file cannot be decoded BitmapFactory leaves these at -1, which yields a -1 target
    // size and no resizing in loadImage.
    float srcWidth = options.outWidth;
    float srcHeight = options.outHeight;
    
    // 比较图片的宽高，取较大的一个计算缩放比例。
    float det = srcWidth > srcHeight ? srcWidth : srcHeight;
    float scalFactor = det / screenWidth;
    // Truncation gives a whole-number divisor: a 4000x3000 photo on a 1080 px screen gives det
    // 4000, factor 3.70, inSampleSize 3 and a target of 1333x1000. Images no wider than the screen
    // give a factor below 1, clamped to 1, so they keep their size.
    int inSampleSize = (int) scalFactor;
    
    if(inSampleSize <= 0) {
    	inSampleSize = 1;
    }
    
    int[] result = new int[2];
    result[0] = (int) (srcWidth / inSampleSize);
    result[1] = (int) (srcHeight / inSampleSize);
		return result;
	}
}
