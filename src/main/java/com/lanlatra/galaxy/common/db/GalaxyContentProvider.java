/*
 * Exposes the app's SQLite tables to other components through the content authority
 * com.lanlatra.galaxy, with one collection path and one single-row path per table. A static
 * UriMatcher turns each incoming URI into an integer code. getType, delete, insert, query, update
 * and bulkInsert each switch on that code to pick a MIME type, a table name, a projection map or a
 * key column. All database access goes through the one GalaxyDbHelper stored in onCreate, so
 * onCreate must run before any operation touches the database. delete, insert and update can call
 * ContentResolver.notifyChange, and query registers each cursor it returns for change notification
 * on the caller's URI.
 */
package com.lanlatra.galaxy.common.db;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

import com.lanlatra.lib.log.LogUtil;

import java.util.HashMap;

/**
 * 对外暴露数据接口
 */
public class GalaxyContentProvider extends ContentProvider {

    /**
     * Match codes come in pairs. The odd value marks a table's collection URI and the next even
     * value marks the URI of one row of that table, giving 15 pairs from 1 to 30. The values only
     * need to be distinct, because they are used only as return values of uriMatcher.match and as
     * case labels in the switches below.
     */
    private static final int searchHistoryDirCode = 1;

    /**
     * Pairs with searchHistoryDirCode; a URI with one extra path segment after search_history
     * resolves to this code instead.
     */
    private static final int searchHistoryItemCode = 2;

    private static final int provinceDirCode = 3;

    private static final int provinceItemCode = 4;

    private static final int cityDirCode = 5;

    private static final int cityItemCode = 6;

    private static final int processDirCode = 7;

    private static final int processItemCode = 8;

    private static final int medicineDirCode = 9;

    private static final int medicineItemCode = 10;

    private static final int schoolRoomDirCode = 11;

    private static final int schoolRoomItemCode = 12;

    private static final int ownerHotDirCode = 13;

    private static final int ownerHotItemCode = 14;

    private static final int budgetTabDirCode = 15;

    private static final int budgetTabItemCode = 16;

    private static final int budgetItemDirCode = 17;

    /**
     * The item code of the budget_item table; the name repeats "Item" because the table itself is
     * called budget_item.
     */
    private static final int budgetItemItemCode = 18;

    private static final int bigPicDirCode = 19;

    private static final int bigPicItemCode = 20;

    private static final int spPicDirCode = 21;

    private static final int spPicItemCode = 22;

    private static final int chTabDirCode = 23;

    private static final int chTabItemCode = 24;

    private static final int bcTabDirCode = 25;

    private static final int bcTabItemCode = 26;

    private static final int mcTabDirCode = 27;

    private static final int mcTabItemCode = 28;

    private static final int sthTabDirCode = 29;

    private static final int sthTabItemCode = 30;

    /**
     * Built with NO_MATCH, so any URI not registered below makes match return UriMatcher.NO_MATCH
     * (-1), which every switch in this class sends to its default branch.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI("com.lanlatra.galaxy", "search_history", searchHistoryDirCode);
        uriMatcher.addURI("com.lanlatra.galaxy", "search_history/*", searchHistoryItemCode);
        uriMatcher.addURI("com.lanlatra.galaxy", "big_pic", bigPicDirCode);
        uriMatcher.addURI("com.lanlatra.galaxy", "big_pic/*", bigPicItemCode);
        uriMatcher.addURI("com.lanlatra.galaxy", "sp_pic", spPicDirCode);
        uriMatcher.addURI("com.lanlatra.galaxy", "sp_pic/*", spPicItemCode);
        uriMatcher.addURI("com.lanlatra.galaxy", "province", provinceDirCode);
        uriMatcher.addURI("com.lanlatra.galaxy", "province/*", provinceItemCode);
        uriMatcher.addURI("com.lanlatra.galaxy", "city", cityDirCode);
        uriMatcher.addURI("com.lanlatra.galaxy", "city/*", cityItemCode);
        uriMatcher.addURI("com.lanlatra.galaxy", "process", processDirCode);
        uriMatcher.addURI("com.lanlatra.galaxy", "process/*", processItemCode);
        uriMatcher.addURI("com.lanlatra.galaxy", "medicine", medicineDirCode);
        uriMatcher.addURI("com.lanlatra.galaxy", "medicine/*", medicineItemCode);
        uriMatcher.addURI("com.lanlatra.galaxy", "school_room", schoolRoomDirCode);
        uriMatcher.addURI("com.lanlatra.galaxy", "school_room/*", schoolRoomItemCode);
        uriMatcher.addURI("com.lanlatra.galaxy", "owner_hot", ownerHotDirCode);
        uriMatcher.addURI("com.lanlatra.galaxy", "owner_hot/*", ownerHotItemCode);
        uriMatcher.addURI("com.lanlatra.galaxy", "budget_tab", budgetTabDirCode);
        uriMatcher.addURI("com.lanlatra.galaxy", "budget_tab/*", budgetTabItemCode);
        uriMatcher.addURI("com.lanlatra.galaxy", "budget_item", budgetItemDirCode);
        uriMatcher.addURI("com.lanlatra.galaxy", "budget_item/*", budgetItemItemCode);

        // The four tab tables registered below follow the same collection and single-row pattern
        // as the tables above.
        uriMatcher.addURI("com.lanlatra.galaxy", "ch_tab", chTabDirCode);
        uriMatcher.addURI("com.lanlatra.galaxy", "ch_tab/*", chTabItemCode);

        uriMatcher.addURI("com.lanlatra.galaxy", "bc_tab", bcTabDirCode);
        uriMatcher.addURI("com.lanlatra.galaxy", "bc_tab/*", bcTabItemCode);

        uriMatcher.addURI("com.lanlatra.galaxy", "mc_tab", mcTabDirCode);
        uriMatcher.addURI("com.lanlatra.galaxy", "mc_tab/*", mcTabItemCode);

        uriMatcher.addURI("com.lanlatra.galaxy", "sth_tab", sthTabDirCode);
        uriMatcher.addURI("com.lanlatra.galaxy", "sth_tab/*", sthTabItemCode);
    }

    /**
     * Projection maps for SQLiteQueryBuilder, one per table, filled in the second static block.
     * Each key is a column name a caller may ask for, and each value is the SQL text placed in the
     * SELECT list for that name.
     */
    private static HashMap<String, String> searchHistoryProjection;

