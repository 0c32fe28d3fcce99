/*
 * Reads the category, sub-category and city tables through the app's content provider.
 * queryCategories turns each category row into a CategoryBean and adds a two-digit code derived
 * from the row's id. logSubCategories and logConsumerCities only walk their tables and write each
 * row to the debug log. Each method opens its own cursor, logs any exception instead of throwing
 * it, and closes the cursor in a finally block, so callers never receive an exception.
 */
package com.lanlatra.galaxy.home.bean;

import android.content.Context;
import android.database.Cursor;

import com.lanlatra.galaxy.common.base.marker.BaseMarker;
import com.lanlatra.galaxy.common.db.GalaxyContract;
import com.lanlatra.lib.log.LogUtil;

import java.util.ArrayList;

public class CategoryBean extends BaseMarker {
    public String name;

    /**
     * 保持原信息
     */
    public String id;

    /**
     * 将ID按两位计数规则
     * 01 02 03 04 05 06 07 08 09 10 11 12 ... 20
     */
    public String code;


    /**
     * Returns one bean per row of the category table, in cursor order. On any exception the error
     * is logged and the rows read so far are returned, so the list may be partial or empty but is
     * never null.
     */
    public static ArrayList<CategoryBean> queryCategories(Context context) {
        ArrayList<CategoryBean> categoryList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(GalaxyContract.BcTab.CONTENT_URI, null, null, null, null);

            // Column names are only logged as a debug aid; nothing below depends on them.
            String[] columns = cursor.getColumnNames();
            LogUtil.debug("bean", "queryList >> column : " + columns);
            if (columns != null && columns.length != 0) {
                for (String col : columns) {
                    LogUtil.debug("bean", "queryList >> col : " + col);
                }
            }

            // moveToFirst is false for an empty table, which leaves the list empty.
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String name = cursor.getString(cursor.getColumnIndex("bc_tab_name"));
                    String id = cursor.getString(cursor.getColumnIndex("bc_tab_id"));

                    // A non-numeric id throws NumberFormatException here, and the catch below ends
                    // the loop.
                    int codeInt = Integer.parseInt(id);
                    // Single-digit values get a leading zero: id "7" gives "07", while "12" stays
                    // "12". An id stored as "07" parses to 7 and comes back as "07".
                    String code = codeInt > 9 ? String.valueOf(codeInt) : String.format("0%s", codeInt);

                    LogUtil.debug("bean", "queryList >> name : " + name);

                    CategoryBean category = new CategoryBean();
                    category.name = name;
                    category.id = id;
                    category.code = code;

                    categoryList.add(category);

                    // Without this advance isAfterLast never becomes true and the loop would not
                    // end.
                    cursor.moveToNext();

                }
            }

        } catch (Exception e) {
            LogUtil.debug("bean", "query category error . ", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return categoryList;
    }

    /**
     * Walks the sub-category table and logs each mc_tab_name; it builds and returns nothing.
     */
    public static void logSubCategories(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(GalaxyContract.McTab.CONTENT_URI, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String title = cursor.getString(cursor.getColumnIndex("mc_tab_name"));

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
    }

    /**
     * Walks the city table and logs each row's name, id and hotline; nothing is returned.
     */
    public static void logConsumerCities(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(GalaxyContract.ChTab.CONTENT_URI, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String cityName = cursor.getString(cursor.getColumnIndex("ch_tab_city_name"));
                    int cityId = cursor.getInt(cursor.getColumnIndex("ch_tab_city_id"));
                    String hotline = cursor.getString(cursor.getColumnIndex("ch_tab_city_hotline"));

                    LogUtil.debug("bean", "queryConsumerList >> cityName : " + cityName + " ; cityId : " + cityId + " ; hotline : " + hotline);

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

    }
}
