/*
 * Shows one photo cell as a LinearLayout subclass: the public constructor inflates the cell layout
 * into this view and wires the CheckBox and long-click handling. setImageDrawable only stores the
 * ImageItem; nothing here loads the picture. CheckBox changes go to the PhotoCheckedListener
 * unless they come from the overridden setSelected, and setChecked also tints the photo and writes
 * the state into the stored item, so an item must be set first.
 */
package com.lanlatra.umwidget.imagepicker.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanlatra.umwidget.ResourceIds;
import com.lanlatra.umwidget.imagepicker.model.ImageItem;

/**
 * 作用：相册内照片列表中的一项
 */

public class PhotoItemView extends LinearLayout implements View.OnLongClickListener, CheckBox.OnCheckedChangeListener {
	private ImageView photoView;
	private CheckBox checkBox;
	
	/**
	 * 代表照片的对象
	 */
	private ImageItem item;
	private PhotoCheckedListener checkedListener;
	private int position;
	private PositionLongClickListener longClickListener;
	
	private boolean ignoreCheckEvent;
	
	/**
	 * Private so every instance goes through the public constructor that inflates the layout and
	 * sets the listener.
	 */
	private PhotoItemView(Context context) {
		super(context);
	}
	
	public PhotoItemView(Context context, PhotoCheckedListener checkedListener) {
		this(context);
		
		LayoutInflater.from(context).inflate(
						ResourceIds.LayoutRes.app_comm_imagepicker_photo_item, this, true);

		this.checkedListener = checkedListener;
		
		setOnLongClickListener(this);
		this.photoView = (ImageView) findViewById(ResourceIds.IdRes.comm_iv_photo_lpsi);
		this.checkBox = (CheckBox) findViewById(ResourceIds.IdRes.comm_cb_photo_lpsi);
		
		this.checkBox.setOnCheckedChangeListener(this);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		if(ignoreCheckEvent) {
			return;
		}
		
		// Called without a null check, so the listener given to the constructor must not be null;
		// item stays null until setImageDrawable is called.
		checkedListener.onItemChecked(this, this.item, checked);
	}
	
	/**
	 * 设置当前项的选中状态
	 * 
	 * @param checked 为true时表示选中状态。
	 */
	public void setChecked(boolean checked) {
		// Checked photos are multiplied by gray to darken them; unchecking removes the filter.
		if(checked) {
			prepareDrawingCache();
			photoView.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
		} else {
			photoView.clearColorFilter();
		}
		
		this.checkBox.setChecked(checked);
		
		// 将选中状态同步到数据对象，以便维持选取信息。
		this.item.setSelected(checked);
	}
	
	/**
	 * 设置当前项的图片。
	 * 
	 * @param item 装载图片信息的对象。
	 */
	public void setImageDrawable(ImageItem item) {
		this.item = item;
	}
	
	/**
	 * 准备显示所需要的Bitmap
	 */
	private void prepareDrawingCache() {
		photoView.setDrawingCacheEnabled(true);
		photoView.buildDrawingCache();
	}
	
	/**
	 * 设置选中状态，但不触发选择监听。
	 */
	@Override
	public void setSelected(boolean selected) {
		// Overrides View.setSelected without calling super, so the view's own selected state never
		// changes; only the CheckBox is set, with its callback muted through ignoreCheckEvent.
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
	public void setPositionListener(PositionLongClickListener listener, int position) {
		this.longClickListener = listener;
		this.position = position;
	}
	
	@Override
	public boolean onLongClick(View view) {
		if(longClickListener != null) {
			longClickListener.onItemLongClick(position);
		}
		// true consumes the long press even when no listener is set.
		return true;
	}
	
	/**
	 * 按位置区分项
	 */
	public interface PositionLongClickListener {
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
	public interface PhotoCheckedListener {
		/**
		 * 当项状态发生变化时调用此方法
		 * 
		 * @param photoView 照片视图。
		 * @param item 照片信息
		 * @param checked 选中状态。
		 */
		void onItemChecked(PhotoItemView photoView, ImageItem item, boolean checked);
	}
}