    private static HashMap<String, String> bigPicProjection;

    private static HashMap<String, String> spPicProjection;

    private static HashMap<String, String> provinceProjection;

    private static HashMap<String, String> cityProjection;

    private static HashMap<String, String> processProjection;

    private static HashMap<String, String> medicineProjection;

    private static HashMap<String, String> schoolRoomProjection;

    private static HashMap<String, String> ownerHotProjection;

    private static HashMap<String, String> budgetTabProjection;

    private static HashMap<String, String> budgetItemProjection;

    private static HashMap<String, String> chTabProjection;

    private static HashMap<String, String> bcTabProjection;

    private static HashMap<String, String> mcTabProjection;

    private static HashMap<String, String> sthTabProjection;

    static {
        // Every entry maps a name to itself, so requested names pass through unchanged and the
        // maps only limit which names are accepted. Once a map is set on a query builder,
        // requesting a column that is not a key makes the query throw IllegalArgumentException. A
        // null projection selects every value in the map. A column added to a table must also be
        // added to its map here before query can return it.
        searchHistoryProjection = new HashMap<>();
        searchHistoryProjection.put("_id", "_id");
        searchHistoryProjection.put("sh_type", "sh_type");
        searchHistoryProjection.put("sh_keyword", "sh_keyword");
        searchHistoryProjection.put("sh_add_time", "sh_add_time");

        // Carries the five picture columns plus _id. A projection naming any other column of
        // tb_big_pic is rejected by the query builder.
        bigPicProjection = new HashMap<>();
        bigPicProjection.put("_id", "_id");
        bigPicProjection.put("bp_pic_id", "bp_pic_id");
        bigPicProjection.put("bp_pic_title", "bp_pic_title");
        bigPicProjection.put("bp_pic_url", "bp_pic_url");
        bigPicProjection.put("bp_view_count", "bp_view_count");
        bigPicProjection.put("bp_pic_tag", "bp_pic_tag");

        spPicProjection = new HashMap<>();
        spPicProjection.put("_id", "_id");
        spPicProjection.put("sp_pic_id", "sp_pic_id");
        spPicProjection.put("sp_pic_title", "sp_pic_title");

        provinceProjection = new HashMap<>();
        provinceProjection.put("_id", "_id");
        provinceProjection.put("pv_province_id", "pv_province_id");
        provinceProjection.put("pv_province_name", "pv_province_name");

        cityProjection = new HashMap<>();
        cityProjection.put("_id", "_id");
        cityProjection.put("ct_province_id", "ct_province_id");
        cityProjection.put("ct_city_id", "ct_city_id");
        cityProjection.put("ct_city_name", "ct_city_name");

        processProjection = new HashMap<>();
        processProjection.put("_id", "_id");
        processProjection.put("pro_process_id", "pro_process_id");
        processProjection.put("pro_process_name", "pro_process_name");
        processProjection.put("pro_process_is_group", "pro_process_is_group");
        processProjection.put("pro_process_status", "pro_process_status");
        processProjection.put("pro_process_um_topic_id", "pro_process_um_topic_id");

        medicineProjection = new HashMap<>();
        medicineProjection.put("_id", "_id");
        medicineProjection.put("med_medicine_id", "med_medicine_id");
        medicineProjection.put("med_medicine_title", "med_medicine_title");
        medicineProjection.put("med_medicine_des", "med_medicine_des");
        medicineProjection.put("med_process_id", "med_process_id");

        schoolRoomProjection = new HashMap<>();
        schoolRoomProjection.put("_id", "_id");
        schoolRoomProjection.put("sr_school_room_id", "sr_school_room_id");
        schoolRoomProjection.put("sr_news_id", "sr_news_id");
        schoolRoomProjection.put("sr_school_room_icon_path", "sr_school_room_icon_path");
        schoolRoomProjection.put("sr_school_room_title", "sr_school_room_title");
        schoolRoomProjection.put("sr_school_room_des", "sr_school_room_des");
        schoolRoomProjection.put("sr_school_room_collect", "sr_school_room_collect");
        schoolRoomProjection.put("sr_process_id", "sr_process_id");

        ownerHotProjection = new HashMap<>();
        ownerHotProjection.put("_id", "_id");
        ownerHotProjection.put("oh_owner_hot_id", "oh_owner_hot_id");
        ownerHotProjection.put("oh_owner_hot_post_id", "oh_owner_hot_post_id");
        ownerHotProjection.put("oh_owner_hot_title", "oh_owner_hot_title");
        ownerHotProjection.put("oh_owner_hot_label", "oh_owner_hot_label");
        ownerHotProjection.put("oh_owner_hot_icon_path", "oh_owner_hot_icon_path");
        ownerHotProjection.put("oh_owner_hot_owner_name", "oh_owner_hot_owner_name");
        ownerHotProjection.put("oh_owner_release_time", "oh_owner_release_time");
        ownerHotProjection.put("oh_owner_hot_browse_num", "oh_owner_hot_browse_num");
        ownerHotProjection.put("oh_owner_hot_collect_num", "oh_owner_hot_collect_num");
        ownerHotProjection.put("oh_owner_hot_comment_num", "oh_owner_hot_comment_num");
        ownerHotProjection.put("oh_owner_hot_process_id", "oh_owner_hot_process_id");
        ownerHotProjection.put("oh_owner_hot_share_link", "oh_owner_hot_share_link");
        ownerHotProjection.put("oh_owner_hot_stage_name", "oh_owner_hot_stage_name");

        budgetTabProjection = new HashMap<>();
        budgetTabProjection.put("_id", "_id");
        budgetTabProjection.put("bt_budget_tab_id", "bt_budget_tab_id");
        budgetTabProjection.put("bt_budget_tab_title", "bt_budget_tab_title");

        // Lists the same eighteen data columns, plus _id, that bulkInsert writes for budget items.
        // Keeping the two lists in step lets every bulk-inserted column be read back through
        // query.
        budgetItemProjection = new HashMap<>();
        budgetItemProjection.put("_id", "_id");
        budgetItemProjection.put("bi_id", "bi_id");
        budgetItemProjection.put("bi_tab_id", "bi_tab_id");
        budgetItemProjection.put("bi_title", "bi_title");
        budgetItemProjection.put("bi_cost", "bi_cost");
        budgetItemProjection.put("bi_price", "bi_price");
        budgetItemProjection.put("bi_model", "bi_model");
        budgetItemProjection.put("bi_brand", "bi_brand");
        budgetItemProjection.put("bi_norm", "bi_norm");
        budgetItemProjection.put("bi_num", "bi_num");
        budgetItemProjection.put("bi_is_buy", "bi_is_buy");
        budgetItemProjection.put("bi_budget", "bi_budget");
        budgetItemProjection.put("bi_remark", "bi_remark");
        budgetItemProjection.put("bi_oprice", "bi_oprice");
        budgetItemProjection.put("bi_omodel", "bi_omodel");
        budgetItemProjection.put("bi_obrand", "bi_obrand");
        budgetItemProjection.put("bi_onorm", "bi_onorm");
        budgetItemProjection.put("bi_onum", "bi_onum");
        budgetItemProjection.put("bi_oremark", "bi_oremark");

        // The four tab tables have small maps of their own; each includes _id.
        chTabProjection = new HashMap<>();
        chTabProjection.put("_id", "_id");
        chTabProjection.put("ch_tab_city_id", "ch_tab_city_id");
        chTabProjection.put("ch_tab_city_name", "ch_tab_city_name");
        chTabProjection.put("ch_tab_city_hotline", "ch_tab_city_hotline");

        bcTabProjection = new HashMap<>();
        bcTabProjection.put("_id", "_id");
        bcTabProjection.put("bc_tab_id", "bc_tab_id");
        bcTabProjection.put("bc_tab_name", "bc_tab_name");

        mcTabProjection = new HashMap<>();
        mcTabProjection.put("_id", "_id");
        mcTabProjection.put("mc_tab_id", "mc_tab_id");
        mcTabProjection.put("mc_tab_name", "mc_tab_name");
        mcTabProjection.put("mc_tab_bussiness_id", "mc_tab_bussiness_id");

        sthTabProjection = new HashMap<>();
        sthTabProjection.put("_id", "_id");
        sthTabProjection.put("sth_id", "sth_id");
        sthTabProjection.put("sth_name", "sth_name");
    }

