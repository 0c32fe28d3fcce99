// Stand-in for the Umeng community SDK's CommConfig: the signed-in user (none until one is
// set: the stand-in has no sign-in), the longest feed text, and how many items a page holds.
package com.umeng.comm.core.beans;

public class CommConfig {

    private static final CommConfig CONFIG = new CommConfig();

    public CommUser loginedUser;
    public int mFeedLen = 300;
    private int fetchCount = 20;

    public static CommConfig getConfig() {
        return CONFIG;
    }

    public void setFetchCount(int count) {
        fetchCount = count;
    }

    public int getFetchCount() {
        return fetchCount;
    }
}
