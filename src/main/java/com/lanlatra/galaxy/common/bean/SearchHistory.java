/*
 * Maps one search-history row to a Java object and reads and writes those rows through the
 * ContentResolver at SearchHistoryContract.CONTENT_URI. Static helpers delete or query rows by a
 * condition, while instance methods insert, save or delete the row this object stands for. A
 * historyId of -1 marks an object with no stored row, and delete() uses that to skip the call. The
 * class is also Parcelable, writing and reading its four fields in one fixed order so it can
 * travel in Intents and Bundles.
 */
package com.lanlatra.galaxy.common.bean;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanlatra.galaxy.common.db.SearchHistoryContract;
import com.lanlatra.galaxy.common.util.TimeUtil;

import java.util.ArrayList;

/**
 * 搜索历史
 */
@SuppressWarnings("unused")
public class SearchHistory implements Parcelable {

    /**
     * -1 means this object was not read from the database; delete() then returns 0 without calling
     * the provider.
     */
    public int historyId = -1;

    public int historyType;

    public String keyword;

    public long addTime;

    public SearchHistory() {

    }

    public SearchHistory(int historyId, int historyType, String keyword, long addTime) {
        this.historyId = historyId;
        this.historyType = historyType;
        this.keyword = keyword;
        this.addTime = addTime;
    }

    /**
     * Leaves historyId at -1, so an object made here counts as not yet stored.
     */
    public SearchHistory(int historyType, String keyword, long addTime) {
        this.historyType = historyType;
        this.keyword = keyword;
        this.addTime = addTime;
    }

    /**
     * 根据ID删除搜索历史
     *
     * @param context   上下文
     * @param historyId 历史记录ID
     * @return 返回影响的记录数
     */
    public static final int deleteById(Context context, int historyId) {
        // Removes rows whose _id equals historyId and returns the provider's count, 0 when no row
        // matches.
        return context.getContentResolver().delete(SearchHistoryContract.CONTENT_URI, "_id=?", new String[]{
                String.valueOf(historyId)
        });
    }

    /**
     * 根据Keyword删除搜索历史
     *
     * @param context 上下文
     * @return 返回影响的记录数
     */
    public static final int deleteByKeyword(Context context, String keyword) {
        // Every row with this exact keyword is removed, so all rows sharing one keyword go at
        // once.
        return context.getContentResolver().delete(SearchHistoryContract.CONTENT_URI, "sh_keyword=?", new String[]{
                keyword
        });
    }

    /**
     * 根据指定条件查询搜索历史
     *
     * @param context       上下文
     * @param selection     查询条件
     * @param selectionArgs 查询参数
     * @return 返回查询的记录集
     */
    public static final ArrayList<SearchHistory> queryHistories(Context context, String selection, String[] selectionArgs, String orderBy) {
        ArrayList<SearchHistory> searchHistories = new ArrayList<>();
        // Columns are read by position below, so ALL_PROJECTION must list id, type, keyword and
        // add time in that order.
        Cursor cursor = context.getContentResolver().query(SearchHistoryContract.CONTENT_URI, SearchHistoryContract.ALL_PROJECTION, selection, selectionArgs, orderBy);
        SearchHistory searchHistory = null;
        // An empty result skips the loop and returns an empty list, not null.
        while (cursor.moveToNext()) {
            searchHistory = new SearchHistory();
            searchHistory.historyId = cursor.getInt(0);
            searchHistory.historyType = cursor.getInt(1);
            searchHistory.keyword = cursor.getString(2);
            searchHistory.addTime = cursor.getLong(3);
            searchHistories.add(searchHistory);
        }
        cursor.close();
        return searchHistories;
    }

    /**
     * 向数据库中插入一条数据
     *
     * @param context 上下文
     */
    public void insert(Context context) {
        ContentValues values = new ContentValues();
        values.put("sh_type", this.historyType);
        values.put("sh_keyword", this.keyword);
        // The stored time comes from TimeUtil.now(), not from addTime; no id is sent, so the
        // provider assigns it.
        values.put("sh_add_time", TimeUtil.now());
        context.getContentResolver().insert(SearchHistoryContract.CONTENT_URI, values);
    }

    /**
     * 删除本条记录
     *
     * @param context 上下文
     * @return 返回影响的记录数
     */
    public int delete(Context context) {
        // -1 is the unsaved marker, so no delete is issued and 0 rows are reported.
        if (this.historyId != -1) {
            return context.getContentResolver().delete(SearchHistoryContract.CONTENT_URI, "_id=?", new String[]{
                    String.valueOf(this.historyId)
            });
        }
        return 0;
    }

    @Override
    public String toString() {
        return "SearchHistory{" +
                "Id=" + historyId +
                ", Type=" + historyType +
                ", Keyword='" + keyword + '\'' +
                ", AddTime=" + addTime +
                '}';
    }

    /**
     * 将搜索历史保存到数据库
     *
     * @param context 上下文
     */
    public void save(Context context) {
        ContentResolver resolver = context.getContentResolver();
        // Only the id column is fetched, since the query just checks whether a row with this
        // historyId exists; with historyId -1 nothing matches and the insert branch runs.
        Cursor cursor = resolver.query(SearchHistoryContract.CONTENT_URI, SearchHistoryContract.ID_PROJECTION,
                "_id=?", new String[]{String.valueOf(this.historyId)}, null);
        if (cursor.getCount() > 0) {
            ContentValues values = new ContentValues();
            values.put("sh_add_time", TimeUtil.now());
            // The update matches rows by keyword rather than by id, so every row with this keyword
            // gets the current time.
            resolver.update(SearchHistoryContract.CONTENT_URI, values, "sh_keyword=?", new String[]{keyword});
        } else {
            ContentValues values = new ContentValues();
            values.put("sh_type", this.historyType);
            values.put("sh_keyword", this.keyword);
            values.put("sh_add_time", TimeUtil.now());
            resolver.insert(SearchHistoryContract.CONTENT_URI, values);
        }
        cursor.close();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written as id, type, keyword, time; the Parcel constructor reads them back in
        // the same order, so both must change together.
        dest.writeInt(this.historyId);
        dest.writeInt(this.historyType);
        dest.writeString(this.keyword);
        dest.writeLong(this.addTime);
    }

    protected SearchHistory(Parcel in) {
        this.historyId = in.readInt();
        this.historyType = in.readInt();
        this.keyword = in.readString();
        this.addTime = in.readLong();
    }

    /**
     * Android's Parcelable mechanism looks up this static CREATOR field to rebuild instances from
     * a Parcel.
     */
    public static final Creator<SearchHistory> CREATOR = new SearchHistoryCreator();

}
