/*
 * Groups a paged search response with its result item, which adds sort, filter, page, forum,
 * author and view counts to the shared house info.
 */
package com.lanlatra.lib.api.forum;

import com.lanlatra.lib.api.common.Pager;

import java.util.ArrayList;

public class HouseSearchResult {

    /**
     * Carries its own total next to the inherited totalCount; both are plain fields and nothing
     * here keeps them in step.
     */
    public final static class SearchResponse extends Pager {
        public int total;
        public ArrayList<SearchItem> items;
    }

    public final static class SearchItem extends ItemDetail.HouseInfo {
        public int sortOrder;
        public String sortLabel;
        public int filterType;
        public String filterLabel;
        public int pageNo;
        public String pageLabel;
        public String fid;
        public String forumName;
        public String author;
        public String uid;
        public String avatarUrl;
        public ArrayList<String> paths;
        public String views;
        public String replies;
        public String dateline;
        /**
         * "0" when the item's block can no longer be opened.
         */
        public String blockStatus;
    }
}
