package com.lanlatra.galaxy.common;

import com.lanlatra.lib.common.constant.ExtraKeys;

/**
 * Intent extras of the community screens, preference keys of the unread counts and the pay
 * actions of the pre-order screen.
 */
public class Constants {

    public static class Extras {
        public static final String KEY_USER_ID = ExtraKeys.AppConfig.KEY_USER_ID;
        public static final String KEY_IS_CURRENT_USER = "key_is_current_user";
        public static final String KEY_IS_FANS = "key_is_fans";
        public static final String KEY_SHOW_HEADER = "key_show_header";
        public static final String KEY_FORUM_COUNT = "key_forum_count";
        public static final String KEY_POST_COUNT = ExtraKeys.AppConfig.EXTRA_POST_COUNT;
        public static final String KEY_DIGEST_COUNT = "key_digest_count";
        public static final String SHOW_FEEDS = "key_show_feeds";
    }

    // MainActivity stores the unread counts under ExtraKeys.Unread; the message tab reads them here.
    public static class PrefKey {
        public static final String CALL_ME_MSG_COUNT = ExtraKeys.Unread.cm;
        public static final String COMMENT_MSG_COUNT = ExtraKeys.Unread.ck;
        public static final String SYSTEM_MSG_COUNT = ExtraKeys.Unread.cs;
        public static final String ZAN_MSG_COUNT = ExtraKeys.Unread.cl;
    }

    public static class ExtraSkuId {
        public static final String SKU_ID = "key_discount_band_id";
    }

    // Used as PreOrderActivity uses PAY_RESULT (WeChat's answer) and WX_PAY_RESULT (confirmed).
    public static class PayActions {
        public static final String ACTION_PAY_RESULT = AppConstants.IntentActions.PAY_RESULT;
        public static final String ACTION_WX_PAY_RESULT = AppConstants.IntentActions.WX_PAY_RESULT;
    }
}
