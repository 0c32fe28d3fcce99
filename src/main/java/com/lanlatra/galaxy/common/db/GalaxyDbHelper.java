/*
 * Creates, seeds and migrates the app's local SQLite database through Android's SQLiteOpenHelper.
 * getInstance hands out one shared helper, and when the database file is first opened onCreate
 * builds fifteen tables, fills four of them from fixed INSERT ... SELECT statements and then adds
 * the indexes. When the stored version is below DATABASE_VERSION, onUpgrade runs the numbered
 * upgrade steps in ascending order. Any SQLiteException during those steps makes it drop every
 * table and run onCreate again, which discards all stored rows. The table, seed and index SQL
 * strings are shared by onCreate, the upgrade steps and that rebuild path, so editing one string
 * changes all three.
 */
package com.lanlatra.galaxy.common.db;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.lanlatra.lib.log.LogUtil;

/**
 * Database helper class that creates and upgrades the Galaxy database
 */
public class GalaxyDbHelper extends SQLiteOpenHelper {
	/**
	 * File name passed to SQLiteOpenHelper, which opens or creates the file under the context's
	 * database directory, so every caller of getInstance works on the same file.
	 */
	private static final String DATABASE_NAME = "galaxy.db";
    
	/**
	 * Schema version stored in the database file; opening a file whose stored version is lower
	 * makes SQLiteOpenHelper call onUpgrade with the old and new values. onUpgrade only has steps
	 * up to 9, so raising this number needs a matching step there or nothing happens for the new
	 * version.
	 */
	private static final int DATABASE_VERSION = 9;  
	
	// singleton instance
	private static volatile GalaxyDbHelper INSTANCE = null;
	
	// Search history table
	private static final String CREATE_SEARCH_HISTORY_TABLE =
			"CREATE TABLE IF NOT EXISTS tb_search_history ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "sh_type INTEGER DEFAULT 0, "
			+ "sh_keyword TEXT NOT NULL, "
			+ "sh_add_time INTEGER DEFAULT 0"
			+ ");";
	
    // BigPic table
    private static final String CREATE_BIG_PIC_TABLE =
        "CREATE TABLE IF NOT EXISTS tb_big_pic ("
	    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "bp_pic_id TEXT NOT NULL, "
        + "bp_pic_title TEXT NOT NULL, "
    	+ "bp_pic_url TEXT NOT NULL,"
        + "bp_view_count TEXT NOT NULL, "
   		+ "bp_pic_tag TEXT NOT NULL"
        + ");";
    
    // SpPic table
    private static final String CREATE_SP_PIC_TABLE =
        "CREATE TABLE IF NOT EXISTS tb_sp_pic ("
        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "sp_pic_id TEXT NOT NULL, "
        + "sp_pic_title TEXT NOT NULL"
        + ");";
    
    // Province table
    private static final String CREATE_PROVINCE_TABLE =
        "CREATE TABLE IF NOT EXISTS tb_province ("
        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "pv_province_id INTEGER DEFAULT 0, "
        + "pv_province_name TEXT NOT NULL" + ")";
        
    // City table
    private static final String CREATE_CITY_TABLE =
        "CREATE TABLE IF NOT EXISTS tb_city ("
        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "ct_province_id INTEGER DEFAULT 0, "
        + "ct_city_id INTEGER DEFAULT 0, "
        + "ct_city_name TEXT NOT NULL" + ")";
    
    // Process table
    private static final String CREATE_PROCESS_TABLE =
        "CREATE TABLE IF NOT EXISTS tb_process ("
        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "pro_process_id INTEGER DEFAULT 0, "
        + "pro_process_name TEXT NOT NULL, "
        + "pro_process_status INTEGER DEFAULT 0, "
        + "pro_process_is_group INTEGER DEFAULT 0 ,"
        + "pro_process_um_topic_id TEXT )";
    
    // medicine table
    private static final String CREATE_MEDICINE_TABLE =
        "CREATE TABLE IF NOT EXISTS tb_medicine ("
        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "med_medicine_id INTEGER DEFAULT 0, "
        + "med_medicine_title TEXT NOT NULL, "
        + "med_process_id INTEGER NOT NULL, "
        + "med_medicine_des TEXT NOT NULL)";
    
