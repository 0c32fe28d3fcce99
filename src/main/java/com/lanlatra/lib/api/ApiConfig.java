package com.lanlatra.lib.api;

import com.lanlatra.galaxy.application.GalaxyAppliaction;

/**
 * The address of the API server, as the API clients use it (see BaseApi), for pages built on it.
 */
public final class ApiConfig {

    private ApiConfig() {
    }

    public static String getBaseUrl() {
        return new BaseApi(GalaxyAppliaction.getInstance()).getBaseUrl();
    }

    public static String getServerUrl() {
        return getBaseUrl();
    }
}
