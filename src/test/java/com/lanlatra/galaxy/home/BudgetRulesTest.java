/*
 * Drives BudgetTab and BudgetItem storage through BudgetUtils under Robolectric, with both tables
 * emptied before every test. Each test either inserts rows or feeds in a parsed server reply. It
 * then reads the results back from the returned groups, from the stored items and from the totals
 * BudgetUtils writes to PreferenceHelper under keys such as budget_ori_total_cost.
 */
package com.lanlatra.galaxy.home;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;

import com.facebook.soloader.SoLoader;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.home.bean.BudgetGroup;
import com.lanlatra.galaxy.home.bean.BudgetItem;
import com.lanlatra.galaxy.home.bean.BudgetTab;
import com.lanlatra.galaxy.home.citybudget.BudgetUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The budget table the budget screens show: bought and planned items are summed apart, in units
 * of 10000, and a server budget replaces the stored one only where the rules allow.
 */
@RunWith(RobolectricTestRunner.class)
public class BudgetRulesTest {

    @BeforeClass
    public static void hostHasNoNativeLibraries() {
        SoLoader.setInTestMode();
    }

    @Before
    public void noStoredBudget() {
        // Clearing both tables means every test starts with no stored budget, above all the one
        // checking that a server reply fills only an empty table.
        BudgetTab.deleteAllTabs(RuntimeEnvironment.getApplication());
        BudgetItem.deleteAllItems(RuntimeEnvironment.getApplication());
    }

    @Test
    public void boughtAndPlannedItemsAreSummedApartAndEmptyRoomsLeftOut() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<BudgetTab> tabs = new ArrayList<BudgetTab>();
        tabs.add(tab(0, "客厅"));
        tabs.add(tab(1, "卧室"));
        tabs.add(tab(2, "厨房"));
        BudgetTab.insertTabs(context, tabs);
        ArrayList<BudgetItem> items = new ArrayList<BudgetItem>();
        items.add(item(0, 0, "沙发", 0, 3000, 3));
        items.add(item(1, 0, "电视", 1, 2500, 2));
        items.add(item(2, 2, "橱柜", 0, 12000, 1));
        BudgetItem.insertItems(context, items);

        ArrayList<BudgetGroup> groups = BudgetUtils.loadBudgetList(context);

