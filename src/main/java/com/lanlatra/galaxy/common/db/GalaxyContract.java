/*
 * Declares the table names, column names, content URIs, MIME types and column projections shared
 * by code that reads and writes the app's local tables through Android content URIs. Every nested
 * class implements BaseColumns, so each table also has the inherited _ID column, and _ID leads
 * every PROJECTION array. Each CONTENT_URI is parsed once, when its class loads, from AUTHORITY
 * plus a path segment of its own. The classes hold only constants and do no work. Renaming a value
 * here changes the schema name or URI for every user of that constant at once.
 */
package com.lanlatra.galaxy.common.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class GalaxyContract {

    /**
     * Private, so the class cannot be instantiated from outside and serves only as a namespace for
     * the constants below.
     */
    private GalaxyContract() {

    }

    public static final String AUTHORITY = "com.lanlatra.galaxy";

    /**
     * Selects only _ID. A query can use this smallest projection when it needs row identities and
     * nothing else.
     */
    public static final String[] ID_PROJECTION = new String[]{
            BaseColumns._ID
    };

    /**
     * Contract for tb_sth_tab: an id and a name beside the inherited _ID. It declares no
     * ID_PROJECTION of its own, so code inside this class that names ID_PROJECTION unqualified
     * gets GalaxyContract.ID_PROJECTION, which has the same single _ID column.
     */
    public static final class SthTab implements BaseColumns {
        // 表名
        public static final String TABLE_NAME = "tb_sth_tab";

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/sth_tab");

        // mime type : content://.../dir/
        public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.galaxy.sth_tab";

        // mime type : content://.../item/
        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.galaxy.sth_tab";

        // ID
        public static final String COLUMN_ID = "sth_id";

        // 名称
        public static final String COLUMN_NAME = "sth_name";

        /**
         * A cursor queried with this projection returns columns in array order, so index 0 is _ID,
         * 1 is COLUMN_ID and 2 is COLUMN_NAME. Reordering the array shifts every read that goes by
         * index.
         */
        public static final String[] PROJECTION = new String[]{
                BaseColumns._ID,
                COLUMN_ID,
                COLUMN_NAME
        };
    }

    /**
     * Contract for tb_mc_tab: the same shape as SthTab plus a business-id column. It carries its
     * own ID_PROJECTION, which hides the outer one, with the same content, inside this class.
     */
    public static final class McTab implements BaseColumns {
        // 表名
        public static final String TABLE_NAME = "tb_mc_tab";

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/mc_tab");

        // mime type : content://.../dir/
        public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.galaxy.mc_tab";

        // mime type : content://.../item/
        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.galaxy.mc_tab";

        // ID
        public static final String COLUMN_ID = "mc_tab_id";

        // 名称
        public static final String COLUMN_NAME = "mc_tab_name";

        // 业务ID
        public static final String COLUMN_BUSINESS_ID = "mc_tab_bussiness_id";

        public static final String[] ID_PROJECTION = new String[]{
                BaseColumns._ID
        };
        /**
         * Four columns, so a cursor built from it has _ID at index 0 and COLUMN_BUSINESS_ID at
         * index 3.
         */
        public static final String[] PROJECTION = new String[]{
                BaseColumns._ID,
                COLUMN_ID,
                COLUMN_NAME,
                COLUMN_BUSINESS_ID
        };
    }

    /**
     * Contract for tb_province: rows of a province id and a name. Its pv_ prefix differs from
     * City's ct_, so Province.COLUMN_PROVINCE_ID and City.COLUMN_PROVINCE_ID are different column
     * names even though both are labelled as province ids, and a join on them must name both.
     */
    public static final class Province implements BaseColumns {
        // 表名
        public static final String TABLE_NAME = "tb_province";

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/province");

        // mime type : content://.../dir/
        public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.galaxy.province";

        // mime type : content://.../item/
        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.galaxy.province";

        // id
        public static final String COLUMN_PROVINCE_ID = "pv_province_id";

        // 地区
        public static final String COLUMN_PROVINCE_NAME = "pv_province_name";

        public static final String[] PROJECTION = new String[]{
                BaseColumns._ID,
                COLUMN_PROVINCE_ID,
                COLUMN_PROVINCE_NAME
        };
        public static final String[] ID_PROJECTION = new String[]{
                BaseColumns._ID
        };
    }

    /**
     * Contract for tb_city. Each row carries its own city id and name plus a province id, so the
     * cities filed under one province can be selected with a where clause on COLUMN_PROVINCE_ID.
     */
    public static final class City implements BaseColumns {
        // 表名
        public static final String TABLE_NAME = "tb_city";

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/city");

        // mime type : content://.../dir/
        public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.galaxy.city";

        // mime type : content://.../item/
        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.galaxy.city";

        // 省ID
        public static final String COLUMN_PROVINCE_ID = "ct_province_id";

        // 市ID
        public static final String COLUMN_CITY_ID = "ct_city_id";

        // 城市
        public static final String COLUMN_CITY_NAME = "ct_city_name";

        /**
         * Columns come in the order _ID, province id, city id, city name. A cursor read by index
         * therefore finds the province id at 1 and the city id at 2.
         */
        public static final String[] PROJECTION = new String[]{
                BaseColumns._ID,
                COLUMN_PROVINCE_ID,
                COLUMN_CITY_ID,
                COLUMN_CITY_NAME
        };
        public static final String[] ID_PROJECTION = new String[]{
                BaseColumns._ID
        };
    }

    /**
     * Contract for tb_process. The PROCESS_ID columns of Medicine, SchoolRoom and OwnerHot are
     * labelled as holding ids of this kind. Besides id and name, each row holds a group flag, a
     * status and a topic id.
     */
    public static final class Process implements BaseColumns {
        // 表名
        public static final String TABLE_NAME = "tb_process";

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/process");

        // mime type : content://.../dir/
        public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.galaxy.process";

        // mime type : content://.../item/
        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.galaxy.process";

        // 过程ID
        public static final String COLUMN_ID = "pro_process_id";

        // 过程名称
        public static final String COLUMN_NAME = "pro_process_name";

        // 是否为分组
        public static final String COLUMN_IS_GROUP = "pro_process_is_group";

        // 状态
        public static final String COLUMN_STATUS = "pro_process_status";

        // um topic ID
        public static final String COLUMN_UM_TOPIC_ID = "pro_process_um_topic_id";

        /**
         * Six columns: the group flag, status and topic id sit at indexes 3, 4 and 5 of a cursor
         * built from it.
         */
        public static final String[] PROJECTION = new String[]{
                BaseColumns._ID,
                COLUMN_ID,
                COLUMN_NAME,
                COLUMN_IS_GROUP,
                COLUMN_STATUS,
                COLUMN_UM_TOPIC_ID
        };
        public static final String[] ID_PROJECTION = new String[]{
                BaseColumns._ID
        };
    }

    /**
     * Contract for tb_medicine: rows with an id, a title, a description and a process id, which
     * lets a query filter these rows to a single process.
     */
    public static final class Medicine implements BaseColumns {
        // 表名
        public static final String TABLE_NAME = "tb_medicine";

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/medicine");

        // mime type : content://.../dir/
        public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.galaxy.medicine";

        // mime type : content://.../item/
        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.galaxy.medicine";

        // ID
        public static final String COLUMN_ID = "med_medicine_id";

        // 标题
        public static final String COLUMN_TITLE = "med_medicine_title";

        // 描述
        public static final String COLUMN_DES = "med_medicine_des";
        // 过程ID
        public static final String COLUMN_PROCESS_ID = "med_process_id";

        public static final String[] PROJECTION = new String[]{
                BaseColumns._ID,
                COLUMN_ID,
                COLUMN_TITLE,
                COLUMN_DES,
                COLUMN_PROCESS_ID
        };
        public static final String[] ID_PROJECTION = new String[]{
                BaseColumns._ID
        };
    }

    /**
     * Contract for tb_school_room. Beyond title and description, each row stores a news id, an
     * icon path, a collect flag and a process id, so one query on this table returns all of them
     * without reading another table.
     */
    public static final class SchoolRoom implements BaseColumns {
        // 表名
        public static final String TABLE_NAME = "tb_school_room";

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/school_room");

        // mime type : content://.../dir/
        public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.galaxy.school_room";

        // mime type : content://.../item/
        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.galaxy.school_room";

        // 课堂ID
        public static final String COLUMN_ROOM_ID = "sr_school_room_id";

        // 对应news id
        public static final String COLUMN_NEWS_ID = "sr_news_id";

        // 图标路径
        public static final String COLUMN_ICON_PATH = "sr_school_room_icon_path";

        // 标题
        public static final String COLUMN_TITLE = "sr_school_room_title";

        // 描述
        public static final String COLUMN_DES = "sr_school_room_des";

        // 是否收藏
        public static final String COLUMN_COLLECT = "sr_school_room_collect";
        // 过程ID
        public static final String COLUMN_PROCESS_ID = "sr_process_id";

        /**
         * Eight columns in declaration order, with COLUMN_COLLECT at index 6 and COLUMN_PROCESS_ID
         * at index 7.
         */
        public static final String[] PROJECTION = new String[]{
                BaseColumns._ID,
                COLUMN_ROOM_ID,
                COLUMN_NEWS_ID,
                COLUMN_ICON_PATH,
                COLUMN_TITLE,
                COLUMN_DES,
                COLUMN_COLLECT,
                COLUMN_PROCESS_ID
        };
        public static final String[] ID_PROJECTION = new String[]{
                BaseColumns._ID
        };
    }

    /**
     * Contract for tb_owner_hot: thirteen columns besides _ID, covering ids, text, author, release
     * time, three counters, a process id, a share link and a stage name. COLUMN_RELEASE_TIME uses
     * the shorter oh_owner_ prefix, so its name does not follow the oh_owner_hot_ pattern of the
     * others.
     */
    public static final class OwnerHot implements BaseColumns {
        // 表名
        public static final String TABLE_NAME = "tb_owner_hot";

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/owner_hot");

        // mime type : content://.../dir/
        public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.galaxy.owner_hot";

        // mime type : content://.../item/
        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.galaxy.owner_hot";

        // 热帖ID
        public static final String COLUMN_ID = "oh_owner_hot_id";

        // 对应的post id
        public static final String COLUMN_POST_ID = "oh_owner_hot_post_id";

        // 标题
        public static final String COLUMN_TITLE = "oh_owner_hot_title";

        // 标签
        public static final String COLUMN_LABEL = "oh_owner_hot_label";

        // 图片
        public static final String COLUMN_ICON_PATH = "oh_owner_hot_icon_path";

        // 作者
        public static final String COLUMN_OWNER_NAME = "oh_owner_hot_owner_name";

        // 发布时间
        public static final String COLUMN_RELEASE_TIME = "oh_owner_release_time";

        // 浏览量
        public static final String COLUMN_BROWSE_NUM = "oh_owner_hot_browse_num";

        // 收藏量
        public static final String COLUMN_COLLECT_NUM = "oh_owner_hot_collect_num";

        // 评论数
        public static final String COLUMN_COMMENT_NUM = "oh_owner_hot_comment_num";

        // 过程ID
        public static final String COLUMN_PROCESS_ID = "oh_owner_hot_process_id";
        // 分享链接
        public static final String COLUMN_SHARE_LINK = "oh_owner_hot_share_link";

        // 阶段
        public static final String COLUMN_STAGE_NAME = "oh_owner_hot_stage_name";

        /**
         * Fourteen columns. Browse, collect and comment counts come at indexes 8, 9 and 10, the
         * process id at 11 and the stage name last at 13.
         */
        public static final String[] PROJECTION = new String[]{
                BaseColumns._ID,
                COLUMN_ID,
                COLUMN_POST_ID,
                COLUMN_TITLE,
                COLUMN_LABEL,
                COLUMN_ICON_PATH,
                COLUMN_OWNER_NAME,
                COLUMN_RELEASE_TIME,
                COLUMN_BROWSE_NUM,
                COLUMN_COLLECT_NUM,
                COLUMN_COMMENT_NUM,
                COLUMN_PROCESS_ID,
                COLUMN_SHARE_LINK,
                COLUMN_STAGE_NAME
        };
        public static final String[] ID_PROJECTION = new String[]{
                BaseColumns._ID
        };
    }

    /**
     * Contract for tb_budget_tab. Each row has only an id and a title, and
     * BudgetItem.COLUMN_TAB_ID is labelled as holding one of these ids.
     */
    public static final class BudgetTab implements BaseColumns {
        // 表名
        public static final String TABLE_NAME = "tb_budget_tab";

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/budget_tab");

        // mime type : content://.../dir/
        public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.galaxy.budget_tab";

        // mime type : content://.../item/
        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.galaxy.budget_tab";

        // 预算表ID
        public static final String COLUMN_ID = "bt_budget_tab_id";

        // 预算表标题
        public static final String COLUMN_TITLE = "bt_budget_tab_title";

        public static final String[] PROJECTION = new String[]{
                BaseColumns._ID,
                COLUMN_ID,
                COLUMN_TITLE
        };
        public static final String[] ID_PROJECTION = new String[]{
                BaseColumns._ID
        };
    }

    /**
     * Contract for tb_budget_item: rows tied to one budget tab through COLUMN_TAB_ID. Brand,
     * model, norm, num, price and remark each have an original counterpart, so a row can hold both
     * its current value and the value it started with. COLUMN_COST, COLUMN_IS_BUY and
     * COLUMN_BUDGET have no original counterpart.
     */
    public static final class BudgetItem implements BaseColumns {
        // 表名
        public static final String TABLE_NAME = "tb_budget_item";

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/budget_item");

        // mime type : content://.../dir/
        public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.galaxy.budget_item";

        // mime type : content://.../item/
        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.galaxy.budget_item";

        // 预算表item ID
        public static final String COLUMN_ID = "bi_id";

        // 对应预算表ID
        public static final String COLUMN_TAB_ID = "bi_tab_id";

        // 标题
        public static final String COLUMN_TITLE = "bi_title";

        // 定额
        public static final String COLUMN_COST = "bi_cost";

        // 单价
        public static final String COLUMN_PRICE = "bi_price";

        // 型号
        public static final String COLUMN_MODEL = "bi_model";

        // 品牌
        public static final String COLUMN_BRAND = "bi_brand";

        // 规格
        public static final String COLUMN_NORM = "bi_norm";

        // 数量
        public static final String COLUMN_NUM = "bi_num";

        // 是否购置
        public static final String COLUMN_IS_BUY = "bi_is_buy";

        // 预算与否
        public static final String COLUMN_BUDGET = "bi_budget";

        // 备注
        public static final String COLUMN_REMARK = "bi_remark";

        // 原始品牌
        public static final String COLUMN_ORIGINAL_BRAND = "bi_obrand";

        // 原始型号
        public static final String COLUMN_ORIGINAL_MODEL = "bi_omodel";

        // 原始规格
        public static final String COLUMN_ORIGINAL_NORM = "bi_onorm";

        // 原始数量
        public static final String COLUMN_ORIGINAL_NUM = "bi_onum";

        // 原始单价
        public static final String COLUMN_ORIGINAL_PRICE = "bi_oprice";

        // 原始备注
        public static final String COLUMN_ORIGINAL_REMARK = "bi_oremark";

        /**
         * Current-value columns come first and the six original-value columns last, in the same
         * brand, model, norm, num, price, remark order in which they are declared.
         */
        public static final String[] PROJECTION = new String[]{
                BaseColumns._ID,
                COLUMN_ID,
                COLUMN_TAB_ID,
                COLUMN_TITLE,
                COLUMN_COST,
                COLUMN_PRICE,
                COLUMN_MODEL,
                COLUMN_BRAND,
                COLUMN_NORM, COLUMN_NUM,
                COLUMN_COST,
                COLUMN_IS_BUY,
                COLUMN_BUDGET,
                COLUMN_REMARK,
                COLUMN_ORIGINAL_BRAND,
                COLUMN_ORIGINAL_MODEL,
                COLUMN_ORIGINAL_NORM,
                COLUMN_ORIGINAL_NUM,
                COLUMN_ORIGINAL_PRICE,
                COLUMN_ORIGINAL_REMARK
        };
        public static final String[] ID_PROJECTION = new String[]{
                BaseColumns._ID
        };
    }

    /**
     * Contract for tb_bc_tab: an id-and-name table shaped like SthTab, but with its own
     * ID_PROJECTION.
     */
    public static final class BcTab implements BaseColumns {
        // 表名
        public static final String TABLE_NAME = "tb_bc_tab";

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/bc_tab");

        // mime type : content://.../dir/
        public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.galaxy.bc_tab";

        // mime type : content://.../item/
        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.galaxy.bc_tab";

        // 主ID
        public static final String COLUMN_ID = "bc_tab_id";

        // 标题
        public static final String COLUMN_NAME = "bc_tab_name";

        public static final String[] PROJECTION = new String[]{
                BaseColumns._ID,
                COLUMN_ID,
                COLUMN_NAME
        };
        public static final String[] ID_PROJECTION = new String[]{
                BaseColumns._ID
        };
    }

    /**
     * Contract for tb_ch_tab: rows of a city name, a city id and a hotline number. Its columns use
     * the ch_tab_ prefix, so they never clash with City's ct_ columns.
     */
    public static final class ChTab implements BaseColumns {
        // 表名
        public static final String TABLE_NAME = "tb_ch_tab";

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/ch_tab");

        // mime type : content://.../dir/
        public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.galaxy.ch_tab";

        // mime type : content://.../item/
        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.galaxy.ch_tab";

        // 城市
        public static final String COLUMN_CITY_NAME = "ch_tab_city_name";

        // 城市ID
        public static final String COLUMN_CITY_ID = "ch_tab_city_id";

        // 热线电话
        public static final String COLUMN_CITY_HOTLINE = "ch_tab_city_hotline";

        /**
         * Here the name comes before the id, the reverse of City's projection, so index-based
         * reads written for one table do not carry over. The city name is at index 1 and the
         * hotline at 3.
         */
        public static final String[] PROJECTION = new String[]{
                BaseColumns._ID,
                COLUMN_CITY_NAME,
                COLUMN_CITY_ID,
                COLUMN_CITY_HOTLINE
        };
        public static final String[] ID_PROJECTION = new String[]{
                BaseColumns._ID
        };
    }

    /**
     * 大图
     */
    public static final class BigPic implements BaseColumns {
        // 表名
        public static final String TABLE_NAME = "tb_big_pic";

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/big_pic");

        // mime type : content://.../dir/
        public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.galaxy.big_pic";

        // mime type : content://.../item/
        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.galaxy.big_pic";

        // ID
        public static final String COLUMN_PIC_ID = "bp_pic_id";

        // 标题
        public static final String COLUMN_PIC_TITLE = "bp_pic_title";

        // 图片URL
        public static final String COLUMN_PIC_URL = "bp_pic_url";

        // 阅读量
        public static final String COLUMN_VIEW_COUNT = "bp_view_count";

        // 标签
        public static final String COLUMN_PIC_TAG = "bp_pic_tag";

        /**
         * Six columns, with the URL at index 3 and the view count at 4. The blank line before the
         * closing brace adds no element.
         */
        public static final String[] PROJECTION = new String[]{
                BaseColumns._ID,
                COLUMN_PIC_ID,
                COLUMN_PIC_TITLE,
                COLUMN_PIC_URL,
                COLUMN_VIEW_COUNT,
                COLUMN_PIC_TAG

        };
        public static final String[] ID_PROJECTION = new String[]{
                BaseColumns._ID
        };
    }

    /**
     * Contract for tb_sp_pic: only an id and a title per row, beside _ID.
     */
    public static final class SpPic implements BaseColumns {
        // 表名
        public static final String TABLE_NAME = "tb_sp_pic";

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/sp_pic");

        // mime type : content://.../dir/
        public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.galaxy.sp_pic";

        // mime type : content://.../item/
        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.galaxy.sp_pic";

        // id
        public static final String COLUMN_ID = "sp_pic_id";

        // 标题
        public static final String COLUMN_TITLE = "sp_pic_title";

        public static final String[] PROJECTION = new String[]{
                BaseColumns._ID,
                COLUMN_ID,
                COLUMN_TITLE
        };
        public static final String[] ID_PROJECTION = new String[]{
                BaseColumns._ID
        };
    }

    /**
     * 搜索历史
     */
    public static final class SearchHistory implements BaseColumns {
        // 表名
        public static final String TABLE_NAME = "tb_search_history";

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/search_history");

        // mime type : content://.../dir/
        public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.galaxy.search_history";

        // mime type : content://.../item/
        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.galaxy.search_history";

        // 类型id
        public static final String COLUMN_TYPE = "sh_type";

        // 搜索关键字
        public static final String COLUMN_KEYWORD = "sh_keyword";

        // 添加时间
        public static final String COLUMN_ADD_TIME = "sh_add_time";

        /**
         * Four columns, read by index as _ID 0, type 1, keyword 2 and add time 3.
         */
        public static final String[] PROJECTION = new String[]{
                BaseColumns._ID,
                COLUMN_TYPE,
                COLUMN_KEYWORD,
                COLUMN_ADD_TIME
        };
        public static final String[] ID_PROJECTION = new String[]{
                BaseColumns._ID
        };
    }

}
