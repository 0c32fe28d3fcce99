/*
 * Static aliases that forward to the ApiParams builders and return their result as it is. encode
 * and buildParams both make the same query string from one map. The one step of its own is in
 * buildDeleteParams, which adds the session token to the delete map before returning it.
 */
package com.lanlatra.galaxy.common.util;

import java.util.HashMap;

/**
 * ApiParams under the names the reply and post detail screens call.
 */
public final class RequestParams {

    private RequestParams() {
    }

    public static String encode(HashMap<String, String> map) {
        return ApiParams.toQueryString(map);
    }

    public static String buildParams(HashMap<String, String> map) {
        return ApiParams.toQueryString(map);
    }

    public static HashMap<String, String> replyPostMethod() {
        return ApiParams.buildAddPostAuth();
    }

    public static HashMap<String, String> replyPostData(int tid, String content, String sessionToken) {
        return ApiParams.buildReplyPost(tid, content, sessionToken);
    }

    public static HashMap<String, String> uploadPictureMethod() {
        return ApiParams.buildAddBbsImage();
    }

    public static HashMap<String, String> buildReportParams(int tid, String reason) {
        return ApiParams.buildReportThread(tid, reason);
    }

    /**
     * Puts sessionToken into the map that ApiParams.buildDeleteThread returns, and returns that
     * same map, so the token sits beside the delete fields.
     */
    public static HashMap<String, String> buildDeleteParams(int tid, String sessionToken) {
        HashMap<String, String> map = ApiParams.buildDeleteThread(tid);
        map.put("sessionToken", sessionToken);
        return map;
    }

    public static HashMap<String, String> buildCollectParams(int postId, int type, String sessionToken) {
        // The post id goes to ApiParams.buildAddCollect as its decimal text, for example 42
        // becomes "42".
        return ApiParams.buildAddCollect(String.valueOf(postId), type, sessionToken);
    }
}
