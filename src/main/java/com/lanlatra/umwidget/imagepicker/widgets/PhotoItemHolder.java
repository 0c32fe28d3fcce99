/*
 * Holds one photo cell of a grid without being a View itself: the constructor inflates the cell
 * into itemView, and callers add getItemView() to their list themselves. bind must come before
 * setChecked, since setChecked writes the selection back into the bound ImageItem. Tapping the
 * selection overlay toggles the CheckBox, whose change callback reports the holder, item and new
 * state to the HolderSelectionListener unless setCheckedSilently is running. Long presses report
 * the position given to setPositionListener.
 */
package com.lanlatra.umwidget.imagepicker.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.io.File;

import com.lanlatra.umwidget.ResourceIds;
import com.lanlatra.umwidget.imagepicker.model.ImageItem;
import com.lanlatra.umwidget.view.SquareImageView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * 作用：相册内照片列表中的一项
 */

public class PhotoItemHolder implements View.OnClickListener,
				View.OnLongClickListener, CheckBox.OnCheckedChangeListener {
	private SquareImageView imageView;
	private CheckBox checkBox;
	private View selectedView;
	
	/**
	 * 代表照片的对象
	 */
	private ImageItem item;
	private HolderSelectionListener selectionListener;
	private int position;
	private HolderLongClickListener longClickListener;
	
	/**
	 * True only while setCheckedSilently runs, so CheckBox change callbacks in that window are
	 * dropped instead of forwarded.
	 */
	private boolean ignoreCheckEvent;

	View itemView;
	Context context;

	private PhotoItemHolder(Context context) {
		this.context = context;
	}
	
	/**
	 * Inflates with attachToRoot false, so parent only supplies layout params and the cell is not
	 * added to it here.
	 */
	public PhotoItemHolder(Context context, ViewGroup parent, HolderSelectionListener selectionListener) {
		this(context);

		itemView = LayoutInflater.from(context).inflate(ResourceIds.LayoutRes.app_comm_imagepicker_photo_item, parent, false);

		this.selectionListener = selectionListener;
		itemView.setDrawingCacheEnabled(false);
		itemView.setOnLongClickListener(this);
		this.imageView = (SquareImageView) itemView.findViewById(ResourceIds.IdRes.comm_iv_photo_lpsi);
		this.checkBox = (CheckBox) itemView.findViewById(ResourceIds.IdRes.comm_cb_photo_lpsi);
		this.selectedView = itemView.findViewById(ResourceIds.IdRes.selected_img);
		this.selectedView.setOnClickListener(this);
		this.checkBox.setOnCheckedChangeListener(this);
	}

	public View getItemView() {
		return itemView;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		if(ignoreCheckEvent) {
			return;
		}
		
		// The listener from the constructor is called without a null check, so it must not be
		// null; item is the last bound one and is null before bind.
		selectionListener.onItemSelected(this, this.item, checked);
	}
	
	/**
	 * 设置当前项的选中状态
	 * 
	 * @param checked 为true时表示选中状态。
	 */
	public void setChecked(boolean checked) {
		// ignoreCheckEvent is not set here, so when the CheckBox state actually changes the
		// selection listener is notified as well.
		if(checked) {
			prepareDrawingCache();
			imageView.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
		} else {
			imageView.clearColorFilter();
		}
		
		this.checkBox.setChecked(checked);
		
		// 将选中状态同步到数据对象，以便维持选取信息。
		this.item.setSelected(checked);
	}

	public void bind(ImageItem item) {
		this.item = item;
		// Example: a 1080 px wide screen at density 3 gives a gap of dpToPx(2) = 6, so size =
		// (1080 - 12) / 3 = 356, and Fresco decodes to about 356x356 instead of the file's full
		// size.
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// 每行三张图片，图片之间留出两道间隔
		int size = (screenWidth - dpToPx(context, 2) * 2) / 3;
		ImageRequest imageRequest = ImageRequestBuilder
				.newBuilderWithSource(Uri.fromFile(new File(item.getPath())))
				.setResizeOptions(new ResizeOptions(size, size))
				.build();
		DraweeController controller = Fresco.newDraweeControllerBuilder()
				.setImageRequest(imageRequest)
				.build();
		imageView.setController(controller);
	}

	private int dpToPx(Context context, float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 2 dp at density 2.625 gives
		// 5.25 + 0.5 = 5.75, truncated to 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setItemClickListener(View.OnClickListener listener) {
		// The public constructor always sets itemView; the check matters only for an instance made
		// through the private constructor.
		if (itemView != null) {
			itemView.setOnClickListener(listener);
		}
	}
	
	/**
	 * 准备显示所需要的Bitmap
	 */
	private void prepareDrawingCache() {
		imageView.setDrawingCacheEnabled(true);
		imageView.buildDrawingCache();
	}
	
	/**
	 * 设置选中状态，但不触发选择监听。
	 */
	public void setCheckedSilently(boolean selected) {
		// Before the first bind this does nothing, so an unbound holder never changes its
		// CheckBox.
		if(this.item == null) {
			return;
		}
		
		this.ignoreCheckEvent = true;
		this.checkBox.setChecked(selected);
		this.ignoreCheckEvent = false;
	}
	
	/**
	 * 设置项选择监听器，并且指定ItemView的位置。
	 * position值用于传递给监听器，以便鉴别触发事件的对象。
	 * 
	 * @param listener 项选择监听器。
	 * @param position 当前项在列表中的位置
	 */
	public void setPositionListener(HolderLongClickListener listener, int position) {
		this.longClickListener = listener;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// Only clicks on the selected_img overlay toggle the box; the null check guards a direct
		// call with no view.
		if (v != null && v.getId() == ResourceIds.IdRes.selected_img) {
			// onCheckedChanged reports the toggle to the selection listener.
			if (this.checkBox.isChecked()) {
				this.checkBox.setChecked(false);
			} else {
				this.checkBox.setChecked(true);
			}
		}
	}

	@Override
	public boolean onLongClick(View view) {
		if(longClickListener != null) {
			longClickListener.onItemLongClick(position);
		}
		// Returning true consumes the long press, so the item click listener does not also fire
		// for it, even when no long-click listener is set.
		return true;
	}
	
	/**
	 * 按位置区分项
	 */
	public interface HolderLongClickListener {
		/**
		 * 当项被长按时触发
		 * 
		 * @param position 被选中项在列表中的位置。
		 */
		void onItemLongClick(int position);
	}
	
	/**
	 * 照片视图选择监听器
	 */
	public interface HolderSelectionListener {
		/**
		 * 当项状态发生变化时调用此方法
		 * 
		 * @param photoView 照片视图。
		 * @param item 照片信息
		 * @param checked 选中状态。
		 */
		void onItemSelected(PhotoItemHolder photoView, ImageItem item, boolean checked);
	}
}
