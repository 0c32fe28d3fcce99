package com.cyvelix.init;

import android.content.Context;
import android.graphics.Bitmap;

import com.cyvelix.utils.ResourceHelper;

import org.support.c.b.e_2;
import org.support.c.b.h;
import org.support.c.b.i;

public class ImageLoaderInit {
	
	/**
	 * ResourceHelper.init must run first, because every drawable id below is looked up through it.
	 */
	public static void initImageLoader(Context context){
		//初始化资源内容工具
		ResourceHelper.init(context);
		//创建配置ImageLoader
		h options = new h.a_2()
				.c(ResourceHelper.getDrawableId("kf5_image_loading"))
				.d(ResourceHelper.getDrawableId("kf5_image_loading_failed"))
				.b(ResourceHelper.getDrawableId("kf5_image_loading"))
				.b(true)
				.d(true)
				.a(Bitmap.Config.RGB_565)
				.d();
		
		i config = new i.a_2(context)
				.a(options)
				.f(10 * 1024 * 1024)//10M
		        .h(30)
		        .c();
		//初始化ImageLoader
		e_2.a().a(config);
	}
}