    // school room table
    private static final String CREATE_SCHOOL_ROOM_TABLE =
        "CREATE TABLE IF NOT EXISTS tb_school_room ("
        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "sr_school_room_id INTEGER DEFAULT 0, "
        + "sr_news_id INTEGER DEFAULT 0, "
        + "sr_school_room_icon_path TEXT , "
        + "sr_school_room_title TEXT NOT NULL, "
        + "sr_school_room_des TEXT , "
        + "sr_school_room_collect TEXT, "
        + "sr_process_id INTEGER NOT NULL)";
    
    // owner hot table
    private static final String CREATE_OWNER_HOT_TABLE =
    	"CREATE TABLE IF NOT EXISTS tb_owner_hot ("
        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "oh_owner_hot_id INTEGER DEFAULT 0, "
        + "oh_owner_hot_post_id TEXT NOT NULL, "
        + "oh_owner_hot_title TEXT NOT NULL, "
        + "oh_owner_hot_label TEXT , "
        + "oh_owner_hot_icon_path TEXT , "
        + "oh_owner_hot_owner_name TEXT NOT NULL, "
        + "oh_owner_release_time TEXT NOT NULL, "
        + "oh_owner_hot_browse_num INTEGER NOT NULL, "
        + "oh_owner_hot_collect_num INTEGER NOT NULL, "
        + "oh_owner_hot_comment_num INTEGER NOT NULL, "
        + "oh_owner_hot_process_id INTEGER NOT NULL, "
        + "oh_owner_hot_share_link INTEGER NOT NULL, "
        + "oh_owner_hot_stage_name TEXT" + ")";
    
    // Budget tab table
    private static final String CREATE_BUDGET_TAB_TABLE =
        "CREATE TABLE IF NOT EXISTS tb_budget_tab ("
        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "bt_budget_tab_id INTEGER DEFAULT 0, "
        + "bt_budget_tab_title TEXT NOT NULL" + ")";
    
    // Budget item table
    private static final String CREATE_BUDGET_ITEM_TABLE =
        "CREATE TABLE IF NOT EXISTS tb_budget_item ("
        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "bi_id INTEGER DEFAULT 0 , "
        + "bi_title TEXT , "
        + "bi_tab_id INTEGER NOT NULL, "
        + "bi_cost FLOAT DEFAULT 0, "
        + "bi_price FLOAT DEFAULT 0, "
        + "bi_model TEXT , "
        + "bi_brand TEXT , "
        + "bi_norm TEXT , "
        + "bi_num INTEGER DEFAULT 0,"
        + "bi_is_buy INTEGER DEFAULT 0,"
        + "bi_budget FLOAT DEFAULT 0,"
        + "bi_remark TEXT,"
        + "bi_obrand TEXT,"
        + "bi_omodel TEXT,"
        + "bi_onorm TEXT,"
        + "bi_onum  INTEGER DEFAULT 0,"
        + "bi_oprice FLOAT DEFAULT 0,"
        + "bi_oremark TEXT"
        + ")";
    
    // city hotline data table
    private static final String CREATE_CH_TAB_TABLE =
        "CREATE TABLE IF NOT EXISTS tb_ch_tab ("
        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "ch_tab_city_id INTEGER DEFAULT 0, "
        + "ch_tab_city_name TEXT NOT NULL, "
        + "ch_tab_city_hotline TEXT NOT NULL"
        + ")";
    
    // bc tab table
    private static final String CREATE_BC_TAB_TABLE =
    	"CREATE TABLE IF NOT EXISTS tb_bc_tab ("
        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "bc_tab_id INTEGER DEFAULT 0, "
        + "bc_tab_name TEXT NOT NULL"
        + ")";
    
    /**
     * mc_tab_bussiness_id groups the seeded rows into values 1 to 6. With no unique index on this
     * table, the seed can list the same mc_tab_id under two groups, as it does for ids 45, 46, 51
     * and 53 under groups 3 and 5.
     */
    private static final String CREATE_MC_TAB_TABLE = 
    	"CREATE TABLE IF NOT EXISTS tb_mc_tab ("
	    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
	    + "mc_tab_id INTEGER DEFAULT 0, "
	    + "mc_tab_name TEXT NOT NULL, "
	    + "mc_tab_bussiness_id INTEGER DEFAULT 0)";
    
