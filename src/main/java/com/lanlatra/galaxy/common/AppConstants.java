/*
 * Defines the intent keys, web page types and broadcast actions the screens share. Most constants
 * are assigned from another constant, so several names resolve to one string, and changing a
 * source value changes every alias with it. The top level holds the web types and the collect and
 * comment keys. PrefKeys repeats them under further names and adds product and user keys.
 * IntentActions holds the pay, query, logout and budget broadcast actions.
 */
package com.lanlatra.galaxy.common;

import com.lanlatra.lib.common.constant.ExtraKeys;

/**
 * Keys and actions shared between screens. A key written by one screen and read by another has
 * the same value here as under its other names (see ExtraKeys.AppConfig).
 */
public class AppConstants {

    /**
     * Takes its value from the library key, so this module and ExtraKeys users read and write the
     * same extra; KEY_WEB_TYPE below is a second name for it.
     */
    public static final String WEB_TYPE_KEY = ExtraKeys.AppConfig.KEY_WEB_TYPE;
    public static final String KEY_WEB_TYPE = WEB_TYPE_KEY;
    /**
     * These are plain literals, and PrefKeys re-exports each of them under two more names, so a
     * web type compared by value matches whichever name set it.
     */
    public static final String WEB_TYPE_BANNER = "banner";
    public static final String WEB_TYPE_FREE_QUOTE = "free_quote";
    public static final String WEB_TYPE_DESIGNER_SEARCH = "find_designer";
    public static final String WEB_TYPE_FIND_677 = "find_677";
    public static final String WEB_TYPE_FIND_377 = "find_377";

    // SchoolDetailActivity: counts it is opened with, and the result of collect and comment.
    public static final String KEY_COLLECT_COUNT = ExtraKeys.AppConfig.KEY_FAV_NUMS;
    public static final String KEY_SEE_COUNT = ExtraKeys.AppConfig.KEY_VIEW_COUNT;
    public static final String KEY_COLLECTED = ExtraKeys.AppConfig.KEY_IS_COLLECTED;
    public static final String KEY_COLLECT_NEWS_ID = ExtraKeys.AppConfig.KEY_NEWS_ID;
    public static final String KEY_COMMENT_ADDED = ExtraKeys.AppConfig.KEY_IS_COMMENTED;

    /**
     * Almost every key here is an alias of an outer or library constant; only KEY_PACKAGE_ID,
     * KEY_SOURCE_TAG, KEY_PRODUCT_NAME and WEB_TITLE are literals of their own.
     */
    public static class PrefKeys {
        public static final String WEB_TYPE_KEY = AppConstants.WEB_TYPE_KEY;
        public static final String KEY_WEB_TYPE = AppConstants.WEB_TYPE_KEY;
        // The banner's event id is read by WebActivity as its page type.
        public static final String KEY_EVENT_ID = AppConstants.WEB_TYPE_KEY;
        public static final String EXTRA_EVENT_ID = AppConstants.WEB_TYPE_KEY;
        public static final String WEB_TITLE_KEY = ExtraKeys.AppConfig.KEY_WEB_TITLE;
        public static final String WEB_TITLE = "web_title";

        public static final String FREE_QUOTE_WEB_TYPE = AppConstants.WEB_TYPE_FREE_QUOTE;
        public static final String WEB_TYPE_FREE_QUOTE = AppConstants.WEB_TYPE_FREE_QUOTE;
        public static final String SHEJI_WEB_TYPE = AppConstants.WEB_TYPE_DESIGNER_SEARCH;
        public static final String WEB_TYPE_FIND_DESIGNER = AppConstants.WEB_TYPE_DESIGNER_SEARCH;
        public static final String FIND_677_WEB_TYPE = AppConstants.WEB_TYPE_FIND_677;
        public static final String WEB_TYPE_FIND_677 = AppConstants.WEB_TYPE_FIND_677;
        public static final String FIND_377_WEB_TYPE = AppConstants.WEB_TYPE_FIND_377;
        public static final String WEB_TYPE_FIND_377 = AppConstants.WEB_TYPE_FIND_377;