        // 卧室 has no items, so only two groups come back, in tab order.
        assertEquals(2, groups.size());
        assertEquals("客厅", groups.get(0).name);
        assertEquals(2, groups.get(0).items.size());
        assertEquals("厨房", groups.get(1).name);
        PreferenceHelper prefs = PreferenceHelper.getInstance();
        // The isBuy 0 items are 沙发 3000×3 and 橱柜 12000×1: 2 items, and 21000/10000 = 2.1. The
        // isBuy 1 item 电视 2500×2 gives 1 item, and 5000/10000 = 0.5.
        assertEquals(2, prefs.getInt("key_sum_num", -1));
        assertEquals(2.1f, prefs.getFloat("budget_ori_total_cost", -1f), 0.001f);
        assertEquals(1, prefs.getInt("budget_item_num", -1));
        assertEquals(0.5f, prefs.getFloat("budget_total_cost", -1f), 0.001f);
        // 2 is both 厨房's tabId and its position among the inserted tabs.
        assertEquals(2, BudgetTab.findTabIndexByTitle(context, "厨房"));
    }

    @Test
    public void aCommaDecimalLocaleStillSumsTheTable() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<BudgetTab> tabs = new ArrayList<BudgetTab>();
        tabs.add(tab(0, "客厅"));
        BudgetTab.insertTabs(context, tabs);
        ArrayList<BudgetItem> items = new ArrayList<BudgetItem>();
        items.add(item(0, 0, "沙发", 0, 3500, 6));
        BudgetItem.insertItems(context, items);
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma, yet 3500×6 = 21000 must still sum to 2.1
        // and format as "2.1". The old default is restored in finally so that later tests keep
        // their locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            BudgetUtils.loadBudgetList(context);
            float total = PreferenceHelper.getInstance().getFloat("budget_ori_total_cost", -1f);
            assertEquals(2.1f, total, 0.001f);
            assertEquals("2.1", BudgetUtils.formatFloatToString(total));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void serverBudgetFillsAnEmptyTableButNotAStoredOne() {
        Context context = RuntimeEnvironment.getApplication();
        // Into an empty table, the reply's items get ids 0, 1 and 2 in list order, and each room's
        // tabId follows room order, so 橱柜 lands in tab 1.
        BudgetUtils.parseBudgetResponse(context, reply("s1", "[{\"name\":\"客厅\",\"data\":[" + entry("沙发", 3000, 2)
                + "," + entry("茶几", 0, 1) + "]},{\"name\":\"厨房\",\"data\":[" + entry("橱柜", 8000, 1) + "]}]"), 254);

        BudgetItem table = BudgetItem.loadItem(context, 1);
        assertEquals("茶几", table.title);
        // 茶几 was sent with price 0 and is stored with price 1.
        assertEquals(1f, table.price, 0f);
        BudgetItem cabinet = BudgetItem.loadItem(context, 2);
        assertEquals(1, cabinet.tabId);
        assertEquals("s1", PreferenceHelper.getInstance().getString("key_session_budget", null));
        // The total is 3000×2 + 1×1 + 8000×1 = 14001, and 14001/10000 = 1.4001, which is within
        // the 0.001 tolerance of 1.4.
        assertEquals(1.4f, PreferenceHelper.getInstance().getFloat("budget_ori_total_cost", -1f), 0.001f);

        // A second reply, with a new session and one other room, arrives once a table is already
        // stored.
        BudgetUtils.parseBudgetResponse(context, reply("s2", "[{\"name\":\"书房\",\"data\":[" + entry("书架", 500, 1)
                + "]}]"), 254);

        // The three stored items and session s1 remain, so the second reply was not applied.
        assertEquals(3, BudgetItem.countItems(context));
        assertEquals("s1", PreferenceHelper.getInstance().getString("key_session_budget", null));
    }

    private static BudgetTab tab(int id, String title) {
        BudgetTab tab = new BudgetTab();
        tab.tabId = id;
        tab.title = title;
        return tab;
    }

    /**
     * Builds an item whose original fields equal its current ones, with the text fields set to
     * empty strings so that none is null.
     */
    private static BudgetItem item(int id, int tabId, String title, int isBuy, float price, int num) {
        BudgetItem item = new BudgetItem();
        item.itemId = id;
        item.tabId = tabId;
        item.title = title;
        item.isBuy = isBuy;
        item.price = price;
        item.num = num;
        item.originalPrice = price;
        item.originalNum = num;
        item.model = item.brand = item.norm = item.remark = "";
        item.originalModel = item.originalBrand = item.originalNorm = item.originalRemark = "";
        return item;
    }

    /**
     * Builds one item of the reply's JSON: price and num are repeated as oprice and onum, isBuy is
     * 0 and the text fields are empty.
     */
    private static String entry(String name, int price, int num) {
        return "{\"name\":\"" + name + "\",\"data\":{\"brand\":\"\",\"type\":\"\",\"size\":\"\",\"price\":" + price
                + ",\"num\":" + num + ",\"isBuy\":0,\"remark\":\"\",\"budget\":0,\"obrand\":\"\",\"otype\":\"\","
                + "\"osize\":\"\",\"oprice\":" + price + ",\"onum\":" + num + ",\"oremark\":\"\"}}";
    }

    /**
     * Builds a reply Bundle with key_status true; only the session id and the room list vary,
     * while every other field, sumMoney 14001 included, is fixed.
     */
    private static Bundle reply(String session, String list) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_status", true);
        bundle.putString("key_data", "{\"message\":\"OK\",\"data\":{\"sessionBudget\":\"" + session + "\",\"area\":90,"
                + "\"budget\":12,\"layout\":\"2\",\"style\":\"3\",\"stage\":1,\"detail\":{\"sumList\":3,\"sumMoney\":"
                + "14001,\"list\":" + list + "}}}");
        return bundle;
    }
}
