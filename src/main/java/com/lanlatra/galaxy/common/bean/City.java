/*
 * Reads and writes cities in the GalaxyContract.City table through the ContentResolver.
 * queryCities turns each cursor row into a City, and the static deletes remove rows by _id or by
 * ct_city_id. The instance methods insert or delete this city; saveIfAbsent inserts only when no
 * row already has its cityId.
 */
package com.lanlatra.galaxy.common.bean;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanlatra.galaxy.common.db.GalaxyContract;

import java.util.ArrayList;

public class City {

    /**
     * -1 marks a city not read from the table, and deleteCity does nothing while the value is -1.
     */
    public int rowId = -1; //条目在表中存储的行Id
    public String provinceId;
    public int cityId;
    public String cityName;

    public City() {}

    public City(int rowId, String provinceId, int cityId, String cityName) {
        this.rowId = rowId;
        this.provinceId = provinceId;
        this.cityId = cityId;
        this.cityName = cityName;
    }

    /**
     * Selection, arguments and sort order go to the provider unchanged; a null cursor gives an
     * empty list, and columns are looked up by name for every row.
     */
    public static final ArrayList<City> queryCities(Context context, String selection, String[] selectionArgs, String sortOrder) {


        ArrayList<City> res = new ArrayList<>();

        ContentResolver contentResolver = context.getContentResolver();

        Cursor cursor = contentResolver.query(
                GalaxyContract.City.CONTENT_URI,
                GalaxyContract.City.PROJECTION,
                selection,
                selectionArgs,
                sortOrder);

        while (cursor != null && cursor.moveToNext()) {
            City city = new City();
            city.rowId = cursor.getInt(cursor.getColumnIndex("_id"));
            city.provinceId = cursor.getString(cursor.getColumnIndex("ct_province_id"));
            city.cityId = cursor.getInt(cursor.getColumnIndex("ct_city_id"));
            city.cityName = cursor.getString(cursor.getColumnIndex("ct_city_name"));
            res.add(city);
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return res;
    }

    public static final int deleteById(Context context, int id) {
        // Returns the number of rows the provider reports as deleted, 0 when no row has that _id.
        return context.getContentResolver().delete(GalaxyContract.City.CONTENT_URI, "_id=?", new String[]{String.valueOf(id)});
    }

    public static final int deleteByCityId(Context context, int cityId) {
        return context.getContentResolver().delete(GalaxyContract.City.CONTENT_URI, "ct_city_id=?", new String[]{String.valueOf(cityId)});
    }

    public int deleteCity(Context context) {
        // Only a city read from the table can be deleted; the match is on ct_city_id, so every row
        // with that cityId goes, and the removed-row count is returned.
        if (rowId != -1) {
            return context.getContentResolver().delete(GalaxyContract.City.CONTENT_URI,
                    "ct_city_id=?", new String[]{String.valueOf(cityId)});
        }

        return 0;
    }


    /**
     * Inserts without checking for an existing row and does not update rowId, so repeated calls
     * can store duplicates.
     */
    public void insert(Context context) {

        ContentValues values = new ContentValues();
        values.put("ct_province_id", provinceId);
        values.put("ct_city_id", cityId);
        values.put("ct_city_name", cityName);
        context.getContentResolver().insert(GalaxyContract.City.CONTENT_URI, values);

    }

    public void saveIfAbsent(Context context) {

        // Stays -1 when the cursor is null or getCount throws, and that case is treated as absent;
        // for example, one existing row for cityId 5 gives 1, so no insert happens.
        int numRows = -1;
        ContentResolver contentResolver = context.getContentResolver();

        Cursor cursor = contentResolver.query(
                GalaxyContract.City.CONTENT_URI,
                GalaxyContract.City.PROJECTION,
                "ct_city_id=?",
                new String[]{String.valueOf(cityId)},
                null);

        try {
            if (cursor != null) {
                numRows = cursor.getCount();
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        if (numRows == -1 || numRows == 0) {
            ContentValues values = new ContentValues();

            values.put("ct_province_id", provinceId);
            values.put("ct_city_id", cityId);
            values.put("ct_city_name", cityName);

            contentResolver.insert(GalaxyContract.City.CONTENT_URI, values);
        }
    }
}