        /**
         * These keys are literals defined only here, so any screen passing a package id or source
         * tag must use these names.
         */
        public static final String KEY_PACKAGE_ID = "key_package_id";
        public static final String KEY_SOURCE_TAG = "key_source_tag";
        /**
         * The source tags reuse the find web-type strings, so a source of find_677 equals
         * WEB_TYPE_FIND_677 by value.
         */
        public static final String SOURCE_FIND_677 = AppConstants.WEB_TYPE_FIND_677;
        public static final String SOURCE_FIND_377 = AppConstants.WEB_TYPE_FIND_377;

        /**
         * EXTRA_FAV_NUMS and KEY_NEWS_EXTRA both resolve to the collect count key, so in one
         * Intent they address the same extra.
         */
        public static final String EXTRA_FAV_NUMS = KEY_COLLECT_COUNT;
        public static final String KEY_NEWS_EXTRA = KEY_COLLECT_COUNT;
        public static final String EXTRA_VIEW_COUNT = KEY_SEE_COUNT;
        public static final String KEY_VIEW_COUNT = KEY_SEE_COUNT;
        public static final String KEY_IS_COLLECTED = KEY_COLLECTED;
        public static final String KEY_IS_COMMENTED = KEY_COMMENT_ADDED;
        public static final String KEY_NEWS_ID = KEY_COLLECT_NEWS_ID;

        /**
         * The user and follow counts come from the library; KEY_FOCUS_COUNT and KEY_FANS_COUNT are
         * second names for the attention and fan keys.
         */
        public static final String KEY_UID = ExtraKeys.AppConfig.KEY_USER_ID;
        public static final String KEY_ATTENTION_COUNT = ExtraKeys.AppConfig.KEY_ATTENTION_COUNT;
        public static final String KEY_FOCUS_COUNT = KEY_ATTENTION_COUNT;
        public static final String KEY_FUN_COUNT = ExtraKeys.AppConfig.KEY_FAN_COUNT;
        public static final String KEY_FANS_COUNT = KEY_FUN_COUNT;
        public static final String KEY_OWNER_POST_COUNT = ExtraKeys.AppConfig.EXTRA_POST_COUNT;

        public static final String KEY_PRODUCT_NAME = "key_product_name";
    }

    public static class IntentActions {
        // WXPayEntryActivity broadcasts WeChat's own answer under PAY_RESULT.
        public static final String PAY_RESULT = "com.lanlatra.galaxy.action.WEIXIN_PAY_RESULT";
        public static final String ACTION_WEIXIN_PAY_RESULT = PAY_RESULT;
        /**
         * Alipay's result action has a string of its own, distinct from the WeChat answer and the
         * confirmed result.
         */
        public static final String ACTION_ALIPAY_PAY_RESULT = "com.lanlatra.galaxy.action.ALIPAY_PAY_RESULT";
        // PayIntentService broadcasts the result the server confirmed under ACTION_PAY_RESULT.
        public static final String ACTION_PAY_RESULT = "com.lanlatra.galaxy.action.PAY_RESULT";
        /**
         * WX_PAY_RESULT is the confirmed-result action and shares ACTION_PAY_RESULT's string, not
         * PAY_RESULT's.
         */
        public static final String WX_PAY_RESULT = ACTION_PAY_RESULT;

        /**
         * One query action per pay channel, each its own string, so a receiver can filter for a
         * single channel.
         */
        public static final String ACTION_QUERY_WEIXIN_PAY = "com.lanlatra.galaxy.action.QUERY_WEIXIN_PAY";
        public static final String ACTION_QUERY_ALIPAY_PAY = "com.lanlatra.galaxy.action.QUERY_ALIPAY_PAY";
        public static final String ACTION_QUERY_POS_PAY = "com.lanlatra.galaxy.action.QUERY_POS_PAY";

        // MainActivity answers this broadcast by checking the login again.
        public static final String ACTION_LOGOUT = ExtraKeys.Actions.ACTION_USER_STATE;

        /**
         * Three names share the edit action, while creation has its own string, so a receiver
         * filtering on edit is not triggered by a create.
         */
        public static final String ACTION_EDIT_BUDGET = "com.lanlatra.galaxy.action.EDIT_BUDGET";
        public static final String ACTION_BUDGET_EDIT = ACTION_EDIT_BUDGET;
        public static final String ACTION_EDIT_BUDGET_ITEM = ACTION_EDIT_BUDGET;
        public static final String ACTION_CREATE_BUDGET = "com.lanlatra.galaxy.action.CREATE_BUDGET";
    }
}