    /**
     * Has no seed rows and no index; it is created empty by onCreate and by upgradeToVersion4.
     */
    private static final String CREATE_STH_TAB_TABLE = 
	   "CREATE TABLE IF NOT EXISTS tb_sth_tab ("
	   + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
	   + "sth_id INTEGER DEFAULT 0, "
	   + "sth_name TEXT NOT NULL )";
    
	// Seed data for city hot line data table
    private static final String CH_TAB_SEED_SQL = 
    	"insert into tb_ch_tab"
    	+ " (ch_tab_city_id"
    	+ ",ch_tab_city_name"
    	+ ",ch_tab_city_hotline)"
    	+ " select 2,'北京','400-000-0001'"		
    	+ " union all select 800,'上海','400-000-0002'"	
    	+ " union all select 1986,'深圳','400-000-0001'"
    	+ " union all select 1708,'武汉','400-000-0003'"
    	+ " union all select 22,'天津','400-000-0004'"	
    	+ " union all select 2297,'成都','400-000-0005'"	
    	+ " union all select 2825,'西安','400-000-0006'"
    	+ " union all select 42,'石家庄','400-000-0007'"
    	+ " union all select 656,'哈尔滨','400-000-0008'"
    	+ " union all select 485,'大连','400-000-0009'"	
    	+ " union all select 1372,'济南','400-000-0010'"
    	+ " union all select 2857,'咸阳','400-000-0006'"
    	+ " union all select 586,'长春','400-000-0011'";	
    
    // Seed data for bc tab table
    private static final String BC_TAB_SEED_SQL =     	
    	"insert into tb_bc_tab"
    	+ " (bc_tab_id"
    	+ ",bc_tab_name)"
    	+ " select 0,'全部'"
    	+ " union all select 1,'家装主材'"
    	+ " union all select 2,'厨卫'"	
    	+ " union all select 3,'定制'"
    	+ " union all select 4,'家电'"
    	+ " union all select 5,'家具'"	
    	+ " union all select 6,'灯饰其他'";
    
    
    // Seed data for process table
    private static final String PROCESS_SEED_SQL =
    	"insert into tb_process"
    	+ " (pro_process_id"
    	+ ",pro_process_name"
    	+ ",pro_process_is_group"
    	+ ",pro_process_status"
    	+ ",pro_process_um_topic_id)"
        + " select -1,'装修前',1,0,'0'"		
        + " union all select 1,'验房收房',0,1,'568b2560ee78505f3e9da44c'"	
        + " union all select 2,'装修公司',0,0,'563ffa967019c91f74484bd1'"
        + " union all select 3,'量房设计',0,0,'568b2b78ee78505f3fc86350'"
        + " union all select 6,'辅材选购',0,0,'563ffaf27019c91f6cf03e74'"	
        + " union all select 5,'主材选购',0,0,'563ffad17019c91f5fe104d6'"	
        + " union all select 7,'家具选购',0,0,'563ffb057019c91f74484bd4'"
        + " union all select 4,'装修合同',0,0,'568b2b9c7019c90796bf113b'"
        + " union all select -2,'装修中',1,0,'0'"
        + " union all select 8,'主体拆迁',0,0,'563ffc37ee78503c9e6506f6'"	
        + " union all select 10,'水电改造',0,0,'563ffc7bee78503c9a810992'"	
        + " union all select 9,'防水处理',0,0,'563ffc5aee78503ca3fe7c07'"	
        + " union all select 11,'木工工程',0,0,'568b2c2f7019c90792a0a91d'"	
        + " union all select 12,'瓦工工程',0,0,'568b2c417019c9078db680b8'"
        + " union all select 13,'油工工程',0,0,'568b2c557019c90796bf113f'"
        + " union all select -3,'装修后',1,0,'0'"
        + " union all select 14,'主材安装',0,0,'568b2c61ee78505f3e9da455'"	
        + " union all select 15,'竣工验收',0,0,'568b2c727019c9078e264a96'"	
        + " union all select 16,'软装配饰',0,0,'568b2c83ee78505f378d027b'"	
        + " union all select 17,'居家生活',0,0,'568b2c92ee78505f360892b0'";
    
