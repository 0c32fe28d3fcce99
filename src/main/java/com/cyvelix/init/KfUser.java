package com.cyvelix.init;

/**
 * The help desk user and the server they belong to. The host and app key come from the SDK's
 * settings; the account and name from the host app's user.
 */
public abstract class KfUser {

    private String host;
    private String appKey;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public abstract String getAccount();

    public abstract String getUserName();
}
