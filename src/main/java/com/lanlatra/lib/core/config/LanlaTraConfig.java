package com.lanlatra.lib.core.config;

import com.lanlatra.lib.common.constant.ExtraKeys;

/**
 * Settings of the web screens, read under the names WebActivity uses; the values are those of
 * ExtraKeys.
 */
public final class LanlaTraConfig {

    private LanlaTraConfig() {
    }

    public static final class Keys {
        public static final String PARAM_TYPE_KEY = ExtraKeys.EXTRA_PARAMETER_TYPE;
        /**
         * The title and the booking bar.
         */
        public static final String WEB_TYPE_TITLE_ONLY = ExtraKeys.AppConfig.WEB_TYPE_BUILD_SITE;
        /**
         * The title only.
         */
        public static final String WEB_TYPE_NO_ACTIONS = ExtraKeys.AppConfig.WEB_TYPE_PLAIN;

        private Keys() {
        }
    }
}
