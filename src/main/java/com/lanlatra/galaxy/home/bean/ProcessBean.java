/*
 * Mirrors rows of the GalaxyContract.Process provider table as ProcessBean objects, each with an
 * id, name, group flag, status and topic id. loadList reads the whole table and can drop group
 * rows. saveList replaces the table contents with a new list, and findByStage fetches the row for
 * one process id. copyList copies only list references. Query failures are swallowed, so callers
 * get a short or empty list, no write, or null instead of an exception.
 */
package com.lanlatra.galaxy.home.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.lanlatra.galaxy.common.base.marker.BaseMarker;
import com.lanlatra.galaxy.common.db.GalaxyContract;
import com.lanlatra.lib.log.LogUtil;

import java.util.ArrayList;

public class ProcessBean extends BaseMarker {
    /**
     * Stored in the status column as plain ints; nothing in this class checks status against these
     * values.
     */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_DONE = 2;

    /**是否是组*/
    public boolean isGroup;
    /**当前状态*/
    public int status;
    public int processId;
    public String processName;
    public String umTopicId;

    /**
     * With isAll true, every row is returned in provider order; with false, rows whose
     * pro_process_is_group is 1 are dropped. Example: rows A (group), B and C give [A, B, C] or
     * [B, C].
     */
    public static ArrayList<ProcessBean> loadList(Context content , boolean isAll) {
        ArrayList<ProcessBean> list = new ArrayList<ProcessBean>();
        Cursor cursor = null;
        try {
            cursor = content.getContentResolver().query(GalaxyContract.Process.CONTENT_URI, null , null , null , null);
            if(cursor!=null && cursor.moveToFirst()){
                while (!cursor.isAfterLast()) {
                    ProcessBean bean = new ProcessBean();
                    bean.processId = cursor.getInt(cursor.getColumnIndex("pro_process_id"));
                    bean.processName = cursor.getString(cursor.getColumnIndex("pro_process_name"));
                    // Only 1 marks a group, and any other int counts as a non-group row; saveList
                    // writes 1 or 0.
                    bean.isGroup = cursor.getInt(cursor.getColumnIndex("pro_process_is_group")) == 1;
                    bean.status = cursor.getInt(cursor.getColumnIndex("pro_process_status"));
                    bean.umTopicId = cursor.getString(cursor.getColumnIndex("pro_process_um_topic_id"));

                    // The cursor must be advanced before continue, or the loop would read the same
                    // row forever.
                    if(!isAll && bean.isGroup) {
                        cursor.moveToNext();
                        continue;
                    }
                    list.add(bean);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {

        } finally {
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // A failed query returns an empty list, and a failure partway through returns the beans
        // read before it.
        return list;
    }

    /**
     * Shallow copy: the new list can be reordered or trimmed on its own, but it holds the same
     * ProcessBean objects, so a status change shows in both. A null src throws
     * NullPointerException.
     */
    public static ArrayList<ProcessBean> copyList(ArrayList<ProcessBean> src){
        ArrayList<ProcessBean> newList = new ArrayList<>();
        newList.addAll(src);
        return newList;
    }

    public static void saveList(Context context , ArrayList<ProcessBean> list) {
        if(null != list && !list.isEmpty()){
            //如果之前数据表中已经含有数据则先执行删除,然后再填充
            Cursor cursor = null;
            // Stays -1 when the query yields no cursor or throws; then nothing is deleted or
            // inserted, so the old rows survive.
            int count = -1;
            try {
                cursor = context.getContentResolver().query(GalaxyContract.Process.CONTENT_URI, null, null , null , null);
                if(cursor != null) {
                    count = cursor.getCount();
                }
            } catch (Exception e) {
                Log.d("yi" , "save error . " , e);
            }finally {
                if(cursor != null && !cursor.isClosed()){
                    cursor.close();
                }
            }

            if(count != -1) {
                // The delete runs before the insert so that afterwards the table holds exactly the
                // new list; for example, 5 stored rows and a 3-item list leave 3 rows.
                int deleteCount = context.getContentResolver().delete(GalaxyContract.Process.CONTENT_URI , null , null);
                if(deleteCount >= 0){
                    ArrayList<ContentValues> valuesList = new ArrayList<>();
                    for(ProcessBean bean : list){
                        ContentValues values = new ContentValues();
                        values.put("pro_process_id" , bean.processId);
                        values.put("pro_process_name" , bean.processName);
                        values.put("pro_process_is_group" , bean.isGroup ? 1 :0);
                        values.put("pro_process_status" , bean.status);
                        values.put("pro_process_um_topic_id" , bean.umTopicId);
                        valuesList.add(values);
                    }

                    context.getContentResolver().bulkInsert(GalaxyContract.Process.CONTENT_URI , valuesList.toArray(new ContentValues[0]));
                }
            }
        }
    }

    /**
     * Returns the first row whose pro_process_id equals processId, or null when none matches or
     * the query fails.
     */
    public static final ProcessBean findByStage(Context context , int processId) {
        ProcessBean bean = null;
        LogUtil.error("yi" , "getProcessBean >> stage : "+processId);
        Cursor cursor = null;
        try {
            // Passes processId as a bound selection argument instead of concatenating it into the
            // WHERE clause.
            cursor = context.getContentResolver().query(GalaxyContract.Process.CONTENT_URI, GalaxyContract.Process.PROJECTION,
                    "pro_process_id =?", new String[]{String.valueOf(processId)}, null);
            if (cursor != null && cursor.moveToNext()) {
                bean = new ProcessBean();
                // Columns are read by position, so indexes 1 to 5 must follow the order of
                // GalaxyContract.Process.PROJECTION; index 0 is never read.
                bean.processId = cursor.getInt(1);
                bean.processName = cursor.getString(2);
                bean.isGroup = cursor.getInt(3) == 1;
                bean.status = cursor.getInt(4);
                bean.umTopicId = cursor.getString(5);
            }
        } catch (Exception e) {
            LogUtil.error("yi", "query process error.", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return bean;
    }

}
