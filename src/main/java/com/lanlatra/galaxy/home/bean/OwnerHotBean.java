/*
 * Maps entrepreneur hot posts between OwnerHotBean fields and the GalaxyContract.OwnerHot content
 * provider table. getHotList reads up to three rows for one process id, and saveList bulk-inserts
 * a batch. save inserts or updates one row keyed by its id, clearAll deletes every row and
 * countOwnerHots reports the row count. Each column name appears as a literal in both the read and
 * write paths, so renaming a column means changing every copy. Every query cursor is closed in a
 * finally block.
 */
package com.lanlatra.galaxy.home.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanlatra.galaxy.common.base.marker.BaseMarker;
import com.lanlatra.galaxy.common.db.GalaxyContract;
import com.lanlatra.lib.log.LogUtil;

import java.util.ArrayList;

/**
 * 创业者热门信息实体类型
 */
public class OwnerHotBean extends BaseMarker {
    /**
     * Row key that save uses to choose between insert and update; stored as oh_owner_hot_id.
     */
    public int id;
    public String postId;
    public String title;
    public String label;
    public String iconPath;
    public String ownerName;
    public String releaseTime;
    public int browseNum;
    public int collectNum;
    public int commentNum;
    /**
     * 对应进度标识.
     * */
    public int processId;
    public String shareLink;
    /**
     * 对应项目开发阶段名称
     * */
    public String stageName;

