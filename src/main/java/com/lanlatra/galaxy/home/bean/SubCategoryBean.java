/*
 * Reads sub-category rows from the content provider into SubCategoryBean objects, either all rows
 * or only those for one business id. queryAllSubCategories logs failures instead of throwing them.
 * querySubCategories lets query exceptions reach the caller.
 */
package com.lanlatra.galaxy.home.bean;

import android.content.Context;
import android.database.Cursor;

import com.lanlatra.galaxy.common.base.marker.BaseMarker;
import com.lanlatra.galaxy.common.db.GalaxyContract;
import com.lanlatra.lib.log.LogUtil;

import java.util.ArrayList;

public class SubCategoryBean extends BaseMarker {
    public String title;
    public int id;
    /**
     * Business id read from the mc_tab_bussiness_id column; querySubCategories filters on this
     * column.
     */
    public int businessId;


    /**
     * 查询所有子栏目列表
     */
    public static ArrayList<SubCategoryBean> queryAllSubCategories(Context context) {
        // Returns every row in cursor order. On any exception the beans built so far come back, so
        // the list is never null.
        ArrayList<SubCategoryBean> subList = new ArrayList<>();
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(GalaxyContract.McTab.CONTENT_URI, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String title = cursor.getString(cursor.getColumnIndex("mc_tab_name"));
                    int id = cursor.getInt(cursor.getColumnIndex("mc_tab_id"));
                    int businessId = cursor.getInt(cursor.getColumnIndex("mc_tab_bussiness_id"));

                    SubCategoryBean sub = new SubCategoryBean();
                    sub.title = title;
                    sub.id = id;
                    sub.businessId = businessId;

                    subList.add(sub);

                    LogUtil.debug("bean", "querySubList >> title : " + title);

                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            LogUtil.debug("bean", "query sub category error . ", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return subList;
    }

    /**
     * @param businessId 业务栏目ID
     */
    public static ArrayList<SubCategoryBean> querySubCategories(Context context, int businessId) {
        // Reads only the McTab.PROJECTION columns, filtered by the business id placed directly
        // into the selection string.
        Cursor cursor = context.getContentResolver().query(GalaxyContract.McTab.CONTENT_URI, GalaxyContract.McTab.PROJECTION, "mc_tab_bussiness_id = " + businessId, null, null);

        ArrayList<SubCategoryBean> subList = new ArrayList<>();

        if (cursor != null) {
            // A fresh cursor sits before the first row, so moveToNext alone visits each row and
            // returns false at once for an empty result.
            while (cursor.moveToNext()) {
                String title = cursor.getString(cursor.getColumnIndex("mc_tab_name"));
                int id = cursor.getInt(cursor.getColumnIndex("mc_tab_id"));
                int bId = cursor.getInt(cursor.getColumnIndex("mc_tab_bussiness_id"));

                SubCategoryBean sub = new SubCategoryBean();
                sub.title = title;
                sub.id = id;
                sub.businessId = bId;

                subList.add(sub);
            }

            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

        // With a null cursor the result is an empty list, never null.
        return subList;
    }
}