    // Seed data for mc tab table
    private static final String MC_TAB_SEED_SQL = 
        "insert into tb_mc_tab"
        + " (mc_tab_id"
    	+ ",mc_tab_name"
    	+ ",mc_tab_bussiness_id)"
    	+ " select 8,'地板',1"
    	+ " union all select 11,'瓷砖',1"
    	+ " union all select 31,'墙纸',1"
    	+ " union all select 32,'油漆涂料',1"
    	+ " union all select 30,'防盗门',1"
    	+ " union all select 35,'硅藻泥',1"
    	+ " union all select 3,'橱柜',2"
    	+ " union all select 5,'卫浴',2"
    	+ " union all select 37,'水槽',2"
    	+ " union all select 14,'烟机灶具',2"
    	+ " union all select 18,'淋浴房',2"
    	+ " union all select 16,'集成吊顶',2"
    	+ " union all select 27,'木门',3"
    	+ " union all select 29,'推拉门',3"
    	+ " union all select 28,'门窗',3"
    	+ " union all select 38,'楼梯',3"
    	+ " union all select 45,'板式',3"
    	+ " union all select 46,'实木',3"
    	+ " union all select 51,'板木结合',3"
    	+ " union all select 53,'红木',3"
    	+ " union all select 15,'散热器',3"
    	+ " union all select 40,'家电',4"
    	+ " union all select 41,'家庭影院',4"
    	+ " union all select 56,'空气净化器',4"
    	+ " union all select 33,'热水器',4"
    	+ " union all select 34,'净水设备',4"
    	+ " union all select 39,'晾衣架',5"
    	+ " union all select 36,'榻榻米',5"
    	+ " union all select 55,'保险柜',5"
    	+ " union all select 44,'沙发',5"
    	+ " union all select 47,'床垫',5" 
    	+ " union all select 48,'软床',5" 
    	+ " union all select 49,'儿童家具',5" 
    	+ " union all select 45,'板式',5"
    	+ " union all select 46,'实木',5"
    	+ " union all select 51,'板木结合',5"
    	+ " union all select 53,'红木',5"
    	+ " union all select 54,'其他家具',5"
    	+ " union all select 52,'风格家居',5"
    	+ " union all select 4,'窗帘',6"
    	+ " union all select 17,'开关/灯源',6"
    	+ " union all select 12,'水电改',6"
    	+ " union all select 42,'其他建材',6";
    
    /**
     * Unique on sh_keyword, so a second insert of an already stored keyword fails with a
     * constraint error unless the caller picks a conflict strategy; sh_type is not part of the
     * key.
     */
    private static final String SEARCH_HISTORY_INDEX_SQL = 
    		"CREATE UNIQUE INDEX IF NOT EXISTS idx_search_history ON " 
    		+ "tb_search_history(" 
    		+ "sh_keyword);";

    /**
     * Unique on bp_pic_id, so each picture id can be stored at most once in tb_big_pic.
     */
    private static final String BIG_PIC_INDEX_SQL = 
    	"CREATE UNIQUE INDEX IF NOT EXISTS idx_big_pic_id ON " 
    	+ "tb_big_pic(" 
    	+ "bp_pic_id);";
   
    private static final String SP_PIC_INDEX_SQL = 
    	"CREATE UNIQUE INDEX IF NOT EXISTS idx_sp_pic_id ON " 
    	+ "tb_sp_pic(" 
    	+ "sp_pic_id);";

    private static final String PROVINCE_INDEX_SQL = 
    	"CREATE UNIQUE INDEX IF NOT EXISTS idx_province_id ON " 
    	+ "tb_province(" 
    	+ "pv_province_id);";

