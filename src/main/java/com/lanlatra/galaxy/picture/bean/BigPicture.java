/*
 * Maps rows of the BigPic content-provider table to BigPicture objects and back. The static
 * queries run a ContentResolver query with BigPic.PROJECTION. Each row is copied by column
 * position into a new instance, and the instances are collected into a list or into a map keyed by
 * picId. The static deletes remove rows by _id or by bp_pic_id, while insert and insertIfAbsent
 * write the public fields as ContentValues. Only the queries fill id; picId is the key used by
 * queryMap, delete and insertIfAbsent.
 */
package com.lanlatra.galaxy.picture.bean;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanlatra.galaxy.common.db.GalaxyContract.BigPic;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 大图
 */
public class BigPicture {
	public String picId;
	public String title;
	public String url;
	public int viewCount;
	public String tag;

	/**
	 * Row _id from the provider, read from column 0 by queryList and queryMap; both constructors
	 * leave it at 0 and neither insert method writes it.
	 */
	public int id;

	public BigPicture(String picId, String title, String url, int viewCount,
			String tag) {
		this.picId = picId;
		this.title = title;
		this.url = url;
		this.viewCount = viewCount;
		this.tag = tag;
	}

	public BigPicture() {
	}

	/**
	 * 根据查询条件，从数据库获取BigPic列表
	 * 
	 * @param context
	 * @param selection
	 *            the where clause
	 * @param selectionArgs
	 *            the where clause parameters
	 * @param sortOrder
	 *            the order of results which could be null
	 * @return the {@link ArrayList<BigPicture>}
	 */
	public final static ArrayList<BigPicture> queryList(Context context,
			String selection, String[] selectionArgs, String sortOrder) {

		ArrayList<BigPicture> bps = new ArrayList<BigPicture>();

		// Indices 0 to 5 read below assume BigPic.PROJECTION lists its columns in the order _id,
		// picId, title, url, viewCount, tag; reordering that projection moves values into the
		// wrong fields.
		Cursor cur = context.getContentResolver().query(BigPic.CONTENT_URI,
				BigPic.PROJECTION, selection, selectionArgs, sortOrder);
		// A null cursor skips the loop, so a query that returns no cursor yields an empty list.
		while (cur != null && cur.moveToNext()) {
			BigPicture bp = new BigPicture();
			bp.id = cur.getInt(0);
			bp.picId = cur.getString(1);
			bp.title = cur.getString(2);
			bp.url = cur.getString(3);
			bp.viewCount = cur.getInt(4);
			bp.tag = cur.getString(5);
			bps.add(bp);
		}
		if (cur != null)
			cur.close();

		return bps;
	}

	/**
	 * 根据查询条件，从数据库获取BigPic HashMap<picId, BigPicture>
	 * 
	 * @param context
	 * @param selection
	 *            the where clause
	 * @param selectionArgs
	 *            the where clause parameters
	 * @param sortOrder
	 *            the order of results which could be null
	 * @return the {@link HashMap<BigPicture>}
	 */
	public final static HashMap<String, BigPicture> queryMap(Context context,
			String selection, String[] selectionArgs, String sortOrder) {
		HashMap<String, BigPicture> bps = new HashMap<String, BigPicture>();

		Cursor cur = context.getContentResolver().query(BigPic.CONTENT_URI, BigPic.PROJECTION,
				selection, selectionArgs, sortOrder);
		while (cur != null && cur.moveToNext()) {
			BigPicture bp = new BigPicture();
			bp.id = cur.getInt(0);
			bp.picId = cur.getString(1);
			bp.title = cur.getString(2);
			bp.url = cur.getString(3);
			bp.viewCount = cur.getInt(4);
			bp.tag = cur.getString(5);
			// Rows sharing a picId collapse to one entry, and the row read last in sortOrder order
			// wins.
			bps.put(bp.picId, bp);
		}
		if (cur != null)
			cur.close();

		return bps;
	}

	/**
	 * 根据主键id,删除数据
	 * 
	 * @param context
	 * @param id
	 * @return the updated entry count
	 */
	public final static int deleteById(Context context, int id) {
		return context.getContentResolver().delete(BigPic.CONTENT_URI,
				"_id=?", new String[] { String.valueOf(id) });
	}

	/**
	 * 根据主键picId,删除数据
	 * 
	 * @param context
	 * @param picId
	 * @return 删除的行数
	 */
	public final static int deleteByPicId(Context context, String picId) {
		return context.getContentResolver()
				.delete(BigPic.CONTENT_URI, "bp_pic_id=?",
						new String[] { picId });
	}

	/**
	 * 删除数据（根据BigPic的主键picId）
	 * 
	 * @param context
	 * @return 删除的行数，id为-1时返回0
	 */
	public int delete(Context context) {
		// Returns 0 without calling the provider only when id is -1; any other id, including the
		// default 0, deletes every row whose bp_pic_id equals picId.
		return id != -1 ? context.getContentResolver().delete(BigPic.CONTENT_URI,
				"bp_pic_id=?", new String[] { picId }) : 0;
	}

	/**
	 * 保存到BigPic
	 * 
	 * @param context
	 */
	public void insert(Context context) {
		// Keys are the provider's column names. The Uri returned by insert is not read, so id
		// keeps its current value.
		ContentValues cv = new ContentValues();

		cv.put("bp_pic_id", picId);
		cv.put("bp_pic_title", title);
		cv.put("bp_pic_url", url);
		cv.put("bp_view_count", viewCount);
		cv.put("bp_pic_tag", tag);

		context.getContentResolver().insert(BigPic.CONTENT_URI, cv);
	}

	/**
	 * 保存到BigPic，前提为数据库中不存在BigPic的主键picId的数据，否则不操作数据库
	 * 
	 * @param context
	 */
	public void insertIfAbsent(Context context) {
		ContentResolver cr = context.getContentResolver();
		// The query runs outside the try, so an exception thrown by it propagates and nothing is
		// inserted.
		Cursor cur = cr.query(BigPic.CONTENT_URI, BigPic.PROJECTION,
				"bp_pic_id=?", new String[] { picId }, null);
		// -1 means the row count is unknown; it stays -1 when the cursor is null or getCount
		// throws.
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

		// Inserts when no row matched or when the count could not be read; for example, a null
		// cursor leaves count at -1 and the row is still written.
		if (count == -1 || count == 0) {
			ContentValues cv = new ContentValues();
			cv.put("bp_pic_id", picId);
			cv.put("bp_pic_title", title);
			cv.put("bp_pic_url", url);
			cv.put("bp_view_count", viewCount);
			cv.put("bp_pic_tag", tag);
			cr.insert(BigPic.CONTENT_URI, cv);
		}
	}

	public String getPicId() {
		return picId;
	}

	public void setPicId(String picId) {
		this.picId = picId;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
