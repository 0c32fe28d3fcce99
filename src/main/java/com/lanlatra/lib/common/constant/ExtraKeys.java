package com.lanlatra.lib.common.constant;

/**
 * Intent extra keys, broadcast actions, request codes and preference keys shared by the screens.
 * Keys that one screen writes and another reads carry the same value under every name they go by:
 * all web screens read the page type under "key_web_type" and the title under "key_web_title".
 */
public class ExtraKeys {

    public static final String EXTRA_PARAMETER_TYPE = "key_parameter_type";
    public static final String EXTRA_WEB_TYPE_SIGN_UP = "sign_up";
    // WebActivity1 shows the title without any actions for this type.
    public static final String EXTRA_WEB_TYPE_TITLE_ONLY = "no_actions";

    // ImagePicker results arrive under this request code (PublishPostActivity uses 2 as well).
    public static final int REQUEST_PICK_IMAGE = 2;
    public static final int REQUEST_IMAGE_PICK = REQUEST_PICK_IMAGE;

    public static final String titleKey = "key_web_title";
    public static final String typeKey = "key_web_type";
    public static final String typeValue = AppConfig.WEB_TYPE_BUILD_SITE;

    public static class Actions {
        public static final String ACTION_USER_STATE = "com.lanlatra.galaxy.action.USER_STATE";
    }

    public static class AppConfig {
        public static final String KEY_WEB_TYPE = "key_web_type";
        public static final String EXTRA_WEB_TYPE = KEY_WEB_TYPE;
        public static final String NATIVE_INTENT_TYPE_FROM = KEY_WEB_TYPE;
        public static final String KEY_WEB_TITLE = "key_web_title";
        public static final String EXTRA_WEB_TITLE = KEY_WEB_TITLE;
        public static final String EXTRA_TITLE = KEY_WEB_TITLE;
        public static final String NATIVE_WEB_PAGE_TITLE = KEY_WEB_TITLE;
        public static final String KEY_PARAMETER_TYPE = EXTRA_PARAMETER_TYPE;
        public static final String EXTRA_WEB_FLAG = EXTRA_PARAMETER_TYPE;

        // Page types: "title_only" shows the title and the booking bar, "no_actions" the title only.
        public static final String WEB_TYPE_BUILD_SITE = "title_only";
        public static final String WEB_TYPE_DEFAULT = WEB_TYPE_BUILD_SITE;
        public static final String APPLICATION_CHANNEL_SCHEME = WEB_TYPE_BUILD_SITE;
        public static final String WEB_TYPE_PLAIN = "no_actions";
        public static final String WEB_TYPE_HELP = WEB_TYPE_PLAIN;

        // The home screen opens WebActivity1 with these, and it reads the page type under KEY_WEB_TYPE.
        public static final String KEY_TYPE = KEY_WEB_TYPE;
        public static final String TYPE_PACKAGE = "package";
        public static final String TYPE_WEB = EXTRA_WEB_TYPE_SIGN_UP;
        public static final String KEY_FLAG = "key_flag";

        public static final String KEY_USER_ID = "key_user_id";
        public static final String KEY_ATTENTION_COUNT = "key_attention_count";
        public static final String EXTRA_FOLLOW_COUNT = KEY_ATTENTION_COUNT;
        public static final String KEY_FAN_COUNT = "key_fans_count";
        public static final String EXTRA_FUN_COUNT = KEY_FAN_COUNT;
        public static final String KEY_FEED_COUNT = "key_feed_count";
        public static final String EXTRA_POST_COUNT = "key_post_count";
        public static final String KEY_SHOW_FANS = "key_show_fans";
        public static final String KEY_SHOW_ATTENTION = "key_show_attention";
        public static final String KEY_IS_MINE = "key_is_mine";
        public static final String KEY_IS_OTHER = "key_is_other";
        public static final String KEY_IS_PULL_REFRESH = "key_is_pull_refresh";

        public static final String KEY_NEWS_ID = "key_news_id";
        public static final String KEY_IS_COLLECTED = "key_is_collected";
        public static final String KEY_IS_COMMENTED = "key_is_commented";
        public static final String KEY_FAV_NUMS = "key_fav_nums";
        public static final String KEY_VIEW_COUNT = "key_view_count";

        public static final String KEY_DEVICE_TOKEN = "key_device_token";
    }

    public static class BusinessKeys {
        public static final String KEY_APP_START_MODE = AppConfig.KEY_WEB_TYPE;
        public static final String APP_START_MODE_PERSONAL = AppConfig.WEB_TYPE_BUILD_SITE;
        public static final String KEY_TITLE = AppConfig.KEY_WEB_TITLE;
    }

    /**
     * Post types; screens pass them as ordinals, so the order is part of the contract.
     */
    public enum FeedType {
        FEED_TYPE_COMMON, FEED_TYPE_SHAIDAN, FEED_TYPE_RIJI, FEED_TYPE_TOUSU,
        FEED_TYPE_PINLEI, FEED_TYPE_PINPAI, FEED_TYPE_PINGJIA, FEED_TYPE_REPLY
    }

    /**
     * Preference keys of the unread counts: at-me, comments, system messages and likes.
     */
    public static class Unread {
        public static final String cm = "call_me_msg_count";
        public static final String ck = "comment_msg_count";
        public static final String cs = "system_msg_count";
        public static final String cl = "zan_msg_count";
    }
}
