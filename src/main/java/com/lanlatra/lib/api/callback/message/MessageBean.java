package com.lanlatra.lib.api.callback.message;

import java.util.ArrayList;

/**
 * Models of the message list reply.
 */
public class MessageBean {

    /**
     * One page of messages of a type.
     */
    public static class FeedListResponse {
        public int page;
        public int total;
        public String type;
        public ArrayList<FeedItem> items;
    }

    /**
     * One message: who sent it, its text and date, and the thread it belongs to.
     */
    public static class FeedItem {
        public String tid;
        public String userId;
        public String userName;
        public String avatarUrl;
        public String content;
        public String date;
    }
}
