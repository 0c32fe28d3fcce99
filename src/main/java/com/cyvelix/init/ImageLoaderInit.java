/*
 * Initializes the resource lookup helper, then the global ImageLoader with placeholder images,
 * memory and disk caching and a bounded disk cache, so later image loads share these defaults.
 */
package com.cyvelix.init;

import android.content.Context;
import android.graphics.Bitmap;

import com.cyvelix.utils.ResourceHelper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageLoaderInit {
	
	/**
	 * ResourceHelper.init must run first, because the option builder below resolves its
	 * placeholder images by name through it.
	 */
	public static void initImageLoader(Context context){
		//初始化资源内容工具
		ResourceHelper.init(context);
		//创建配置ImageLoader
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(ResourceHelper.getDrawableId("kf5_image_loading"))
				.showImageOnFail(ResourceHelper.getDrawableId("kf5_image_loading_failed"))
				.showImageOnLoading(ResourceHelper.getDrawableId("kf5_image_loading"))
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		
		// The disk cache is capped at 10 * 1024 * 1024 = 10,485,760 bytes and 30 files. Decoded
		// images use RGB_565, two bytes per pixel, from the options above.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(options)
				.diskCacheSize(10 * 1024 * 1024)//10M
		        .diskCacheFileCount(30)
		        .build();
		//初始化ImageLoader
		ImageLoader.getInstance().init(config);
	}
}
