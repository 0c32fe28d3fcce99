/*
 * The help center front page: the same post list screen with a fixed title, loading the first page
 * of 100 posts from all forums.
 */
package com.valvavia.cyvelix;

import com.cyvelix.api.ApiCallback;
import com.cyvelix.api.ApiClient;

/**
 * The help center's front: all help posts.
 */
public class HelpCenterActivity extends HelpCenterTypeChildActivity {

    @Override
    protected String getTitleText() {
        return "帮助中心";
    }

    @Override
    protected void loadPosts(ApiCallback callback) {
        ApiClient.getInstance(this).loadPosts(this, 1, 100, callback);
    }
}
