/*
 * Maps budget line items to and from rows of the BudgetItem content provider table, whose columns
 * carry a bi_ prefix. The static loaders query the resolver, copy each row column by column into a
 * new BudgetItem and close the cursor. The insert, bulk-insert, update and delete helpers go the
 * other way through ContentValues keyed by the same column names. Rows are keyed by itemId (bi_id)
 * and grouped by tabId (bi_tab_id). saveItem is an upsert: it first counts rows with its itemId,
 * then either inserts or updates.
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

public class BudgetItem extends BaseMarker {

    /**
     * Tab this item belongs to, stored in bi_tab_id; loadItemsByTab selects on it.
     */
    public int tabId;
    /**
     * Row key stored in bi_id; every single-row query, update and delete selects on it, and
     * saveItem uses it to choose between insert and update.
     */
    public int itemId;

    public String title;
    public String remark;

    public float cost;        // 成本
    public float price;       // 预算报价
    public float budget;      // 目标预算
    public String norm;       // 预算规格
    public int num;          // 预算数量
    public int isBuy;        // 判定是否采购
    public String model;        // 品牌型号
    public String brand;

    /**
     * The original* fields are copied to and from the bi_o* columns next to the current values, so
     * a row keeps both sets of model, brand, price, spec, quantity and remark.
     */
    public String originalModel;  // 原始品牌型号
    public String originalBrand;  // 原始品牌
    public float originalPrice;   // 原始报价
    public String originalNorm;   // 原始规格
    public int originalNum;       // 原始数量
    public String originalRemark; // 原始备注

    public String extraText;


    public BudgetItem() {
        super();
    }

    /**
     * Loads the single row whose bi_id equals itemId. It returns null when the provider gives no
     * cursor, when the row is missing, or when any exception is thrown while reading.
     */
    public static BudgetItem loadItem(Context context, int itemId) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(GalaxyContract.BudgetItem.CONTENT_URI, null,
                "bi_id = " + itemId, null, null);
            // The getCount check makes an empty result return null rather than an unfilled item;
            // if moveToFirst failed on a non-empty cursor, item would also stay null.
            if (cursor != null && cursor.getCount() != 0) {
                BudgetItem item = null;
                if (cursor.moveToFirst()) {
                    int titleIndex = cursor.getColumnIndex("bi_title");
                    LogUtil.debug("yi", "BudgetItemBean >> titleIndex : " + titleIndex);
                    String title = cursor.getString(titleIndex);
                    int tabId = cursor.getInt(cursor.getColumnIndex("bi_tab_id"));
                    String remark = cursor.getString(cursor.getColumnIndex("bi_remark"));
                    float cost = cursor.getFloat(cursor.getColumnIndex("bi_cost"));
                    float price = cursor.getFloat(cursor.getColumnIndex("bi_price"));
                    String model = cursor.getString(cursor.getColumnIndex("bi_model"));
                    String brand = cursor.getString(cursor.getColumnIndex("bi_brand"));
                    String norm = cursor.getString(cursor.getColumnIndex("bi_norm"));
                    int num = cursor.getInt(cursor.getColumnIndex("bi_num"));
                    int isBuy = cursor.getInt(cursor.getColumnIndex("bi_is_buy"));
                    float budget = cursor.getFloat(cursor.getColumnIndex("bi_budget"));
                    String originalModel = cursor.getString(cursor.getColumnIndex("bi_omodel"));
                    String originalBrand = cursor.getString(cursor.getColumnIndex("bi_obrand"));
                    String originalNorm = cursor.getString(cursor.getColumnIndex("bi_onorm"));
                    int originalNum = cursor.getInt(cursor.getColumnIndex("bi_onum"));
                    float originalPrice = cursor.getFloat(cursor.getColumnIndex("bi_oprice"));
                    String originalRemark = cursor.getString(cursor.getColumnIndex("bi_oremark"));
                    item = new BudgetItem();
                    item.itemId = itemId;
                    item.title = title;
                    item.tabId = tabId;
                    item.remark = remark;
                    // A stored cost of 0 is treated as unset and replaced by quantity times quoted
                    // price: bi_num 3 and bi_price 12.5 give cost 37.5, while a stored cost of 40
                    // is kept as is.
                    item.cost = cost == 0 ? num * price : cost;
                    item.price = price;
                    item.model = model;
                    item.brand = brand;
                    item.norm = norm;
                    item.num = num;
                    item.isBuy = isBuy;
                    item.budget = budget;
                    item.originalBrand = originalBrand;
                    item.originalModel = originalModel;
                    item.originalPrice = originalPrice;
                    item.originalNorm = originalNorm;
                    item.originalNum = originalNum;
                    item.originalRemark = originalRemark;
                }
                return item;
            } else {
                return null;
            }
        } catch (Exception e) {
            LogUtil.debug("yi", "query buget item bean error.", e);
            return null;
        } finally {
            // Runs after either return above, so the cursor is released whether the row was found,
            // missing, or the read threw.
            if (null != cursor && !cursor.isClosed()) cursor.close();
        }
    }

    /**
     * Collects every row whose bi_tab_id equals tabId, in the provider's default order, mapping
     * columns the same way loadItem does. It never returns null: no cursor or no rows gives an
     * empty list, and an exception midway returns the items already read before it.
     */
    public static ArrayList<BudgetItem> loadItemsByTab(Context context, int tabId) {

        ArrayList<BudgetItem> itemList = new ArrayList<>();

        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(GalaxyContract.BudgetItem.CONTENT_URI, null,
                    "bi_tab_id = " + tabId, null, null);
            if (cursor != null && cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    // moveToFirst positions on row 0, and moveToNext at the end of each pass
                    // advances until isAfterLast ends the loop.
                    while (!cursor.isAfterLast()) {
                        int titleIndex = cursor.getColumnIndex("bi_title");
                        int itemId = cursor.getInt(cursor.getColumnIndex("bi_id"));
                        String title = cursor.getString(titleIndex);
                        String remark = cursor.getString(cursor.getColumnIndex("bi_remark"));
                        float cost = cursor.getFloat(cursor.getColumnIndex("bi_cost"));
                        float price = cursor.getFloat(cursor.getColumnIndex("bi_price"));
                        String model = cursor.getString(cursor.getColumnIndex("bi_model"));
                        String brand = cursor.getString(cursor.getColumnIndex("bi_brand"));
                        String norm = cursor.getString(cursor.getColumnIndex("bi_norm"));
                        int num = cursor.getInt(cursor.getColumnIndex("bi_num"));
                        int isBuy = cursor.getInt(cursor.getColumnIndex("bi_is_buy"));
                        float budget = cursor.getFloat(cursor.getColumnIndex("bi_budget"));
                        String originalModel = cursor.getString(cursor.getColumnIndex("bi_omodel"));
                        String originalBrand = cursor.getString(cursor.getColumnIndex("bi_obrand"));
                        String originalNorm = cursor.getString(cursor.getColumnIndex("bi_onorm"));
                        int originalNum = cursor.getInt(cursor.getColumnIndex("bi_onum"));
                        float originalPrice = cursor.getFloat(cursor.getColumnIndex("bi_oprice"));
                        String originalRemark = cursor.getString(cursor.getColumnIndex("bi_oremark"));

                        BudgetItem item = new BudgetItem();
                        item.itemId = itemId;
                        // tabId comes from the argument rather than the column; the selection
                        // guarantees the two are equal.
                        item.tabId = tabId;
                        item.title = title;
                        item.remark = remark;
                        // Same fallback as loadItem: a stored cost of 0 becomes num * price.
                        item.cost = cost == 0 ? num * price : cost;

                        item.price = price;
                        item.model = model;
                        item.brand = brand;
                        item.norm = norm;
                        item.num = num;
                        item.isBuy = isBuy;
                        item.budget = budget;
                        item.originalBrand = originalBrand;
                        item.originalModel = originalModel;
                        item.originalPrice = originalPrice;
                        item.originalNorm = originalNorm;
                        item.originalNum = originalNum;
                        item.originalRemark = originalRemark;
                        itemList.add(item);
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.debug("yi", "query buget item bean error.", e);
        } finally {
            if (null != cursor && !cursor.isClosed()) cursor.close();
        }
        return itemList;
    }

    /**
     * Returns the row count of the whole table, or -1 when no cursor comes back or the query
     * throws, so failure can be told apart from an empty table (0).
     */
    public static int countItems(Context context) {
        int count = -1;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(GalaxyContract.BudgetItem.CONTENT_URI, null,
                    null, null, " bi_id DESC ");
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            // count stays -1
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }

        return count;
    }

    /**
     * Removes rows with this bi_id; there is no exception handling here, so provider errors reach
     * the caller.
     */
    public static void deleteItem(Context context, int itemId) {
        context.getContentResolver().delete(GalaxyContract.BudgetItem.CONTENT_URI,
            "bi_id = " + itemId, null);
    }

    /**
     * A null selection deletes every item row, regardless of tab.
     */
    public static void deleteAllItems(Context context) {

        context.getContentResolver().delete(GalaxyContract.BudgetItem.CONTENT_URI, null, null);
    }

    /**
     * Sorting by bi_id descending puts the largest id in the first row, so only that row is read:
     * for ids 1, 4 and 7 the result is 7. An empty table, a null cursor or an exception yields -1.
     */
    public static int queryMaxId(Context context) {
        int maxId = -1;
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(GalaxyContract.BudgetItem.CONTENT_URI, null,
                    null, null, " bi_id DESC ");

            if (cursor != null &&  cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    maxId = cursor.getInt(cursor.getColumnIndex("bi_id"));
                }
            }
        } catch (Exception e) {
            LogUtil.debug("yi", "get max id error.", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return maxId;
    }

    /**
     * Reads all rows without a selection or sort order and returns them typed as BaseMarker. There
     * is no try here, so an exception from the query or a read propagates to the caller.
     */
    public static ArrayList<BaseMarker> loadAllItems(Context context) {

        ArrayList<BaseMarker> itemList = new ArrayList<>();

        Cursor cursor = context.getContentResolver().query(GalaxyContract.BudgetItem.CONTENT_URI, null,
                null, null, null);
        if (cursor != null) {
            Log.d("yi", "BudgetItemBean >> queryList : " + cursor.getCount());
            if (cursor.moveToFirst()) {
                while(!cursor.isAfterLast()) {
                    int itemId = cursor.getInt(cursor.getColumnIndex("bi_id"));
                    String title = cursor.getString(cursor.getColumnIndex("bi_title"));
                    int tabId = cursor.getInt(cursor.getColumnIndex("bi_tab_id"));
                    String remark = cursor.getString(cursor.getColumnIndex("bi_remark"));
                    float cost = cursor.getFloat(cursor.getColumnIndex("bi_cost"));
                    float price = cursor.getFloat(cursor.getColumnIndex("bi_price"));
                    String model = cursor.getString(cursor.getColumnIndex("bi_model"));
                    String brand = cursor.getString(cursor.getColumnIndex("bi_brand"));
                    String norm = cursor.getString(cursor.getColumnIndex("bi_norm"));
                    int num = cursor.getInt(cursor.getColumnIndex("bi_num"));
                    int isBuy = cursor.getInt(cursor.getColumnIndex("bi_is_buy"));
                    float budget = cursor.getFloat(cursor.getColumnIndex("bi_budget"));
                    String originalModel = cursor.getString(cursor.getColumnIndex("bi_omodel"));
                    String originalBrand = cursor.getString(cursor.getColumnIndex("bi_obrand"));
                    String originalNorm = cursor.getString(cursor.getColumnIndex("bi_onorm"));
                    int originalNum = cursor.getInt(cursor.getColumnIndex("bi_onum"));
                    float originalPrice = cursor.getFloat(cursor.getColumnIndex("bi_oprice"));
                    String originalRemark = cursor.getString(cursor.getColumnIndex("bi_oremark"));

                    BudgetItem item = new BudgetItem();
                    item.itemId = itemId;
                    item.title = title;
                    item.tabId = tabId;
                    item.remark = remark;
                    // Here cost is always recomputed as num * price, and the bi_cost value read
                    // above is not used: num 2 and price 50 give 100 even when bi_cost holds 80.
                    item.cost = num * price;

                    item.price = price;
                    item.model = model;
                    item.brand = brand;
                    item.norm = norm;
                    item.num = num;
                    item.isBuy = isBuy;
                    item.budget = budget;
                    item.originalBrand = originalBrand;
                    item.originalModel = originalModel;
                    item.originalPrice = originalPrice;
                    item.originalNorm = originalNorm;
                    item.originalNum = originalNum;
                    item.originalRemark = originalRemark;
                    itemList.add(item);
                    cursor.moveToNext();
                }
            }
            // The cursor is closed once every row has been copied.
            cursor.close();
        }
        return itemList;
    }

    /**
     * Writes all given items in one bulkInsert call, with one ContentValues per item using the
     * same column set as saveItem. Cost is stored as the item holds it, not recomputed. A null or
     * empty list returns without touching the provider.
     */
    public static void insertItems(Context context, ArrayList<BudgetItem> templateItems) {

        ArrayList<ContentValues> values = new ArrayList<>();

        if (null == templateItems || templateItems.isEmpty()) {
            return;
        }
        for (BudgetItem item : templateItems) {
            ContentValues v = new ContentValues();
            v.put("bi_id", item.itemId);
            v.put("bi_tab_id", item.tabId);
            v.put("bi_title", item.title);
            v.put("bi_cost", item.cost);
            v.put("bi_price", item.price);
            v.put("bi_model", item.model);
            v.put("bi_brand", item.brand);
            v.put("bi_norm", item.norm);
            v.put("bi_num", item.num);
            v.put("bi_is_buy", item.isBuy);
            v.put("bi_budget", item.budget);
            v.put("bi_remark", item.remark);
            v.put("bi_oprice", item.originalPrice);
            v.put("bi_omodel", item.originalModel);
            v.put("bi_obrand", item.originalBrand);
            v.put("bi_onorm", item.originalNorm);
            v.put("bi_onum", item.originalNum);
            v.put("bi_oremark", item.originalRemark);

            values.add(v);
        }
        // Passing a zero-length array lets toArray allocate a correctly sized ContentValues[] for
        // bulkInsert.
        context.getContentResolver().bulkInsert(GalaxyContract.BudgetItem.CONTENT_URI, values.toArray(new ContentValues[]{}));
    }

    /**
     * Upserts this item by itemId: it counts existing rows with that bi_id, then inserts when the
     * count is 0 or -1 and otherwise updates those rows with every field. The lookup query sits
     * outside the try, so an exception thrown by it propagates instead of falling back to an
     * insert.
     */
    public void saveItem(Context context) {

        int count = -1;
        Cursor cursor = context.getContentResolver().query(GalaxyContract.BudgetItem.CONTENT_URI, null,
                "bi_id = " + itemId, null, null);

        try {
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            // count stays -1
        } finally {
            if (null != cursor && !cursor.isClosed()) cursor.close();
        }

        ContentValues v = new ContentValues();
        v.put("bi_id", itemId);
        v.put("bi_tab_id", tabId);
        v.put("bi_title", title);
        v.put("bi_cost", cost);
        v.put("bi_price", price);
        v.put("bi_model", model);
        v.put("bi_brand", brand);
        v.put("bi_norm", norm);
        v.put("bi_num", num);
        v.put("bi_is_buy", isBuy);
        v.put("bi_budget", budget);
        v.put("bi_remark", remark);
        v.put("bi_oprice", originalPrice);
        v.put("bi_omodel", originalModel);
        v.put("bi_obrand", originalBrand);
        v.put("bi_onorm", originalNorm);
        v.put("bi_onum", originalNum);
        v.put("bi_oremark", originalRemark);

        // A count of -1 means the cursor was null or counting failed; both cases are treated as a
        // missing row, so the item is inserted.
        if (count == -1 || count == 0) {
            context.getContentResolver().insert(GalaxyContract.BudgetItem.CONTENT_URI, v);
        } else {
            // The update writes bi_id back with the same value, so the key does not change.
            context.getContentResolver().update(GalaxyContract.BudgetItem.CONTENT_URI,v,
                "bi_id = " + itemId, null);
        }
    }
}
