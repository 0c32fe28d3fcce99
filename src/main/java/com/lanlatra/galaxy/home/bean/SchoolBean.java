/*
 * Holds a school's name, address parts, logo, codes and contact fields. It also offers two helpers
 * over the GalaxyContract.SchoolRoom provider table, one that counts the stored rows and one that
 * deletes them all. Neither helper fills a bean from the table.
 */
package com.lanlatra.galaxy.home.bean;

import android.content.Context;
import android.database.Cursor;

import com.lanlatra.galaxy.common.base.marker.BaseMarker;
import com.lanlatra.galaxy.common.db.GalaxyContract;
import com.lanlatra.lib.log.LogUtil;

public class SchoolBean extends BaseMarker {

    /**
     * 学校名称
     */
    public String schoolName;

    /**
     * 省
     */
    public String province;

    /**
     * 市
     */
    public String city;

    /**
     * 地区
     */
    public String district;

    /**
     * 详细地址
     */
    public String address;

    /**
     * 学校的logo
     */
    public String logo;

    public String level;
    /**
     * 学校的编码
     */
    public String schoolCode;
    public String website;
    public String phone;

    public String schoolId;

    public SchoolBean() {

    }

    /**
     * Returns the row count, 0 when the table is empty, or -1 when the query yields no cursor or
     * throws; errors are logged and the cursor is closed in finally.
     */
    public static int countSchools(Context context) {
        Cursor cursor = null;
        int count = -1;
        try {
            cursor = context.getContentResolver().query(GalaxyContract.SchoolRoom.CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            LogUtil.error("yi", "query school data error.", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return count;
    }

    public static    void clearSchools(Context context)  {
        // A null selection removes every school row; provider exceptions are not caught here.
        context.getContentResolver().delete(GalaxyContract.SchoolRoom.CONTENT_URI, null, null);
    }
}
