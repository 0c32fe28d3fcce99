/*
 * Moves the stored budget between three forms: the tab and item tables in the database, a nested
 * JSON string, and summary counts and costs in preferences. buildBudgetJson reads the tables into
 * the same nested shape that parseBudgetResponse reads from a reply, so the field keys of the two
 * must stay in step. parseBudgetResponse stores session settings from a reply. Only when no items
 * exist locally does it also replace both tables and call loadBudgetList. loadBudgetList groups
 * items under their tabs and rewrites the count and cost totals in preferences. The format helpers
 * reduce float amounts to at most one decimal place.
 */
package com.lanlatra.galaxy.home.citybudget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.marker.BaseMarker;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.home.bean.BudgetGroup;
import com.lanlatra.galaxy.home.bean.BudgetItem;
import com.lanlatra.galaxy.home.bean.BudgetTab;
import com.lanlatra.lib.log.LogUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static and the class keeps no state; the state lives in the budget tables and in
 * PreferenceHelper.
 */
public class BudgetUtils {
    /**
     * Serializes every stored tab as a name with a data array of items, each item holding its name
     * and a data object of fields, under top-level sumList, sumMoney and stage. Any exception is
     * logged and the partly built object is still returned. Because list is only put after the
     * loop ends, a failure partway leaves list out, and a null tab list gives no list key at all.
     */
    public static String buildBudgetJson(Context context) {
        JSONObject object = new JSONObject();
        try {
            ArrayList<BaseMarker> budgetTabList = BudgetTab.loadAllTabs(context);
            // sumList and sumMoney come from preferences rather than the tables; loadBudgetList
            // writes these keys, with money in ten-thousands rounded to one decimal, e.g. 12300
            // stored as 1.2.
            int sumList = PreferenceHelper.getInstance().getInt2("key_sum_num", 0);
            float sumMoney = PreferenceHelper.getInstance().getFloat2("budget_ori_total_cost", 0);
            int stage = GalaxyAppliaction.getInstance().getStage();
            object.put("sumList", sumList);
            object.put("sumMoney", sumMoney);
            object.put("stage", stage);
            JSONArray tabArray = new JSONArray();
            if (budgetTabList != null) {
                for (BaseMarker marker : budgetTabList) {
                    JSONObject tabObj = new JSONObject();
                    BudgetTab budgetTab = (BudgetTab) marker;
                    tabObj.put("name", budgetTab.title);
                    JSONArray itemArray = new JSONArray();
                    if (budgetTab == null) {
                        continue;
                    }
                    // Items are fetched by tabId, the same id that parseBudgetResponse assigns
                    // from a tab's position in the reply list.
                    ArrayList<BudgetItem> budgetItemList = BudgetItem.loadItemsByTab(context, budgetTab.tabId);

                    if (budgetItemList != null) {
                        for (BudgetItem budgetItem : budgetItemList) {
                            JSONObject itemObj = new JSONObject();
                            itemObj.put("name", budgetItem.title);
                            JSONObject itemDataObj = new JSONObject();
                            // The short keys mirror what parseBudgetResponse reads: type carries
                            // model, size carries norm, and each o-prefixed key carries the
                            // matching original value.
                            itemDataObj.put("brand", budgetItem.brand);
                            itemDataObj.put("type", budgetItem.model);
                            itemDataObj.put("size", budgetItem.norm);
                            itemDataObj.put("price", budgetItem.price);
                            itemDataObj.put("isBuy", budgetItem.isBuy);
                            itemDataObj.put("remark", budgetItem.remark);
                            itemDataObj.put("num", budgetItem.num);
                            itemDataObj.put("budget", budgetItem.budget);
                            itemDataObj.put("obrand", budgetItem.originalBrand);
                            itemDataObj.put("otype", budgetItem.originalModel);
                            itemDataObj.put("osize", budgetItem.originalNorm);
                            itemDataObj.put("onum", budgetItem.originalNum);
                            itemDataObj.put("oprice", budgetItem.originalPrice);
                            itemDataObj.put("oremark", budgetItem.originalRemark);
                            itemObj.put("data", itemDataObj);
                            itemArray.put(itemObj);
                        }
                    }
                    tabObj.put("data", itemArray);
                    tabArray.put(tabObj);
                }
                object.put("list", tabArray);
            }
        } catch (Exception e) {
            LogUtil.error("yi", "create buget json error.", e);
        }
        return object.toString();
    }