    /**
     * Unique on ct_city_id, so a city id appears at most once regardless of which province it is
     * stored under.
     */
    private static final String CITY_INDEX_SQL = 
    	"CREATE UNIQUE INDEX IF NOT EXISTS idx_city_id ON " 
    	+ "tb_city(" 
    	+ "ct_city_id);";

    /**
     * Non-unique because many cities share one ct_province_id; it only speeds up lookups of the
     * cities of one province.
     */
    private static final String CITY_PROVINCE_INDEX_SQL = 
    	"CREATE INDEX IF NOT EXISTS idx_city_pid ON " 
    	+ "tb_city(" 
    	+ "ct_province_id);";

    /**
     * Unique on pro_process_id; the 20 rows of PROCESS_SEED_SQL use distinct ids (including the
     * group rows -1, -2 and -3), so building this index after seeding does not fail.
     */
    private static final String PROCESS_INDEX_SQL = 
    	"CREATE UNIQUE INDEX IF NOT EXISTS idx_process ON " 
    	+ "tb_process(" 
    	+ "pro_process_id);";

    private static final String MEDICINE_INDEX_SQL = 
    	"CREATE UNIQUE INDEX IF NOT EXISTS idx_medicine ON " 
    	+ "tb_medicine(" 
    	+ "med_medicine_id);";

    private static final String SCHOOL_ROOM_INDEX_SQL = 
    	"CREATE UNIQUE INDEX IF NOT EXISTS idx_school_room ON " 
    	+ "tb_school_room(" 
    	+ "sr_school_room_id);";

    private static final String OWNER_HOT_INDEX_SQL = 
    	"CREATE UNIQUE INDEX IF NOT EXISTS idx_owner_hot ON " 
    	+ "tb_owner_hot(" 
    	+ "oh_owner_hot_id);";
    
    /**
     * Unique on bt_budget_tab_id, so each budget tab id is stored at most once.
     */
    private static final String BUDGET_TAB_INDEX_SQL = 
    	"CREATE UNIQUE INDEX IF NOT EXISTS idx_budget_tab_id ON " 
    	+ "tb_budget_tab(" 
    	+ "bt_budget_tab_id);";
    
    /**
     * Unique on bi_id, which defaults to 0, so only one row can be inserted without an explicit
     * bi_id.
     */
    private static final String BUDGET_ITEM_INDEX_SQL = 
        	"CREATE UNIQUE INDEX IF NOT EXISTS idx_budget_item_id ON " 
        	+ "tb_budget_item(" 
        	+ "bi_id);";
	
	/**
	 * Private so that instances only come from getInstance; it always opens DATABASE_NAME at
	 * DATABASE_VERSION with a null cursor factory, which gives the default cursors.
	 */
	private GalaxyDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    /**
     * Get the singleton instance of GalaxyDbHelper
     */
    public static final synchronized GalaxyDbHelper getInstance(Context context) {
        // If instance not exist, generate one.
        if (INSTANCE == null) {
            // The class lock lets only one thread at a time reach the second null check, so two
            // first callers cannot both build a helper.
            synchronized (GalaxyDbHelper.class) {
                // Double checking and locking
                if (INSTANCE == null) {
                    // The helper is built with the first caller's context; the context passed on
                    // every later call is ignored.
                    INSTANCE = new GalaxyDbHelper(context);
                }
            }
        }
        // Returns the same helper on each call, so every caller shares one SQLiteOpenHelper and
        // the database connection it opens.
        return INSTANCE;
    }

