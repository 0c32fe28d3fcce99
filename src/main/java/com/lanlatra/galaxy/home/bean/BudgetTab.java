/*
 * Stores budget tabs, each a numeric id plus a title, in the BudgetTab content provider table and
 * looks them up. loadAllTabs is the only read path and returns tabs in ascending id order. Each
 * find method reloads that full list on every call and scans it in that order. insertTabs and
 * deleteAllTabs work in bulk, while saveTab upserts one tab by its id.
 */
package com.lanlatra.galaxy.home.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.lanlatra.galaxy.common.base.marker.BaseMarker;
import com.lanlatra.galaxy.common.db.GalaxyContract;
import com.lanlatra.lib.log.LogUtil;

import java.util.ArrayList;

public class BudgetTab extends BaseMarker {

    public int tabId;
    public String title;

    /**
     * Returns every tab sorted by bt_budget_tab_id ascending, or an empty list when the provider
     * gives no cursor; findTabIndexByTitle's index refers to positions in this order.
     */
    public static ArrayList<BaseMarker> loadAllTabs(Context context) {
        Cursor cursor = context.getContentResolver().query(GalaxyContract.BudgetTab.CONTENT_URI, null,
                null, null, "bt_budget_tab_id ASC ");
        ArrayList<BaseMarker> tabList = new ArrayList<>();
        if (cursor != null) {
            Log.d("yi", "BudgetTabBean >> queryList >> cursor.count : " + cursor.getCount());
            if (cursor.moveToFirst()) {
                while(!cursor.isAfterLast()) {
                    BudgetTab bean = new BudgetTab();
                    bean.tabId = cursor.getInt(cursor.getColumnIndex("bt_budget_tab_id"));
                    bean.title = cursor.getString(cursor.getColumnIndex("bt_budget_tab_title"));
                    tabList.add(bean);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return tabList;
    }

    /**
     * 根据tab标题查找在数据库中对应的tabId. 按照顺序查找
     */
    public static int findTabIdByTitle(Context context, String matchTitle) {
        // Returns the id of the first tab whose title contains matchTitle (an exact match also
        // counts as containing it). A tab titled "Living Room" with a lower id therefore wins over
        // a later tab titled exactly "Room". Returns -1 when nothing matches.
        ArrayList<BaseMarker> tabList = loadAllTabs(context);
        if (null != tabList && !tabList.isEmpty()) {
            for (BaseMarker marker : tabList) {
                BudgetTab tabBean = (BudgetTab) marker;
                if (null != tabBean &&
                        (tabBean.title.equals(matchTitle) || tabBean.title.contains(matchTitle))) {
                    return tabBean.tabId;
                }
            }
        }
        return -1;
    }

    /**
     * Uses the same matching as findTabIdByTitle but returns the list position rather than the id:
     * for tabs with ids 3, 5 and 9 where only id 5 matches, the result is 1, not 5. Returns -1
     * when nothing matches.
     */
    public static int findTabIndexByTitle(Context context, String matchTitle) {
        ArrayList<BaseMarker> tabList = loadAllTabs(context);
        if (null != tabList && !tabList.isEmpty()) {
            int size = tabList.size();
            for (int i = 0; i < size; i++) {
                BudgetTab tabBean = (BudgetTab) tabList.get(i);
                if (null != tabBean &&
                        (tabBean.title.equals(matchTitle) || tabBean.title.contains(matchTitle))) {
                    LogUtil.debug("yi", "queryTabIndexInList >> title : " + matchTitle + " ; id : " + tabBean.tabId + " ; indx : " + i);
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the title of the tab with exactly this id, or an empty string rather than null when
     * no tab has it.
     */
    public static String findTabTitleById(Context context, int matchId) {
        ArrayList<BaseMarker> tabList = loadAllTabs(context);
        if (null != tabList && !tabList.isEmpty()) {
            for (BaseMarker marker : tabList) {
                BudgetTab tabBean = (BudgetTab) marker;
                if (null != tabBean &&
                        tabBean.tabId == matchId) {
                    return tabBean.title;
                }
            }
        }
        return "";

    }

    /**
     * Adds all given tabs in a single bulkInsert; a null or empty list returns without calling the
     * provider. Existing rows are left in place, and only deleteAllTabs removes them.
     */
    public static void insertTabs(Context context, ArrayList<BudgetTab> templateTabs) {
        ArrayList<ContentValues> values = new ArrayList<>();

        if (null == templateTabs || templateTabs.isEmpty()) {
            return;
        }
        for (BudgetTab item : templateTabs) {
            ContentValues v = new ContentValues();
            v.put("bt_budget_tab_id", item.tabId);
            v.put("bt_budget_tab_title", item.title);
            values.add(v);
        }

        context.getContentResolver().bulkInsert(GalaxyContract.BudgetTab.CONTENT_URI,
            values.toArray(new ContentValues[]{}));
    }

    public static void deleteAllTabs(Context context) {
        context.getContentResolver().delete(GalaxyContract.BudgetTab.CONTENT_URI, null, null);
    }

    /**
     * Upserts this tab by tabId: a lookup counts rows with that id, then a count of 0 or -1 leads
     * to an insert and any other count to an update of id and title. Because the lookup is inside
     * the try, a failing query leaves count at -1 and falls through to an insert.
     */
    public void saveTab(Context context) {
        int count = -1;
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(GalaxyContract.BudgetTab.CONTENT_URI, null,
                    "bt_budget_tab_id = " + tabId, null, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            Log.d("yi", "save error . ", e);
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        LogUtil.debug("yi", "save >> count : " + count);
        if (count == -1 || count == 0) {
            ContentValues v = new ContentValues();
            v.put("bt_budget_tab_id", tabId);
            v.put("bt_budget_tab_title", title);
            // insert returns the new row's Uri, which is only logged.
            Uri uri = context.getContentResolver().insert(GalaxyContract.BudgetTab.CONTENT_URI, v);
            LogUtil.debug("yi", "save >>>>>> title : " + title + "; id : " + tabId + " ; uri : " + uri);
        } else {
            ContentValues v = new ContentValues();
            v.put("bt_budget_tab_id", tabId);
            v.put("bt_budget_tab_title", title);
            context.getContentResolver().update(GalaxyContract.BudgetTab.CONTENT_URI, v,
                    "bt_budget_tab_id = " + tabId, null);
        }
    }
}