    /**
     * Shared by every operation that touches the database. It is assigned in onCreate and stays
     * null until the framework has created the provider.
     */
    private GalaxyDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        // Returns true unconditionally, so the framework treats the provider as loaded whatever
        // state the helper is in.
        dbHelper = GalaxyDbHelper.getInstance(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        String type = null;
        int matchValue = uriMatcher.match(uri);
        switch (matchValue) {
            case searchHistoryDirCode:
                // The collection form of each table uses the dir prefix, which tells a resolver
                // that a query may return many rows.
                type = "vnd.android.cursor.dir/vnd.galaxy.search_history";
                break;
            case searchHistoryItemCode:
                type = "vnd.android.cursor.item/vnd.galaxy.search_history";
                break;
            case provinceDirCode:
                type = "vnd.android.cursor.dir/vnd.galaxy.province";
                break;
            case provinceItemCode:
                type = "vnd.android.cursor.item/vnd.galaxy.province";
                break;
            case cityDirCode:
                type = "vnd.android.cursor.dir/vnd.galaxy.city";
                break;
            case cityItemCode:
                type = "vnd.android.cursor.item/vnd.galaxy.city";
                break;
            case processDirCode:
                type = "vnd.android.cursor.dir/vnd.galaxy.process";
                break;
            case processItemCode:
                type = "vnd.android.cursor.item/vnd.galaxy.process";
                break;
            case medicineDirCode:
                type = "vnd.android.cursor.dir/vnd.galaxy.medicine";
                break;
            case medicineItemCode:
                type = "vnd.android.cursor.item/vnd.galaxy.medicine";
                break;
            case schoolRoomDirCode:
                type = "vnd.android.cursor.dir/vnd.galaxy.school_room";
                break;
            case schoolRoomItemCode:
                type = "vnd.android.cursor.item/vnd.galaxy.school_room";
                break;
            case ownerHotDirCode:
                type = "vnd.android.cursor.dir/vnd.galaxy.owner_hot";
                break;
            case ownerHotItemCode:
                type = "vnd.android.cursor.item/vnd.galaxy.owner_hot";
                break;
            case budgetTabDirCode:
                type = "vnd.android.cursor.dir/vnd.galaxy.budget_tab";
                break;
            case budgetTabItemCode:
                type = "vnd.android.cursor.item/vnd.galaxy.budget_tab";
                break;
            case budgetItemDirCode:
                type = "vnd.android.cursor.dir/vnd.galaxy.budget_item";
                break;
            case budgetItemItemCode:
                type = "vnd.android.cursor.item/vnd.galaxy.budget_item";
                break;
            case bigPicDirCode:
                type = "vnd.android.cursor.dir/vnd.galaxy.big_pic";
                break;
            case bigPicItemCode:
                type = "vnd.android.cursor.item/vnd.galaxy.big_pic";
                break;
            case spPicDirCode:
                type = "vnd.android.cursor.dir/vnd.galaxy.sp_pic";
                break;
            case spPicItemCode:
                type = "vnd.android.cursor.item/vnd.galaxy.sp_pic";
                break;
            case chTabDirCode:
                type = "vnd.android.cursor.dir/vnd.galaxy.ch_tab";
                break;
            case chTabItemCode:
                type = "vnd.android.cursor.item/vnd.galaxy.ch_tab";
                break;
            case bcTabDirCode:
                type = "vnd.android.cursor.dir/vnd.galaxy.bc_tab";
                break;
            case bcTabItemCode:
                type = "vnd.android.cursor.item/vnd.galaxy.bc_tab";
                break;
            case mcTabDirCode:
                type = "vnd.android.cursor.dir/vnd.galaxy.mc_tab";
                break;
            case mcTabItemCode:
                type = "vnd.android.cursor.item/vnd.galaxy.mc_tab";
                break;
            case sthTabDirCode:
                type = "vnd.android.cursor.dir/vnd.galaxy.sth_tab";
                break;
            case sthTabItemCode:
                type = "vnd.android.cursor.item/vnd.galaxy.sth_tab";
                break;
            default:
                break;
        }
        return type;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tableName = null;
        // On NO_MATCH, tableName stays null and the method returns 0 without opening the database
        // or notifying anyone.
        int mathValue = uriMatcher.match(uri);
        LogUtil.error("yi", "GalaxyContentProvider->delete, the type matched is " + getType(uri));
        switch (mathValue) {
            case searchHistoryDirCode:
            case searchHistoryItemCode:
                tableName = "tb_search_history";
                break;
            case provinceDirCode:
            case provinceItemCode:
                tableName = "tb_province";
                break;
            case cityDirCode:
            case cityItemCode:
                tableName = "tb_city";
                break;
            case processDirCode:
            case processItemCode:
                tableName = "tb_process";
                break;
            case medicineDirCode:
            case medicineItemCode:
                tableName = "tb_medicine";
                break;
            case schoolRoomDirCode:
            case schoolRoomItemCode:
                tableName = "tb_school_room";
                break;
            case ownerHotDirCode:
            case ownerHotItemCode:
                tableName = "tb_owner_hot";
                break;
            case budgetTabDirCode:
            case budgetTabItemCode:
                tableName = "tb_budget_tab";
                break;
            case budgetItemDirCode:
            case budgetItemItemCode:
                tableName = "tb_budget_item";
                break;
            case bigPicDirCode:
            case bigPicItemCode:
                tableName = "tb_big_pic";
                break;
            case spPicDirCode:
            case spPicItemCode:
                tableName = "tb_sp_pic";
                break;
            case chTabDirCode:
            case chTabItemCode:
                tableName = "tb_ch_tab";
                break;
            case bcTabDirCode:
            case bcTabItemCode:
                tableName = "tb_bc_tab";
                break;
            case mcTabDirCode:
            case mcTabItemCode:
                tableName = "tb_mc_tab";
                break;
            case sthTabDirCode:
            case sthTabItemCode:
                tableName = "tb_sth_tab";
                break;
            default:
                break;
        }
        int deletedCount = 0;
        if (tableName != null) {
            // The writable database is opened only after a table has matched, so unmatched URIs
            // never reach the database here.
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            deletedCount = db.delete(tableName, selection, selectionArgs);

            // Observers are notified with the caller's URI whenever a table matched, even when the
            // delete removed no rows.
            Context context = getContext();
            ContentResolver cr = context.getContentResolver();
            cr.notifyChange(uri, null);
        }
        return deletedCount;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri newUri = null;
        String tableName = null;
        Uri parentUri = null;
        // For an unmatched URI both tableName and parentUri stay null, nothing is written, and
        // null is returned.
        int mathValue = uriMatcher.match(uri);
        LogUtil.error("yi", "GalaxyContentProvider->insert, the type matched is " + getType(uri));
        switch (mathValue) {
            case searchHistoryDirCode:
                tableName = "tb_search_history";
                // parentUri must be set whenever tableName is, because the success path below
                // builds the new row's URI from it.
                parentUri = GalaxyContract.SearchHistory.CONTENT_URI;
                break;
            case searchHistoryItemCode:
                tableName = "tb_search_history";
                parentUri = GalaxyContract.SearchHistory.CONTENT_URI;
                break;
            case provinceDirCode:
                tableName = "tb_province";
                parentUri = GalaxyContract.Province.CONTENT_URI;
                break;
            case provinceItemCode:
                tableName = "tb_province";
                parentUri = GalaxyContract.Province.CONTENT_URI;
                break;
            case cityDirCode:
                tableName = "tb_city";
                parentUri = GalaxyContract.City.CONTENT_URI;
                break;
            case cityItemCode:
                tableName = "tb_city";
                parentUri = GalaxyContract.City.CONTENT_URI;
                break;
            case processDirCode:
                tableName = "tb_process";
                parentUri = GalaxyContract.Process.CONTENT_URI;
                break;
            case processItemCode:
                tableName = "tb_process";
                parentUri = GalaxyContract.Process.CONTENT_URI;
                break;
            case medicineDirCode:
                tableName = "tb_medicine";
                parentUri = GalaxyContract.Medicine.CONTENT_URI;
                break;
            case medicineItemCode:
                tableName = "tb_medicine";
                parentUri = GalaxyContract.Medicine.CONTENT_URI;
                break;
            case schoolRoomDirCode:
                tableName = "tb_school_room";
                parentUri = GalaxyContract.SchoolRoom.CONTENT_URI;
                break;
            case schoolRoomItemCode:
                tableName = "tb_school_room";
                parentUri = GalaxyContract.SchoolRoom.CONTENT_URI;
                break;
            case ownerHotDirCode:
                tableName = "tb_owner_hot";
                parentUri = GalaxyContract.OwnerHot.CONTENT_URI;
                break;
            case ownerHotItemCode:
                tableName = "tb_owner_hot";
                parentUri = GalaxyContract.OwnerHot.CONTENT_URI;
                break;
            case budgetTabDirCode:
                tableName = "tb_budget_tab";
                parentUri = GalaxyContract.BudgetTab.CONTENT_URI;
                break;
            case budgetTabItemCode:
                tableName = "tb_budget_tab";
                parentUri = GalaxyContract.BudgetTab.CONTENT_URI;
                break;
            case budgetItemDirCode:
                tableName = "tb_budget_item";
                parentUri = GalaxyContract.BudgetItem.CONTENT_URI;
                break;
            case budgetItemItemCode:
                tableName = "tb_budget_item";
                parentUri = GalaxyContract.BudgetItem.CONTENT_URI;
                break;
            case bigPicDirCode:
                tableName = "tb_big_pic";
                parentUri = GalaxyContract.BigPic.CONTENT_URI;
                break;
            case bigPicItemCode:
                tableName = "tb_big_pic";
                parentUri = GalaxyContract.BigPic.CONTENT_URI;
                break;
            case spPicDirCode:
                tableName = "tb_sp_pic";
                parentUri = GalaxyContract.SpPic.CONTENT_URI;
                break;
            case spPicItemCode:
                tableName = "tb_sp_pic";
                parentUri = GalaxyContract.SpPic.CONTENT_URI;
                break;
            case chTabDirCode:
                tableName = "tb_ch_tab";
                parentUri = GalaxyContract.ChTab.CONTENT_URI;
                break;
            case chTabItemCode:
                tableName = "tb_ch_tab";
                parentUri = GalaxyContract.ChTab.CONTENT_URI;
                break;
            case bcTabDirCode:
                tableName = "tb_bc_tab";
                parentUri = GalaxyContract.BcTab.CONTENT_URI;
                break;
            case bcTabItemCode:
                tableName = "tb_bc_tab";
                parentUri = GalaxyContract.BcTab.CONTENT_URI;
                break;
            case mcTabDirCode:
                tableName = "tb_mc_tab";
                parentUri = GalaxyContract.McTab.CONTENT_URI;
                break;
            case mcTabItemCode:
                tableName = "tb_mc_tab";
                parentUri = GalaxyContract.McTab.CONTENT_URI;
                break;
            case sthTabDirCode:
                tableName = "tb_sth_tab";
                parentUri = GalaxyContract.SthTab.CONTENT_URI;
                break;
            case sthTabItemCode:
                tableName = "tb_sth_tab";
                parentUri = GalaxyContract.SthTab.CONTENT_URI;
                break;
            default:
                break;
        }
        if (tableName != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // nullColumnHack is null, so an empty ContentValues yields an INSERT with no columns.
            // SQLiteDatabase.insert catches the resulting SQL error, logs it and returns -1
            // instead of throwing.
            long rowId = db.insert(tableName, null, values) ;
            LogUtil.debug("yi", "insert rowId : " + rowId);
            // insert returns -1 on failure, which leaves newUri null. On success, a row id such as
            // 5 is appended to the contract's CONTENT_URI, giving a URI that ends in /5. Observers
            // are then notified with that row URI rather than with the collection URI.
            if(rowId > 0){
                newUri = ContentUris.appendId(parentUri.buildUpon(), rowId).build();
                Context context = getContext();
                ContentResolver cr = context.getContentResolver();
                cr.notifyChange(newUri, null);
                return newUri;
            }
        }
        // Reached for an unmatched URI or a failed insert, and both return null. bulkInsert's
        // default branch counts a row only when this value is not null.
        return newUri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        LogUtil.error("yi", "GalaxyContentProvider->query, the type matched is " + getType(uri));
        switch (uriMatcher.match(uri)) {
            case searchHistoryDirCode:
                queryBuilder.setTables("tb_search_history");
                // Setting the map makes the builder check every requested column against its keys
                // before any SQL is run.
                queryBuilder.setProjectionMap(searchHistoryProjection);
                break;
            case searchHistoryItemCode:
                queryBuilder.setTables("tb_search_history");
                queryBuilder.setProjectionMap(searchHistoryProjection);

                break;
            case provinceDirCode:
                queryBuilder.setTables("tb_province");
                queryBuilder.setProjectionMap(provinceProjection);
                break;
            case provinceItemCode:
                queryBuilder.setTables("tb_province");
                queryBuilder.setProjectionMap(provinceProjection);

                break;
            case cityDirCode:
                queryBuilder.setTables("tb_city");
                queryBuilder.setProjectionMap(cityProjection);
                break;
            case cityItemCode:
                queryBuilder.setTables("tb_city");
                queryBuilder.setProjectionMap(cityProjection);

                break;
            case processDirCode:
                queryBuilder.setTables("tb_process");
                queryBuilder.setProjectionMap(processProjection);
                break;
            case processItemCode:
                queryBuilder.setTables("tb_process");
                queryBuilder.setProjectionMap(processProjection);

                break;
            case medicineDirCode:
                queryBuilder.setTables("tb_medicine");
                queryBuilder.setProjectionMap(medicineProjection);
                break;
            case medicineItemCode:
                queryBuilder.setTables("tb_medicine");
                queryBuilder.setProjectionMap(medicineProjection);

                break;
            case schoolRoomDirCode:
                queryBuilder.setTables("tb_school_room");
                queryBuilder.setProjectionMap(schoolRoomProjection);
                break;
            case schoolRoomItemCode:
                queryBuilder.setTables("tb_school_room");
                queryBuilder.setProjectionMap(schoolRoomProjection);

                break;
            case ownerHotDirCode:
                queryBuilder.setTables("tb_owner_hot");
                queryBuilder.setProjectionMap(ownerHotProjection);
                break;
            case ownerHotItemCode:
                queryBuilder.setTables("tb_owner_hot");
                queryBuilder.setProjectionMap(ownerHotProjection);

                break;
            case budgetTabDirCode:
                queryBuilder.setTables("tb_budget_tab");
                queryBuilder.setProjectionMap(budgetTabProjection);
                break;
            case budgetTabItemCode:
                queryBuilder.setTables("tb_budget_tab");
                queryBuilder.setProjectionMap(budgetTabProjection);

                break;
            case budgetItemDirCode:
                queryBuilder.setTables("tb_budget_item");
                queryBuilder.setProjectionMap(budgetItemProjection);
                break;
            case budgetItemItemCode:
                queryBuilder.setTables("tb_budget_item");
                queryBuilder.setProjectionMap(budgetItemProjection);

                break;
            case bigPicDirCode:
                queryBuilder.setTables("tb_big_pic");
                queryBuilder.setProjectionMap(bigPicProjection);
                break;
            case bigPicItemCode:
                queryBuilder.setTables("tb_big_pic");
                queryBuilder.setProjectionMap(bigPicProjection);

                break;
            case spPicDirCode:
                queryBuilder.setTables("tb_sp_pic");
                queryBuilder.setProjectionMap(spPicProjection);
                break;
            case spPicItemCode:
                queryBuilder.setTables("tb_sp_pic");
                queryBuilder.setProjectionMap(spPicProjection);

                break;
            case chTabDirCode:
                queryBuilder.setTables("tb_ch_tab");
                queryBuilder.setProjectionMap(chTabProjection);
                break;
            case chTabItemCode:
                queryBuilder.setTables("tb_ch_tab");
                queryBuilder.setProjectionMap(chTabProjection);

                break;
            case bcTabDirCode:
                queryBuilder.setTables("tb_bc_tab");
                queryBuilder.setProjectionMap(bcTabProjection);
                break;
            case bcTabItemCode:
                queryBuilder.setTables("tb_bc_tab");
                queryBuilder.setProjectionMap(bcTabProjection);

                break;
            case mcTabDirCode:
                queryBuilder.setTables("tb_mc_tab");
                queryBuilder.setProjectionMap(mcTabProjection);
                break;
            case mcTabItemCode:
                queryBuilder.setTables("tb_mc_tab");
                queryBuilder.setProjectionMap(mcTabProjection);

                break;
            case sthTabDirCode:
                queryBuilder.setTables("tb_sth_tab");
                queryBuilder.setProjectionMap(sthTabProjection);
                break;
            case sthTabItemCode:
                queryBuilder.setTables("tb_sth_tab");
                queryBuilder.setProjectionMap(sthTabProjection);

                break;
            default:
                Log.e("TAG","default+++++++++");
                // An unmatched URI is logged and returns null before any database is opened, so
                // callers must be ready for a null cursor.
                return null;
        }
        Cursor cursor = null;
        try {
            // Opens the readable database on each call and runs the built SELECT. Only
            // SQLiteException is caught here. An IllegalArgumentException raised for a column
            // missing from the projection map propagates to the caller.
            cursor = queryBuilder.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null,
                    null, sortOrder);
            // Registers the cursor with the caller's URI. Later notifyChange calls for that URI
            // from delete, insert or update then reach the cursor's content observers.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        } catch (SQLiteException e) {
            // On an SQL error the cursor stays null and null is returned. A malformed selection or
            // sortOrder therefore looks the same to the caller as an unmatched URI.
            LogUtil.error("yi", "Error while query", e);
            if (cursor != null) {
                cursor = null;
            }
        }
        // Non-null only when the query ran without an SQLiteException; the caller owns the cursor
        // and must close it.
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The writable database is opened before matching, so even an unmatched URI opens it.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        LogUtil.error("yi", "GalaxyContentProvider->update, the type matched is " + getType(uri));
        int matchValue = uriMatcher.match(uri);
        int count = 0;
        switch (matchValue) {
            case searchHistoryDirCode:
                count = db.update("tb_search_history", values, selection, selectionArgs);

                break;
            case searchHistoryItemCode:
                // Search history rows are keyed by keyword rather than by _id, so the URI's second
                // segment is the keyword text itself and must match it exactly.
                count = db.update("tb_search_history", values,
                        "sh_keyword=?", new String[]{uri.getPathSegments().get(1)});

                break;
            case provinceDirCode:
                count = db.update("tb_province", values, selection, selectionArgs);

                break;
            case provinceItemCode:
                count = db.update("tb_province", values,
                        "pv_province_id=?", new String[]{uri.getPathSegments().get(1)});

                break;
            case cityDirCode:
                count = db.update("tb_city", values, selection, selectionArgs);

                break;
            case cityItemCode:
                count = db.update("tb_city", values,
                        "ct_city_id=?", new String[]{uri.getPathSegments().get(1)});

                break;
            case processDirCode:
                count = db.update("tb_process", values, selection, selectionArgs);

                break;
            case processItemCode:
                // The id in the URI is bound as a string argument; SQLite compares it with the
                // column value using the column's type affinity.
                count = db.update("tb_process", values,
                        "pro_process_id=?", new String[]{uri.getPathSegments().get(1)});

                break;
            case medicineDirCode:
                count = db.update("tb_medicine", values, selection, selectionArgs);

                break;
            case medicineItemCode:
                count = db.update("tb_medicine", values,
                        "med_medicine_id=?", new String[]{uri.getPathSegments().get(1)});

                break;
            case schoolRoomDirCode:
                count = db.update("tb_school_room", values, selection, selectionArgs);

                break;
            case schoolRoomItemCode:
                count = db.update("tb_school_room", values,
                        "sr_school_room_id=?", new String[]{uri.getPathSegments().get(1)});

                break;
            case ownerHotDirCode:
                count = db.update("tb_owner_hot", values, selection, selectionArgs);

                break;
            case ownerHotItemCode:
                count = db.update("tb_owner_hot", values,
                        "oh_owner_hot_id=?", new String[]{uri.getPathSegments().get(1)});

                break;
            case budgetTabDirCode:
                count = db.update("tb_budget_tab", values, selection, selectionArgs);

                break;
            case budgetTabItemCode:
                count = db.update("tb_budget_tab", values,
                        "bt_budget_tab_id=?", new String[]{uri.getPathSegments().get(1)});

                break;
            case budgetItemDirCode:
                count = db.update("tb_budget_item", values, selection, selectionArgs);
                // Only the collection URI of budget items is handled. An item URI of
                // tb_budget_item reaches default and updates nothing.
                LogUtil.error("yi", "TYPE_COLLECTION_BUDGET_ITEM >> count : " + count);

                break;
            // For the two picture tables, only the item codes are handled, and they use the
            // caller's selection just as a collection update would; the id segment is not read.
            // The collection codes of these two tables reach default.
            case bigPicItemCode:
                count = db.update("tb_big_pic", values, selection, selectionArgs);

                break;
            case spPicItemCode:
                count = db.update("tb_sp_pic", values, selection, selectionArgs);

                break;
            case sthTabDirCode:
                count = db.update("tb_sth_tab", values, selection, selectionArgs);

                break;
            case sthTabItemCode:
                count = db.update("tb_sth_tab", values,
                        "sth_id=?", new String[]{uri.getPathSegments().get(1)});

                break;
            // Codes that reach default leave count at 0. These are unmatched URIs, the big_pic and
            // sp_pic collection codes, the budget_item item code, and both codes of ch_tab, bc_tab
            // and mc_tab.
            default:
                // uri mismatch
                break;
        }
        // 通知数据库访问者进行数据更新
        ContentResolver cr = getContext().getContentResolver();
        // Runs for every URI, including those that reached default, so observers can be told of a
        // change even when count is 0.
        cr.notifyChange(uri, null);
        return count;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // values must not be null, because its length is read here before the try block starts.
        Log.d("yi", "bulkInsert >> values : " + values.length);
        int mathValue = uriMatcher.match(uri);
        int numbInserted = 0;
        // Declared outside the try block so that finally can close whichever statement a branch
        // compiled.
        SQLiteStatement sqLiteStatement = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        LogUtil.error("yi", "bulkInsert >> sUriMatcher.match(uri) : " + uriMatcher.match(uri));
        try {
            switch (mathValue) {
                case medicineDirCode:
                    StringBuilder medicineDirSql = new StringBuilder();
                    medicineDirSql.append("insert into ").append("tb_medicine").append("(")
                            .append("med_medicine_id").append(",")
                            .append("med_medicine_title").append(",")
                            .append("med_medicine_des").append(",")
                            .append("med_process_id").append(")")
                            .append(" values(?,?,?,?)");
                    // Compiled once and reused for every row. Each bind call overwrites the
                    // previous row's value at that index, so every placeholder is bound again on
                    // each pass before executeInsert.
                    sqLiteStatement = db.compileStatement(medicineDirSql.toString());
                    db.beginTransaction();
                    for (ContentValues value : values) {
                        // getAsInteger returns null for a missing key or for text it cannot parse,
                        // and unboxing that null for bindLong throws NullPointerException.
                        // bindString throws IllegalArgumentException for a null string. Either
                        // exception is caught below, numbInserted becomes 0 and the whole batch is
                        // rolled back, so every row needs every column.
                        sqLiteStatement.bindLong(1, value.getAsInteger("med_medicine_id"));
                        sqLiteStatement.bindString(2,
                                value.getAsString("med_medicine_title"));
                        sqLiteStatement.bindString(3,
                                value.getAsString("med_medicine_des"));
                        sqLiteStatement.bindLong(4, value.getAsInteger("med_process_id"));

                        // Executes the statement, returning the newly inserted rowID
                        sqLiteStatement.executeInsert();
                    }
                    db.setTransactionSuccessful();
                    // The count is the array length, not a tally of executeInsert results. An
                    // empty array commits an empty transaction and returns 0.
                    numbInserted = values.length;
                    break;
                case schoolRoomDirCode:
                    StringBuilder scDirSql = new StringBuilder();
                    scDirSql.append("insert into ").append("tb_school_room")
                            .append("(").append("sr_school_room_id").append(",")
                            .append("sr_news_id").append(",")
                            .append("sr_school_room_icon_path").append(",")
                            .append("sr_school_room_title").append(",")
                            .append("sr_school_room_des").append(",")
                            .append("sr_school_room_collect").append(",")
                            .append("sr_process_id").append(")")
                            .append(" values(?,?,?,?,?,?,?)");
                    sqLiteStatement = db.compileStatement(scDirSql.toString());
                    db.beginTransaction();
                    for (ContentValues value : values) {
                        // Seven columns match seven placeholders and are bound by position: 1 and
                        // 2 and 7 as longs, 3 to 6 as strings. Adding a column means changing the
                        // column list, the placeholder count and the bind indexes together.
                        sqLiteStatement.bindLong(1, value.getAsInteger("sr_school_room_id"));
                        sqLiteStatement.bindLong(2, value.getAsInteger("sr_news_id"));
                        sqLiteStatement.bindString(3,
                                value.getAsString("sr_school_room_icon_path"));
                        sqLiteStatement.bindString(4,
                                value.getAsString("sr_school_room_title"));
                        sqLiteStatement.bindString(5,
                                value.getAsString("sr_school_room_des"));
                        sqLiteStatement.bindString(6,
                                value.getAsString("sr_school_room_collect"));
                        sqLiteStatement.bindLong(7,
                                value.getAsInteger("sr_process_id"));

                        // Executes the statement, returning the newly inserted rowID
                        sqLiteStatement.executeInsert();
                    }
                    db.setTransactionSuccessful();
                    numbInserted = values.length;
                    break;
                case ownerHotDirCode:
                    StringBuilder ownerDirSql = new StringBuilder();
                    ownerDirSql.append("insert into ").append("tb_owner_hot").append("( ")
                            .append("oh_owner_hot_id").append(",")
                            .append("oh_owner_hot_post_id").append(",")
                            .append("oh_owner_hot_title").append(",")
                            .append("oh_owner_hot_label").append(",")
                            .append("oh_owner_hot_icon_path").append(",")
                            .append("oh_owner_hot_owner_name").append(",")
                            .append("oh_owner_release_time").append(",")
                            .append("oh_owner_hot_browse_num").append(",")
                            .append("oh_owner_hot_collect_num").append(",")
                            .append("oh_owner_hot_comment_num").append(",")
                            .append("oh_owner_hot_process_id").append(",")
                            .append("oh_owner_hot_share_link").append(",")
                            .append("oh_owner_hot_stage_name").append(")")
                            .append(" values(?,?,?,?,?,?,?,?,?,?,?,?,?)");
                    sqLiteStatement = db.compileStatement(ownerDirSql.toString());
                    db.beginTransaction();
                    for (ContentValues value : values) {
                        // Thirteen placeholders in column order. Indexes 1 and 8 to 11 are bound
                        // as longs and the rest as strings. getAsString also accepts a stored
                        // number and returns its text, so a post id put in as an Integer is still
                        // bound here.
                        sqLiteStatement.bindLong(1, value.getAsInteger("oh_owner_hot_id"));
                        sqLiteStatement.bindString(2,
                                value.getAsString("oh_owner_hot_post_id"));
                        sqLiteStatement.bindString(3,
                                value.getAsString("oh_owner_hot_title"));
                        sqLiteStatement.bindString(4,
                                value.getAsString("oh_owner_hot_label"));
                        sqLiteStatement.bindString(5,
                                value.getAsString("oh_owner_hot_icon_path"));
                        sqLiteStatement.bindString(6,
                                value.getAsString("oh_owner_hot_owner_name"));
                        sqLiteStatement.bindString(7,
                                value.getAsString("oh_owner_release_time"));
                        sqLiteStatement.bindLong(8,
                                value.getAsInteger("oh_owner_hot_browse_num"));
                        sqLiteStatement.bindLong(9,
                                value.getAsInteger("oh_owner_hot_collect_num"));
                        sqLiteStatement.bindLong(10,
                                value.getAsInteger("oh_owner_hot_comment_num"));
                        sqLiteStatement.bindLong(11,
                                value.getAsInteger("oh_owner_hot_process_id"));
                        sqLiteStatement.bindString(12,
                                value.getAsString("oh_owner_hot_share_link"));
                        sqLiteStatement.bindString(13,
                                value.getAsString("oh_owner_hot_stage_name"));

                        // Executes the statement, returning the newly inserted rowID
                        sqLiteStatement.executeInsert();
                    }
                    db.setTransactionSuccessful();
                    numbInserted = values.length;
                    break;
                case budgetTabDirCode:
                    StringBuilder dlDirSql = new StringBuilder();
                    // Two columns, id and title, bound in that order as a long and a string.
                    dlDirSql.append("insert into ").append("tb_budget_tab")
                            .append("(").append("bt_budget_tab_id")
                            .append(",").append("bt_budget_tab_title")
                            .append(")").append(" values(?,?)");
                    sqLiteStatement = db.compileStatement(dlDirSql.toString());
                    db.beginTransaction();
                    for (ContentValues value : values) {
                        sqLiteStatement.bindLong(1, value.getAsInteger("bt_budget_tab_id"));
                        sqLiteStatement.bindString(2,
                                value.getAsString("bt_budget_tab_title"));
                        // Executes the statement, returning the newly inserted rowID
                        sqLiteStatement.executeInsert();
                    }
                    db.setTransactionSuccessful();
                    numbInserted = values.length;
                    break;
                case budgetItemDirCode:
                    StringBuilder biDirSql = new StringBuilder();
                    biDirSql.append("insert into ").append("tb_budget_item").append("(")
                            .append("bi_id").append(",")
                            .append("bi_tab_id").append(",")
                            .append("bi_title").append(",")
                            .append("bi_cost").append(",")
                            .append("bi_price").append(",")
                            .append("bi_model").append(",")
                            .append("bi_brand").append(",")
                            .append("bi_norm").append(",")
                            .append("bi_num").append(",")
                            .append("bi_is_buy").append(",")
                            .append("bi_budget").append(",")
                            .append("bi_remark").append(",")
                            .append("bi_oprice").append(",")
                            .append("bi_omodel").append(",")
                            .append("bi_obrand").append(",")
                            .append("bi_onorm").append(",")
                            .append("bi_onum").append(",")
                            .append("bi_oremark").append(")")
                            .append(" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                    sqLiteStatement = db.compileStatement(biDirSql.toString());
                    db.beginTransaction();
                    for (ContentValues value : values) {
                        // Eighteen placeholders in column order. Indexes 4, 5 and 11 use
                        // getAsDouble and bindDouble, so a bi_cost stored as the String "12.5" is
                        // converted to 12.5 before binding. Index 13 reads bi_oprice with
                        // getAsString, so that value is bound as text.
                        sqLiteStatement.bindLong(1, value.getAsInteger("bi_id"));
                        sqLiteStatement.bindLong(2, value.getAsInteger("bi_tab_id"));
                        sqLiteStatement.bindString(3, value.getAsString("bi_title"));
                        sqLiteStatement.bindDouble(4, value.getAsDouble("bi_cost"));
                        sqLiteStatement.bindDouble(5, value.getAsDouble("bi_price"));
                        sqLiteStatement.bindString(6, value.getAsString("bi_model"));
                        sqLiteStatement.bindString(7, value.getAsString("bi_brand"));
                        sqLiteStatement.bindString(8, value.getAsString("bi_norm"));
                        sqLiteStatement.bindLong(9, value.getAsInteger("bi_num"));
                        sqLiteStatement.bindLong(10, value.getAsInteger("bi_is_buy"));
                        sqLiteStatement.bindDouble(11, value.getAsDouble("bi_budget"));
                        sqLiteStatement.bindString(12, value.getAsString("bi_remark"));
                        sqLiteStatement.bindString(13, value.getAsString("bi_oprice"));
                        sqLiteStatement.bindString(14, value.getAsString("bi_omodel"));
                        sqLiteStatement.bindString(15, value.getAsString("bi_obrand"));
                        sqLiteStatement.bindString(16, value.getAsString("bi_onorm"));
                        sqLiteStatement.bindLong(17, value.getAsInteger("bi_onum"));
                        sqLiteStatement.bindString(18, value.getAsString("bi_oremark"));
                        // Executes the statement, returning the newly inserted rowID
                        sqLiteStatement.executeInsert();
                    }
                    db.setTransactionSuccessful();
                    numbInserted = values.length;
                    break;
                default:
                    // Other tables are inserted row by row within one transaction
                    db.beginTransaction();
                    // numbInserted counts only the rows for which insert() returns a URI. This
                    // branch also receives every URI not listed above, including item URIs and
                    // unmatched ones; for an unmatched URI insert() returns null for each row.
                    for (int i = 0; i < values.length; i++) {
                        // insert fetches the writable database from the same helper and resolves
                        // the table from the URI again for every row. Each row it inserts also
                        // triggers a notifyChange on that row's URI.
                        if (insert(uri, values[i]) != null) {
                            numbInserted++;
                        }
                    }
                    // Commits the rows written by insert. A row for which insert returned null is
                    // simply not counted and does not roll back the others.
                    db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            // Any exception from compiling, binding or executing lands here. numbInserted is reset
            // so that a partial count is never returned, which matches the rollback that finally
            // performs.
            LogUtil.error("yi", "bulkInsert error.", e);
            numbInserted = 0;
        } finally {
            if (sqLiteStatement != null) {
                // Releases the compiled statement whether or not the loop finished; the default
                // branch never compiles one, so it stays null there.
                sqLiteStatement.close();
            }
            // endTransaction commits when the branch reached setTransactionSuccessful and rolls
            // back otherwise, so either every row of a compiled batch is stored or none is.
            db.endTransaction();
        }
        // Holds values.length for a committed compiled batch, the count of non-null insert results
        // for the default branch, and 0 after any exception.
        return numbInserted;
    }
}