    private GalaxyDbHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private GalaxyDbHelper(Context context, String name,
    		SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, DATABASE_NAME, factory, DATABASE_VERSION, errorHandler);
    }

    /**
     * Create the initial Galaxy database tables
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the database file has no schema yet, or when dropAllTables calls
        // it after clearing every table.
        LogUtil.debug("db", "DatabaseHelper -> onCreate, create tables and indexes");

        // Every table is created before any seed or index statement below, because those
        // statements reference these tables.
        db.execSQL(CREATE_SEARCH_HISTORY_TABLE);
        db.execSQL(CREATE_BIG_PIC_TABLE);
        db.execSQL(CREATE_SP_PIC_TABLE);
        db.execSQL(CREATE_PROVINCE_TABLE);
        db.execSQL(CREATE_CITY_TABLE);
        db.execSQL(CREATE_PROCESS_TABLE);
        db.execSQL(CREATE_MEDICINE_TABLE);
        db.execSQL(CREATE_SCHOOL_ROOM_TABLE);
        db.execSQL(CREATE_OWNER_HOT_TABLE);
        db.execSQL(CREATE_BUDGET_TAB_TABLE);
        db.execSQL(CREATE_BUDGET_ITEM_TABLE);
        db.execSQL(CREATE_CH_TAB_TABLE);
        db.execSQL(CREATE_BC_TAB_TABLE);
        db.execSQL(CREATE_MC_TAB_TABLE);
        db.execSQL(CREATE_STH_TAB_TABLE);
        
        // Each seed is a single INSERT ... SELECT ... UNION ALL statement, so one execSQL adds all
        // of its rows: 13 for tb_ch_tab, 7 for tb_bc_tab, 43 for tb_mc_tab and 20 for tb_process.
        // The tables are empty here, so each row is inserted exactly once.
        db.execSQL(CH_TAB_SEED_SQL);
        db.execSQL(BC_TAB_SEED_SQL);
        db.execSQL(MC_TAB_SEED_SQL);
        db.execSQL(PROCESS_SEED_SQL);
        
        // Indexes are built last, over the already seeded rows; a unique index would fail to build
        // if the seeded tb_process held a repeated pro_process_id.
        createIndexes(db);
    }
    
    /**
     * onUpgrade of Galaxy database
     * 
     * If any SQLiteException occurs, drop all tables and indexes and recreate them
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps run in ascending order and each one sets oldVersion to the version it reached,
        // so a file at any older version passes through every later step exactly once. For
        // example, oldVersion 5 skips steps 2 to 5 and runs 6, 7, 8 and 9.
        try {
            // Upgrade to version 2
            if (oldVersion < 2) {
                // Starting from version 1, every step from 2 up to 9 runs, one after another.
                upgradeToVersion2(db);
                oldVersion = 2;
            }

            // Upgrade to version 3
            if (oldVersion < 3) {
                upgradeToVersion3(db);
                oldVersion = 3;
            }
            
            // Upgrade to version 4
            if (oldVersion < 4) {
                upgradeToVersion4(db);
                oldVersion = 4;
            }
            
            // Upgrade to version 5
            if (oldVersion < 5) {
                upgradeToVersion5(db);
                oldVersion = 5;
            }   
            
            // Upgrade to version 6
            if (oldVersion < 6) {
                upgradeToVersion6(db);
                oldVersion = 6;
            }
            
            // Upgrade to version 7
            if (oldVersion < 7) {
                upgradeToVersion7(db);
                oldVersion = 7;
            } 
                
            // Upgrade to version 8
            if (oldVersion < 8) {
                upgradeToVersion8(db);
                oldVersion = 8;
            }
            
            // Upgrade to version 9
            if (oldVersion < 9) {
                // Last step in the chain; oldVersion is not advanced afterwards because nothing
                // later reads it except the error log below.
                upgradeToVersion9(db);
            }
        } 
        catch (SQLiteException e) {
            // oldVersion here is the last version fully reached, not the value SQLiteOpenHelper
            // passed in. For example, if the file was at 1 and upgradeToVersion4 throws, the
            // message reports 3.
            LogUtil.error("db", "SQLiteException -> onUpgrade, recreating db. (oldVersion was "
            		+ oldVersion + ")", e);
            // Recovery replaces the whole schema instead of retrying the failed step, so every
            // stored row in every table is lost and only the seeded rows come back. The exception
            // is not rethrown, so opening the database still succeeds.
            dropAllTables(db);
        }
    }

    /**
     * Drop all tables from database and recreate them
     *
     * @param db The database to write on.
     */
    private final void dropAllTables(SQLiteDatabase db) {
        // The tables have no foreign keys between them, so the drop order does not matter; IF
        // EXISTS lets this run on a file where a table was never created. Dropping a table also
        // drops its indexes.
        db.execSQL("DROP TABLE IF EXISTS tb_search_history");
        db.execSQL("DROP TABLE IF EXISTS tb_big_pic");
        db.execSQL("DROP TABLE IF EXISTS tb_sp_pic");
        db.execSQL("DROP TABLE IF EXISTS tb_province");
        db.execSQL("DROP TABLE IF EXISTS tb_city");
        db.execSQL("DROP TABLE IF EXISTS tb_process");
        db.execSQL("DROP TABLE IF EXISTS tb_medicine");        
        db.execSQL("DROP TABLE IF EXISTS tb_school_room");
        db.execSQL("DROP TABLE IF EXISTS tb_owner_hot");
        db.execSQL("DROP TABLE IF EXISTS tb_budget_tab");
        db.execSQL("DROP TABLE IF EXISTS tb_budget_item");
        // tb_sth_tab has to be dropped here as well, because it exists on files from version 4
        // onward and onCreate would otherwise keep its old rows.
        db.execSQL("DROP TABLE IF EXISTS tb_sth_tab");
        // Seeded tables are dropped too so that onCreate does not insert their rows twice
        db.execSQL("DROP TABLE IF EXISTS tb_ch_tab");
        db.execSQL("DROP TABLE IF EXISTS tb_bc_tab");
        db.execSQL("DROP TABLE IF EXISTS tb_mc_tab");

        // Rebuilds all fifteen tables, the four seeds and the indexes on the now empty database,
        // as on a fresh install.
        onCreate(db);
    }

    /**
     * Create Galaxy indexes for database queries
     * 
     * @param db The database to write on.
     */
    private final void createIndexes(SQLiteDatabase db) {
        // Every index uses IF NOT EXISTS, so running this again on a database that already has
        // some of them adds only the missing ones.
        db.execSQL(SEARCH_HISTORY_INDEX_SQL);
        
        db.execSQL(BIG_PIC_INDEX_SQL);
        
        db.execSQL(SP_PIC_INDEX_SQL);
        
        db.execSQL(PROVINCE_INDEX_SQL);
        
        db.execSQL(CITY_INDEX_SQL);

        // The only non-unique index; all the others reject a second row with the same key value.
        db.execSQL(CITY_PROVINCE_INDEX_SQL);
        
        db.execSQL(PROCESS_INDEX_SQL);
        
        db.execSQL(MEDICINE_INDEX_SQL);
        
        db.execSQL(SCHOOL_ROOM_INDEX_SQL);

        db.execSQL(OWNER_HOT_INDEX_SQL);
        
        db.execSQL(BUDGET_TAB_INDEX_SQL);
        
        // Each unique index here fails to build, with an SQLiteException, if its table already
        // holds repeated values in the indexed column.
        db.execSQL(BUDGET_ITEM_INDEX_SQL);
    }
    
    /**
     * Upgrade database to version 2
     * 
     * @param db The database to write on.
     */
    private final void upgradeToVersion2(SQLiteDatabase db) {
        // Replaces five tables wholesale, so any rows they held before version 2 are discarded
        // rather than migrated.
        db.execSQL("DROP TABLE IF EXISTS tb_process");      
        db.execSQL("DROP TABLE IF EXISTS tb_owner_hot"); 
        db.execSQL("DROP TABLE IF EXISTS tb_ch_tab"); 
        db.execSQL("DROP TABLE IF EXISTS tb_bc_tab"); 
        db.execSQL("DROP TABLE IF EXISTS tb_mc_tab");
        
        // Each table is created before its seed insert. OWNER_HOT_INDEX_SQL is run again because
        // dropping tb_owner_hot removed its index.
        db.execSQL(CREATE_PROCESS_TABLE);
        db.execSQL(PROCESS_SEED_SQL);
        db.execSQL(CREATE_OWNER_HOT_TABLE);
        db.execSQL(OWNER_HOT_INDEX_SQL);
        db.execSQL(CREATE_CH_TAB_TABLE);
        db.execSQL(CREATE_BC_TAB_TABLE);
        db.execSQL(CREATE_MC_TAB_TABLE);
        db.execSQL(CH_TAB_SEED_SQL);
        db.execSQL(BC_TAB_SEED_SQL);
        db.execSQL(MC_TAB_SEED_SQL);
    }
    
    /**
     * Upgrade database to version 3
     * 
     * @param db The database to write on.
     */
    private final void upgradeToVersion3(SQLiteDatabase db) {
        // Drops and reseeds the four seeded tables, so they end up with the current seed rows and
        // not an extra copy on top of the rows written by version 2.
        db.execSQL("DROP TABLE IF EXISTS tb_process");           
        db.execSQL("DROP TABLE IF EXISTS tb_ch_tab"); 
        db.execSQL("DROP TABLE IF EXISTS tb_bc_tab"); 
        db.execSQL("DROP TABLE IF EXISTS tb_mc_tab");
        // All four tables are created before any seed runs, which the inserts need.
        db.execSQL(CREATE_PROCESS_TABLE);
        db.execSQL(CREATE_CH_TAB_TABLE);
        db.execSQL(CREATE_BC_TAB_TABLE);
        db.execSQL(CREATE_MC_TAB_TABLE);
        db.execSQL(PROCESS_SEED_SQL);
        db.execSQL(CH_TAB_SEED_SQL);
        db.execSQL(BC_TAB_SEED_SQL);
        db.execSQL(MC_TAB_SEED_SQL);
    }
    
    /**
     * Upgrade database to version 4
     * 
     * @param db The database to write on.
     */
    private final void upgradeToVersion4(SQLiteDatabase db) {
        // Only adds the empty tb_sth_tab table; IF NOT EXISTS makes this a no-op if the table is
        // already present.
        db.execSQL(CREATE_STH_TAB_TABLE);
    }
    
    /**
     * Upgrade database to version 5
     * 
     * @param db The database to write on.
     */
    private final void upgradeToVersion5(SQLiteDatabase db) {
        // The drop comes before the reseed because tb_ch_tab has no unique index; without it each
        // run would append another 13 rows to the existing ones.
        db.execSQL("DROP TABLE IF EXISTS tb_ch_tab");
        db.execSQL(CREATE_CH_TAB_TABLE);
        db.execSQL(CH_TAB_SEED_SQL);
    }
    
    /**
     * Upgrade database to version 6
     * 
     * @param db The database to write on.
     */
    private final void upgradeToVersion6(SQLiteDatabase db) {
        // Same drop, create and seed as the version 5 step, so any number of these steps in a row
        // leaves exactly the 13 current seed rows.
        db.execSQL("DROP TABLE IF EXISTS tb_ch_tab");        
        db.execSQL(CREATE_CH_TAB_TABLE);
        db.execSQL(CH_TAB_SEED_SQL);
    }
    
    /**
     * Upgrade database to version 7
     * 
     * @param db The database to write on.
     */
    private final void upgradeToVersion7(SQLiteDatabase db) {
        // Each of the steps from version 5 to version 9 rebuilds tb_ch_tab in the same way.
        // Upgrading from version 4 therefore rebuilds it five times, and only the last rebuild's
        // rows remain.
        db.execSQL("DROP TABLE IF EXISTS tb_ch_tab");        
        db.execSQL(CREATE_CH_TAB_TABLE);
        db.execSQL(CH_TAB_SEED_SQL);
    }
    
    /**
     * Upgrade database to version 8
     * 
     * @param db The database to write on.
     */
    private final void upgradeToVersion8(SQLiteDatabase db) {
        // Only tb_ch_tab is touched; all other tables keep their rows through this step.
        db.execSQL("DROP TABLE IF EXISTS tb_ch_tab");        
        db.execSQL(CREATE_CH_TAB_TABLE);
        db.execSQL(CH_TAB_SEED_SQL);
    }
    
    /**
     * Upgrade database to version 9
     * 
     * @param db The database to write on.
     */
    private final void upgradeToVersion9(SQLiteDatabase db) {
        // The final step, run for any file below version 9, and it leaves tb_ch_tab holding
        // exactly the rows of CH_TAB_SEED_SQL.
        db.execSQL("DROP TABLE IF EXISTS tb_ch_tab");        
        db.execSQL(CREATE_CH_TAB_TABLE);
        db.execSQL(CH_TAB_SEED_SQL);
    }

}
