package com.lanlatra.galaxy.picture.bean;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanlatra.galaxy.common.base.marker.BaseMarker;
import com.lanlatra.galaxy.common.db.GalaxyContract.SpPic;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 小图
 */
public class SmallPicture extends BaseMarker {
	private String picId;
	private String title;

	int id;

	public SmallPicture(String picId, String title) {
		this.picId = picId;
		this.title = title;
	}

	public SmallPicture() {
	}

	/**
	 * 根据查询条件，从数据库获取SmallPic列表
	 * 
	 * @param context
	 * @param selection
	 *            the where clause
	 * @param selectionArgs
	 *            the where clause parameters
	 * @param sortOrder
	 *            the order of results which could be null
	 * @return the {@link ArrayList<SmallPicture>}
	 */
	public final static ArrayList<SmallPicture> queryList(Context context,
			String selection, String[] selectionArgs, String sortOrder) {
		ArrayList<SmallPicture> sps = new ArrayList<SmallPicture>();

		ContentResolver cr = context.getContentResolver();
		Cursor cur = null;
		try {
			cur = cr.query(SpPic.CONTENT_URI, SpPic.PROJECTION,
					selection, selectionArgs, sortOrder);
			while (cur != null && cur.moveToNext()) {
				SmallPicture sp = new SmallPicture();
				sp.id = cur.getInt(0);
				sp.picId = cur.getString(1);
				sp.title = cur.getString(2);
				sps.add(sp);
			}
		} catch (Exception e) {
			// 出错时返回已读取的部分
		} finally {
			if (cur != null && !cur.isClosed()) {
				cur.close();
			}
		}
		return sps;
	}

	/**
	 * 根据查询条件，从数据库获取SmallPic HashMap<picId, SmallPicture>
	 * 
	 * @param context
	 * @param selection
	 *            the where clause
	 * @param selectionArgs
	 *            the where clause parameters
	 * @param sortOrder
	 *            the order of results which could be null
	 * @return the {@link HashMap<SmallPicture>}
	 */
	public final static HashMap<String, SmallPicture> queryMap(
			Context context, String selection, String[] selectionArgs,
			String sortOrder) {
		HashMap<String, SmallPicture> sps = new HashMap<String, SmallPicture>();

		Cursor cur = context.getContentResolver().query(SpPic.CONTENT_URI,
				SpPic.PROJECTION, selection, selectionArgs, sortOrder);
		while (cur != null && cur.moveToNext()) {
			SmallPicture sp = new SmallPicture();
			sp.id = cur.getInt(0);
			sp.picId = cur.getString(1);
			sp.title = cur.getString(2);
			sps.put(sp.picId, sp);
		}
		if (cur != null)
			cur.close();

		return sps;
	}

	/**
	 * 根据主键id,删除数据
	 * 
	 * @param context
	 * @param id
	 * @return the updated entry count
	 */
	public final static int deleteById(Context context, int id) {
		return context.getContentResolver().delete(SpPic.CONTENT_URI,
				"_id=?", new String[] { String.valueOf(id) });
	};

	/**
	 * 根据主键picId,删除数据
	 * 
	 * @param context
	 * @param picId
	 * @return 删除的行数
	 */
	public final static int deleteByPicId(Context context, String picId) {
		return context.getContentResolver().delete(SpPic.CONTENT_URI,
				"sp_pic_id=?", new String[] { picId });
	}

	/**
	 * 删除数据（根据SmallPic的主键picId）
	 * 
	 * @param context
	 * @return 删除的行数，id为-1时返回0
	 */
	public int delete(Context context) {
		return id != -1 ? context.getContentResolver().delete(SpPic.CONTENT_URI,
				"sp_pic_id=?", new String[] { picId }) : 0;
	}

	/**
	 * 保存到SmallPic
	 * 
	 * @param context
	 */
	public void insert(Context context) {
		ContentValues cv = new ContentValues();

		cv.put("sp_pic_id", picId);
		cv.put("sp_pic_title", title);

		context.getContentResolver().insert(SpPic.CONTENT_URI, cv);
	}

	/**
	 * 保存到SmallPic，前提为数据库中不存在SmallPic的主键picId的数据，否则不操作数据库
	 * 
	 * @param context
	 */
	public void insertIfAbsent(Context context) {
		ContentResolver cr = context.getContentResolver();
		Cursor cur = cr.query(SpPic.CONTENT_URI, SpPic.PROJECTION,
				"sp_pic_id=?", new String[] { picId }, null);
		int count = -1;
		/*
		 * 查找是否存在该行
		 */
		try {
			if (cur != null) {
				count = cur.getCount();
			}
		} catch (Exception e) {
			// 查询失败时按不存在处理
		} finally {
			if (cur != null && !cur.isClosed()) {
				cur.close();
			}
		}

		if (count == -1 || count == 0) {
			ContentValues cv = new ContentValues();
			cv.put("sp_pic_id", picId);
			cv.put("sp_pic_title", title);
			cr.insert(SpPic.CONTENT_URI, cv);
		}
	}
}
