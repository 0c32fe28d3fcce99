/*
 * Keeps search-history tag titles in the content provider at GalaxyContract.SthTab.CONTENT_URI,
 * one title per row in the "sth_name" column. getHistoryTags reads them as Option objects,
 * insertHistoryTag adds a title unless a row with it already exists, and clearHistoryTags deletes
 * every row. Each call does blocking provider I/O on the calling thread.
 */
package com.lanlatra.galaxy.discuz.bean;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.lanlatra.galaxy.common.db.GalaxyContract;
import com.lanlatra.lib.api.forum.Options;
import com.lanlatra.lib.log.LogUtil;

import java.util.ArrayList;

public class SearchHistoryTag {


    public static ArrayList<Options.Option> getHistoryTags(Context context) {
        // Returned even on failure, so callers always get a list, possibly empty.
        ArrayList<Options.Option> tags = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            // Sorted by _id descending, so rows with higher ids come first.
            cursor = contentResolver.query(GalaxyContract.SthTab.CONTENT_URI, null, null, null, "_id DESC ");
            // If query returns null, this throws; the catch logs it and an empty list is returned.
            String[] columns = cursor.getColumnNames();
            for (String column : columns) {
                LogUtil.error("yi", "getHistoryTagsFromDb >> column : " + column);
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Only title is filled; other Option fields keep their defaults.
                    Options.Option tag = new Options.Option();
                    String tempString = cursor.getString(cursor.getColumnIndex("sth_name"));
                    tag.title = tempString;
                    tags.add(tag);
                }
            }
        } catch (Exception e) {
            LogUtil.error("yi", "", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return tags;
    }

    /**
     * A null option is ignored.
     */
    public static void insertHistoryTag(Context context, Options.Option option) {
        if (option != null) {
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = null;
            try {
                cursor = contentResolver.query(GalaxyContract.SthTab.CONTENT_URI, GalaxyContract.SthTab.PROJECTION,
                        "sth_name=?", new String[]{String.valueOf(option.title)}, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        String title = cursor.getString(cursor.getColumnIndex("sth_name"));
                        if (TextUtils.equals(option.title, title)) {
                            LogUtil.error("yi", "insertHistoryTag >>  title areadly exist : " + option.title
                                    + " ; title : " + title);
                            // Returning here still runs the finally block, so the cursor is
                            // closed.
                            return;
                        }
                    }
                }
                ContentValues contentValues = new ContentValues();
                contentValues.put("sth_name", option.title);
                // The returned row URI is only logged.
                Uri uri = contentResolver.insert(GalaxyContract.SthTab.CONTENT_URI, contentValues);
                LogUtil.error("yi", "insertHistoryTag >> uri : " + uri);
            } catch (Exception e) {
                LogUtil.error("yi", " insert history tag error.", e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }


    /**
     * Has no catch, so a provider failure propagates to the caller.
     */
    public static void clearHistoryTags(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.delete(GalaxyContract.SthTab.CONTENT_URI, null, null);
    }


}
