/*
 * Shows one album row: the constructor inflates the row layout into this LinearLayout and keeps
 * its four child views, and bind copies an AlbumInfo's cover path, name, photo count and selected
 * flag onto them.
 */
package com.lanlatra.umwidget.imagepicker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlatra.umwidget.ResourceIds;
import com.lanlatra.umwidget.imagepicker.model.AlbumInfo;

/**
 * 作用：相册列表项
 */

public class AlbumItemView extends LinearLayout {
	private ImageView albumImage;
	private ImageView indexImage;
	private TextView nameView;
	private TextView countView;
	
	public AlbumItemView(Context context) {
		this(context, null);
	}

	/**
	 * Every constructor ends here, so the layout is inflated once and all four view fields are set
	 * before any setter can run.
	 */
	public AlbumItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(ResourceIds.LayoutRes.app_comm_imagepicker_album_item, this, true);
		
		albumImage = (ImageView) findViewById(ResourceIds.IdRes.comm_iv_album_la);
		indexImage = (ImageView) findViewById(ResourceIds.IdRes.comm_iv_index_la);
		nameView = (TextView) findViewById(ResourceIds.IdRes.comm_tv_name_la);
		countView = (TextView) findViewById(ResourceIds.IdRes.comm_tv_count_la);
	}

	/**
	 * defStyle is not passed on; the view is built as if only context and attrs were given.
	 */
	public AlbumItemView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}
	
	/**
	 * 设置相册的图标
	 * 
	 * @param path 图标文件路径
	 */
	public void setAlbumImage(String path) {
		// 当前为空实现
	}
	
	/**
	 * Expects a non-null AlbumInfo; each setter touches only its own child view.
	 */
	public void bind(AlbumInfo albumInfo) {
		setAlbumImage(albumInfo.getCoverPath());
		setName(albumInfo.getName());
		setCount(albumInfo.getCount());
		setIndexVisible(albumInfo.isSelected());
	}
	
	/**
	 * 设置相册名称
	 * 
	 * @param name 相册名
	 */
	public void setName(CharSequence name) {
		nameView.setText(name);
	}
	
	/**
	 * 设置相册中的照片总数
	 * 
	 * @param count 照片总数
	 */
	public void setCount(int count) {
		// The count is shown as hint text with 张 appended, e.g. 12 becomes "12张".
		countView.setHint(count + "张");
	}
	
	/**
	 * 处理选中指示图标可见性
	 * 
	 * @param isVisible 为true时表示选中状态。 
	 */
	public void setIndexVisible(boolean isVisible) {
		if(isVisible) {
			indexImage.setVisibility(VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so the marker frees its space in the row when the album
			// is not selected.
			indexImage.setVisibility(GONE);
		}
	}
}
