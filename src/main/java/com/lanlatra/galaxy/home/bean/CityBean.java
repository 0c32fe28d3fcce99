/*
 * Loads rows of the city table through the content provider into CityBean objects. queryCityList
 * reads every row and only logs failures. queryCity takes a selection, arguments and order from
 * the caller and lets exceptions reach the caller.
 */
package com.lanlatra.galaxy.home.bean;

import android.content.Context;
import android.database.Cursor;

import com.lanlatra.galaxy.common.db.GalaxyContract;
import com.lanlatra.lib.log.LogUtil;

import java.util.ArrayList;

public class CityBean {
    public String cityName;
    public int cityId;
    public String hotline;

    /**
     * 查询城市列表
     */
    public static ArrayList<CityBean> queryCityList(Context context) {
        // Rows become beans in cursor order. On any exception the beans built so far are returned,
        // so the list is never null.
        ArrayList<CityBean> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(GalaxyContract.ChTab.CONTENT_URI, null, null, null, null);
            context.getContentResolver();
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String cityName = cursor.getString(cursor.getColumnIndex("ch_tab_city_name"));
                    int cityId = cursor.getInt(cursor.getColumnIndex("ch_tab_city_id"));
                    String hotline = cursor.getString(cursor.getColumnIndex("ch_tab_city_hotline"));
                    CityBean cityBean = new CityBean();
                    cityBean.cityId = cityId;
                    cityBean.cityName = cityName;
                    cityBean.hotline = hotline;
                    list.add(cityBean);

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

        return list;
    }


    /**
     * 查询城市
     */
    public static final CityBean queryCity(Context context, String selection, String[] args, String orderBy) {
        // Reads the columns in ChTab.PROJECTION, filtered by selection and args. The loop
        // overwrites the same bean on every row, so the last matching row wins. With no match or a
        // null cursor, the result is a bean with null strings and cityId 0, not null.
        Cursor cursor = context.getContentResolver().query(GalaxyContract.ChTab.CONTENT_URI, GalaxyContract.ChTab.PROJECTION, selection, args, orderBy);

        CityBean city = new CityBean();
        while (cursor != null && cursor.moveToNext()) {
            String cityName = cursor.getString(cursor.getColumnIndex("ch_tab_city_name"));
            int cityId = cursor.getInt(cursor.getColumnIndex("ch_tab_city_id"));
            String hotline = cursor.getString(cursor.getColumnIndex("ch_tab_city_hotline"));

            city.cityId = cityId;
            city.cityName = cityName;
            city.hotline = hotline;
        }

        if (cursor != null) {
            cursor.close();
        }

        return city;
    }
}