    /**
     * 查询指定进度阶段的讨论帖子(最多三条)
     * */
    public static ArrayList<BaseMarker> getHotList(Context context, int processId) {
        // Declared outside the try so the finally block can close it on every exit path.
        Cursor cursor = null;
        ArrayList<BaseMarker> list = new ArrayList<>();
        try {
            // The selection concatenates the int processId, so 2 gives "oh_owner_hot_process_id =
            // 2". No sort order is passed, so which three rows come first depends on the
            // provider's default order.
            cursor = context.getContentResolver().query(GalaxyContract.OwnerHot.CONTENT_URI, null ,
                    "oh_owner_hot_process_id = "+processId , null , null);
            LogUtil.debug("yi" , "OwnerListItemBean >> query : "+cursor.getCount());
            // An empty result returns the empty list; that return still passes through finally,
            // which closes the cursor.
            if(cursor != null && !cursor.moveToFirst()) {
                return list;
            } else {
                // Stops after the third bean, so a query with 5 matching rows yields 3 beans and
                // the rest stay unread.
                while (!cursor.isAfterLast()&&list.size()<3) {
                    String title =cursor.getString(cursor.getColumnIndex("oh_owner_hot_title"));
                    String label =cursor.getString(cursor.getColumnIndex("oh_owner_hot_label"));
                    String iconPath = cursor.getString(cursor.getColumnIndex("oh_owner_hot_icon_path"));
                    String owner = cursor.getString(cursor.getColumnIndex("oh_owner_hot_owner_name"));
                    String releaseTime = cursor.getString(cursor.getColumnIndex("oh_owner_release_time"));
                    int browseNum = cursor.getInt(cursor.getColumnIndex("oh_owner_hot_browse_num"));
                    int collectNum = cursor.getInt(cursor.getColumnIndex("oh_owner_hot_collect_num"));
                    int commentNum = cursor.getInt(cursor.getColumnIndex("oh_owner_hot_comment_num"));
                    int id = cursor.getInt(cursor.getColumnIndex("oh_owner_hot_id"));
                    String postId = cursor.getString(cursor.getColumnIndex("oh_owner_hot_post_id"));
                    String sharelink = cursor.getString(cursor.getColumnIndex("oh_owner_hot_share_link"));
                    String stageName =  cursor.getString(cursor.getColumnIndex("oh_owner_hot_stage_name"));


                    OwnerHotBean bean = new OwnerHotBean();
                    bean.id = id;
                    bean.postId = postId;
                    bean.title = title;
                    bean.label = label;
                    bean.iconPath = iconPath;
                    bean.ownerName = owner;
                    bean.releaseTime = releaseTime;
                    bean.browseNum = browseNum;
                    bean.collectNum = collectNum;
                    bean.commentNum = commentNum;
                    // Taken from the argument rather than a column; it equals the stored value
                    // because the query filtered on it.
                    bean.processId = processId;
                    bean.shareLink = sharelink;
                    bean.stageName = stageName;

                    list.add(bean);

                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // On any failure the beans built so far are returned, possibly none; the method never
            // returns null.
            LogUtil.error("yi" , "quer owner list error." , e);
        } finally {
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * 清空创业者热门信息
     * */
    public static void clearAll(Context context) {
        // A null selection deletes every row in the table, whatever its process id.
        context.getContentResolver().delete(GalaxyContract.OwnerHot.CONTENT_URI, null, null);
    }

    /**
     * Adds rows without removing existing ones, and a null or empty list makes no provider call.
     * Call clearAll first when the stored rows are meant to be replaced.
     */
    public static void saveList(Context context , ArrayList<OwnerHotBean> list) {
        ArrayList<ContentValues> valuesList = new ArrayList<>();
        if(null != list && !list.isEmpty()) {
            for(OwnerHotBean bean : list) {
                ContentValues values = new ContentValues();
                values.put("oh_owner_hot_id" , bean.id);
                values.put("oh_owner_hot_post_id" , bean.postId);
                values.put("oh_owner_hot_title" , bean.title);
                values.put("oh_owner_hot_label" , bean.label);
                values.put("oh_owner_hot_icon_path" , bean.iconPath);
                values.put("oh_owner_hot_owner_name" , bean.ownerName);
                values.put("oh_owner_release_time" , bean.releaseTime);
                values.put("oh_owner_hot_browse_num" , bean.browseNum);
                values.put("oh_owner_hot_collect_num" , bean.collectNum);
                values.put("oh_owner_hot_comment_num" , bean.commentNum);
                values.put("oh_owner_hot_process_id" , bean.processId);
                values.put("oh_owner_hot_share_link" , bean.shareLink);
                values.put("oh_owner_hot_stage_name" , bean.stageName);
                valuesList.add(values);

            }

            // One bulkInsert covers the whole batch; toArray with a zero-length array allocates a
            // ContentValues[] of the right size.
            context.getContentResolver().bulkInsert(GalaxyContract.OwnerHot.CONTENT_URI , valuesList.toArray(new ContentValues[0]));
        }
    }

    /**
     * Upsert keyed by id. It looks up rows with the same oh_owner_hot_id, inserts when none are
     * found, and otherwise overwrites every matching row with all fields of this bean.
     */
    public void save(Context context) {
        // Stays -1 when the lookup gives no cursor or throws; that is treated like zero rows, so
        // the record is still written by insert.
        int count = -1;
        Cursor cursor = context.getContentResolver().query(GalaxyContract.OwnerHot.CONTENT_URI , null ,
                "oh_owner_hot_id = "+id , null , null);
        try {
            if(cursor != null){
                count = cursor.getCount();
            }
        } catch (Exception e) {
            // count stays -1, the record is inserted
        } finally {
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // Example: for id 7 with no stored row, count is 0 and the bean is inserted; with one
        // stored row, count is 1 and the update branch rewrites it.
        if(count == -1 || count == 0) {
            ContentValues values = new ContentValues();
            values.put("oh_owner_hot_id" , id);
            values.put("oh_owner_hot_post_id" , postId);
            values.put("oh_owner_hot_title" , title);
            values.put("oh_owner_hot_label" , label);
            values.put("oh_owner_hot_icon_path" , iconPath);
            values.put("oh_owner_hot_owner_name" , ownerName);
            values.put("oh_owner_release_time" , releaseTime);
            values.put("oh_owner_hot_browse_num" , browseNum);
            values.put("oh_owner_hot_collect_num" , collectNum);
            values.put("oh_owner_hot_comment_num" , commentNum);
            values.put("oh_owner_hot_process_id" , processId);
            values.put("oh_owner_hot_share_link" , shareLink);
            values.put("oh_owner_hot_stage_name" , stageName);

            context.getContentResolver().insert(GalaxyContract.OwnerHot.CONTENT_URI , values);
        }else{
            ContentValues values = new ContentValues();
            values.put("oh_owner_hot_id" , id);
            values.put("oh_owner_hot_post_id" , postId);
            values.put("oh_owner_hot_title" , title);
            values.put("oh_owner_hot_label" , label);
            values.put("oh_owner_hot_icon_path" , iconPath);
            values.put("oh_owner_hot_owner_name" , ownerName);
            values.put("oh_owner_release_time" , releaseTime);
            values.put("oh_owner_hot_browse_num" , browseNum);
            values.put("oh_owner_hot_collect_num" , collectNum);
            values.put("oh_owner_hot_comment_num" , commentNum);
            values.put("oh_owner_hot_process_id" , processId);
            values.put("oh_owner_hot_share_link" , shareLink);
            values.put("oh_owner_hot_stage_name" , stageName);

            // The WHERE clause uses the same id as the lookup, so only the rows counted above
            // change.
            context.getContentResolver().update(GalaxyContract.OwnerHot.CONTENT_URI , values , "oh_owner_hot_id = "+id , null);
        }
    }

    /**
     * Returns the number of stored rows, 0 for an empty table, or -1 when the query yields no
     * cursor or throws. Callers must treat -1 as unknown rather than empty.
     */
    public static int countOwnerHots(Context context) {
        Cursor cursor = null;
        int count = -1;
        try {
            cursor = context.getContentResolver().query(GalaxyContract.OwnerHot.CONTENT_URI , null , null , null , null);
            if(cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            LogUtil.error("yi" , "get owner data error." , e);
        } finally {
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return count;
    }
}
