/*
 * Models a house listing as a forum thread, adding community, room, floor, owner and agent fields
 * plus thread data such as tid, pid, author, attachments, mentioned users and tags to the shared
 * house info.
 */
package com.lanlatra.lib.api.forum;

import com.lanlatra.lib.api.common.Pager;
import com.lanlatra.lib.api.model.user.ApiModels;

import java.util.ArrayList;

public class HouseDetail extends ItemDetail.HouseInfo {
    public String communityName;

    public String houseName;
    public String houseNo;

    public String houseTypeText;

    public String floorText;//楼层描述
    public String buildYear;
    public String orientation;
    public String propertyType;
    public int roomCount;
    public int hallCount;
    public int toiletCount;
    public String decorationText;

    public String ownerName;
    public String ownerContact;

    public String agentName;
    public String agentContact;

    public ArrayList<MessageContent> labels;
    public Gallery gallery;
    public String tid;
    public String pid;
    public String author;
    public String authorId;
    public String avatarUrl;
    public String dateline;
    public ArrayList<String> attachments;
    /**
     * A second descriptor alongside the inherited decorationInfo; the two fields are independent
     * and neither is filled from the other here.
     */
    public HouseDescriptor houseInfo;
    public ArrayList<ApiModels.UserInfo> atUsers;
    /**
     * The thread's tags; it hides HouseInfo.tags, which holds attachment strings.
     */
    public ArrayList<Options.Option> tags;

    public static class MessageContent {
        public int msgType;
        public String msg;
        public int imgType;
        public int width;
        public int height;

        /**
         * Every field is written as "name : value;" with no separator between entries, e.g.
         * msgType 1 and msg "hi" start "msgType : 1;msg : hi;"; a null msg prints as null.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("msgType : ").append(msgType).append(";");
            sb.append("msg : ").append(msg).append(";");
            sb.append("imgType : ").append(imgType).append(";");
            sb.append("width : ").append(width).append(";");
            sb.append("height : ").append(height).append(";");
            return sb.toString();
        }
    }

    /**
     * Inherits the Pager counters and checkFull, so the house list and its paging state arrive in
     * one object.
     */
    public static class HouseListResponse extends Pager {
        public ArrayList<HouseDetail> houses;
    }
}