    /**
     * Returns the number of stored budget items; the callers below treat 0 as no local budget.
     */
    public static int queryBudgetStatus(Context context) {
        return BudgetItem.countItems(context);
    }

    /**
     * Expects the bundle to hold key_status as a boolean and key_data as JSON text.
     */
    public static void parseBudgetResponse(Context context, Bundle bundle, int event) {
        // event 256 always parses; any other event only when no local budget items exist
        if (event != 256) {
            int budgetStatus = queryBudgetStatus(context);//query budget status
            if (budgetStatus != 0) {
                return;
            }
        }

        // A false status only logs; nothing is parsed or stored.
        boolean success = bundle.getBoolean("key_status");
        if (success) {
            //json data resolve
            String jsonData = bundle.getString("key_data");
            try {
                JSONObject dataObj = new JSONObject(jsonData);
                String status = dataObj.getString("message");
                // Only a message equal to OK, ignoring case, goes on; any other message leaves
                // preferences and tables untouched.
                if (!TextUtils.isEmpty(status) && status.equalsIgnoreCase("OK")) {
                    JSONObject detailObj = dataObj.getJSONObject("data");
                    // getString and getJSONObject throw when a key is missing, so a missing
                    // sessionBudget, layout, style or detail ends the parse in the catch.
                    // optDouble instead yields NaN for a missing area or budget.
                    String sessionBudget = detailObj.getString("sessionBudget");
                    float size = (float) detailObj.optDouble("area");
                    float budget = (float) detailObj.optDouble("budget");
                    String typeId = detailObj.getString("layout");
                    String styleId = detailObj.getString("style");
                    int stageId = detailObj.optInt("stage");
                    PreferenceHelper.getInstance().putValue("key_session_budget", sessionBudget);
                    PreferenceHelper.getInstance().putValue("key_house_area", Float.valueOf(size));
                    PreferenceHelper.getInstance().putValue("key_house_budget", Float.valueOf(budget));
                    // Integer.valueOf throws on non-numeric text. Because style is stored first, a
                    // bad style leaves key_house_type and key_stage unwritten and skips the table
                    // rebuild.
                    PreferenceHelper.getInstance().putValue("key_house_style", Integer.valueOf(styleId));
                    PreferenceHelper.getInstance().putValue("key_house_type", Integer.valueOf(typeId));
                    PreferenceHelper.getInstance().putValue("key_stage", stageId);
                    // Checked again because event 256 skips the first check, so a reply never
                    // overwrites items that already exist locally.
                    int budgetStatus = queryBudgetStatus(context);
                    if (budgetStatus == 0) {
                        JSONObject obj = detailObj.getJSONObject("detail");
                        int sum_num = obj.optInt("sumList");
                        float sumMoney = (float) obj.optDouble("sumMoney");
                        JSONArray valueArray = obj.optJSONArray("list");
                        ArrayList<BudgetGroup> budgetList = new ArrayList<BudgetGroup>();
                        ArrayList<BudgetItem> budgetItems = new ArrayList<BudgetItem>();
                        ArrayList<BudgetTab> budgetTabs = new ArrayList<>();
                        if (valueArray != null) {
                            int len = valueArray.length();
                            // startId numbers items consecutively across all tabs. For example,
                            // tabs of 3 and 2 items get item ids 0 to 2 and 3 to 4, while their
                            // tabId values are 0 and 1, the index in list.
                            int startId = 0;
                            for (int tabId = 0; tabId < len; tabId++) {
                                JSONObject valObj = valueArray.getJSONObject(tabId);
                                BudgetGroup budgetGroup = new BudgetGroup();
                                budgetGroup.name = valObj.getString("name");
                                BudgetTab budgetTab = new BudgetTab();
                                budgetTab.tabId = tabId;
                                budgetTab.title = budgetGroup.name;
                                budgetTabs.add(budgetTab);

                                JSONArray dataArray = valObj.getJSONArray("data");
                                int length = dataArray.length();
                                for (int index = 0; index < length; index++) {
                                    JSONObject data = dataArray.getJSONObject(index);
                                    BudgetItem budgetItem = new BudgetItem();
                                    budgetItem.title = data.getString("name");
                                    budgetItem.itemId = startId;
                                    budgetItem.tabId = tabId;
                                    String brand = data.getJSONObject("data").optString("brand");
                                    String model = data.getJSONObject("data").optString("type");
                                    String norm = data.getJSONObject("data").optString("size");
                                    float price = (float) data.getJSONObject("data").optDouble("price", 0);
                                    float num = (float) data.getJSONObject("data").optDouble("num");
                                    // remark and the four o-prefixed text fields use getString, so
                                    // any of them missing aborts the whole parse; brand, type and
                                    // size fall back to empty text instead.
                                    String remark = data.getJSONObject("data").getString("remark");
                                    if (TextUtils.isEmpty(brand)) {
                                        brand = "";
                                    }
                                    budgetItem.brand = brand;
                                    if (TextUtils.isEmpty(model)) {
                                        model = "";
                                    }
                                    budgetItem.model = model;
                                    if (TextUtils.isEmpty(norm)) {
                                        norm = "";
                                    }
                                    budgetItem.norm = norm;
                                    // A missing or zero price is stored as 1, so an item with num
                                    // 4 later adds 4 to the cost total in loadBudgetList.
                                    if (price == 0) {
                                        price = 1;
                                    }
                                    budgetItem.price = price;
                                    // The float count is cast toward zero, so 2.7 becomes 2.
                                    budgetItem.num = (int) num;
                                    budgetItem.isBuy = data.getJSONObject("data").optInt("isBuy");
                                    if (TextUtils.isEmpty(remark)) {
                                        remark = "";
                                    }
                                    budgetItem.remark = remark;
                                    budgetItem.budget = (float) data.getJSONObject("data").optDouble("budget");
                                    budgetItem.originalBrand = data.getJSONObject("data").getString("obrand");
                                    budgetItem.originalModel = data.getJSONObject("data").getString("otype");
                                    budgetItem.originalNorm = data.getJSONObject("data").getString("osize");
                                    budgetItem.originalPrice = (float) data.getJSONObject("data").optDouble("oprice");
                                    budgetItem.originalNum = data.getJSONObject("data").optInt("onum");
                                    budgetItem.originalRemark = data.getJSONObject("data").getString("oremark");
                                    budgetItems.add(budgetItem);
                                    startId++;
                                }
                                budgetGroup.items = budgetItems;
                                budgetList.add(budgetGroup);
                            }
                            // formatFloatNoPoint stores 12.0 as 12.0 and 12.34 as 12.3. Both keys
                            // are rewritten moments later by loadBudgetList from the inserted
                            // rows.
                            PreferenceHelper.getInstance().putValue("key_sum_num", Integer.valueOf(sum_num));
                            PreferenceHelper.getInstance().putValue("budget_ori_total_cost", formatFloatNoPoint(sumMoney));
                            // Both tables are emptied before inserting, so no rows of an earlier
                            // budget remain beside the new ones.
                            BudgetTab.deleteAllTabs(context);
                            BudgetItem.deleteAllItems(context);
                            BudgetTab.insertTabs(context, budgetTabs);
                            BudgetItem.insertItems(context, budgetItems);
                            // Called for its side effect of recomputing the preference totals from
                            // the new rows; the returned groups are not used.
                            loadBudgetList(context);
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.error("yi", "resolve budget list data error.", e);
            }
        } else {
            LogUtil.error("yi", "");
        }
    }

    /**
     * Keeps tab order and drops tabs that have no items. Items with isBuy 1 add to budget_item_num
     * and add originalPrice times originalNum to budget_total_cost; all others add to key_sum_num
     * and add price times num to budget_ori_total_cost. Both costs are divided by 10000 and
     * rounded to one decimal, e.g. unbought items of 500 times 3 and 1080 times 10 give 12300,
     * stored as 1.2.
     */
    public static ArrayList<BudgetGroup> loadBudgetList(Context context) {
        ArrayList<BudgetGroup> budgetList = new ArrayList<BudgetGroup>();
        ArrayList<BaseMarker> budgetTabList = BudgetTab.loadAllTabs(context);
        ArrayList<BaseMarker> budgetItemList = BudgetItem.loadAllItems(context);
        float originalTotalCost = 0;
        float totalCost = 0;
        int sumNum = 0;
        int sum_num = 0;
        // With no tabs, the empty list returns before any preference is written, so earlier totals
        // stay as they were.
        if (budgetTabList == null || budgetTabList.isEmpty()) {
            return budgetList;
        }

        for (BaseMarker marker : budgetTabList) {
            BudgetTab budgetTab = (BudgetTab) marker;
            String title = budgetTab.title;
            int tabId = budgetTab.tabId;

            BudgetGroup budgetGroup = new BudgetGroup();
            budgetGroup.name = title;
            ArrayList<BudgetItem> budgetItems = new ArrayList<BudgetItem>();
            // Every item is scanned once per tab, so the work grows with tabs times items.
            for (BaseMarker baseMarker : budgetItemList) {
                BudgetItem item = (BudgetItem) baseMarker;
                if (item.tabId == tabId) {
                    if (item.isBuy == 1) {
                        sumNum += 1;
                        originalTotalCost += (item.originalPrice * item.originalNum);
                    } else {
                        sum_num += 1;
                        totalCost += (item.price * item.num);
                    }
                    budgetItems.add(item);
                }
            }
            budgetGroup.items = budgetItems;
            if (budgetGroup.items != null && !budgetGroup.items.isEmpty()) {
                budgetList.add(budgetGroup);
            }
        }

        PreferenceHelper.getInstance().putValue("budget_item_num", Integer.valueOf(sumNum));
        PreferenceHelper.getInstance().putValue("budget_total_cost", roundOneDecimal(originalTotalCost / 10000));
        PreferenceHelper.getInstance().putValue("key_sum_num", Integer.valueOf(sum_num));
        PreferenceHelper.getInstance().putValue("budget_ori_total_cost", roundOneDecimal(totalCost / 10000));
        return budgetList;
    }

    /**
     * US symbols keep the decimal separator a dot that Float.valueOf can parse. For example,
     * 1.2345 formats as 1.2, and 0.04 formats as .0, which parses as 0.0.
     */
    public static float roundOneDecimal(float value) {
        DecimalFormat df = new DecimalFormat("###.0", new DecimalFormatSymbols(Locale.US));
        return Float.valueOf(df.format(value));
    }

    /**
     * Decides from the text of String.valueOf whether the fraction is zero. 12.0 gives tmp 0 and
     * returns 12.0 through the ### pattern, while 12.34 gives tmp 34 and returns 12.3. For
     * exponent text such as 1.2E7, tmp is 2E7, parsing fails, and the catch formats with ###
     * instead.
     */
    public static float formatFloatNoPoint(float value) {
        DecimalFormat df = new DecimalFormat("###");
        int start = String.valueOf(value).indexOf(".");
        try {
            String tmp = String.valueOf(value).substring(start + 1);
            LogUtil.error("yi", "formFloatNoPoint >> value : " + value + " ; tmp  : " + tmp + " Integer.parseInt(tmp) == 0 : " + (Integer.parseInt(tmp) == 0)
                    + " ; Float.valueOf(df.format(value) " + Float.valueOf(df.format(value)));
            if (Integer.parseInt(tmp) == 0) {
                return Float.valueOf(df.format(value));
            }
            df = new DecimalFormat("###.0", new DecimalFormatSymbols(Locale.US));
            return Float.valueOf(df.format(value));
        } catch (Exception e) {
            return Float.valueOf(df.format(value));
        }
    }

    /**
     * Makes the same decision as formatFloatNoPoint but returns text: 12.0 gives 12 and 12.34
     * gives 12.3.
     */
    public static String formatFloatToString(float value) {
        DecimalFormat df = new DecimalFormat("###");
        int start = String.valueOf(value).indexOf(".");
        try {
            String tmp = String.valueOf(value).substring(start + 1);
            LogUtil.error("yi", "formatFloatToString >> value : " + value + " ; tmp  : " + tmp);
            if (Integer.parseInt(tmp) == 0) {
                // Cuts the text at the dot, so no rounding takes place on this path.
                return String.valueOf(value).substring(0, start);
            }
            df = new DecimalFormat("###.0", new DecimalFormatSymbols(Locale.US));
            return String.valueOf(Float.valueOf(df.format(value)));
        } catch (Exception e) {
            // Reached when the fraction text is not a plain integer, as in the exponent form of
            // large values.
            return String.valueOf(Float.valueOf(df.format(value)));
        }
    }
}
