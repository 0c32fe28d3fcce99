package com.lanlatra.lib.api.model.user;

import com.lanlatra.lib.api.forum.HouseDescriptor;
import com.lanlatra.lib.api.forum.ItemDetail;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * User models of the API replies. As a reply itself it is one page of a user list (fans,
 * follows, friends, likes).
 */
public class ApiModels {

    public ArrayList<UserInfo> users;

    /**
     * The user whose list this is.
     */
    public String uid;

    public int page;

    public int total;

    public int currentPage;

    public int totalCount;

    /**
     * One user as listed or mentioned. Each reply fills the fields of its own kind, the rest stay
     * null.
     */
    public static class UserInfo implements Serializable {
        public String uid;
        public String userId;
        public String id;
        public String username;
        public String userName;
        public String nickname;
        public String name;
        public String alias;
        public String title;
        public String avatarUrl;
        public String avatar;
        public String type;
        public String typeName;
        public String userType;
        public String role;
        public String roleCode;
        public String vendorId;
        public String typeId;
        /**
         * 1 when the current user follows this user, else 0.
         */
        public int followState;
    }

    /**
     * A user's profile with counts and latest feeds.
     */
    public static class UserDetail {
        public String uid;
        public String userId;
        public String userName;
        public String avatarUrl;
        public String info;
        public String points;
        public String funCount;
        public String fanCount;
        public String followCount;
        public String attentionCount;
        public String postCount;
        public String feedCount;
        /**
         * "1" when the current user follows this user.
         */
        public String attentionStatus;
        public HouseDescriptor houseInfo;
        public ArrayList<ItemDetail.HouseInfo> feedItems;
    }

    public static class UserListResponse {
        public ArrayList<UserInfo> users;
    }

    /**
     * A vendor of a building site, with its case count and rating.
     */
    public static class Vendor {
        public String vendorId;
        public String channelKey;
        public String name;
        public String avatar;
        public String typeName;
        public String caseCount;
        public String rating;
    }
}
