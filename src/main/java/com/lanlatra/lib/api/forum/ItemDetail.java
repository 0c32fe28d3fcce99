/*
 * Holds a house item: a list of house info sections with display mode, layout and featured flags.
 * The nested house info is the common base for HouseDetail, search items and DataBundle
 * attachments, and it embeds a HouseDescriptor for renovation details.
 */
package com.lanlatra.lib.api.forum;

import android.location.Location;

import com.lanlatra.lib.api.model.user.ApiModels;

import java.util.ArrayList;

public class ItemDetail {

    public ArrayList<HouseInfo> sections;
    /**
     * Mode and layout are kept as text with defaults "1" and "0" until overwritten.
     */
    public String mode = "1";
    public String layout = "0";
    public boolean featured;

    public static class HouseInfo {
        public String title;
        public String subtitle;
        public String description;
        public String address;
        public String city;
        public String district;
        public String area;
        public String price;
        public String unit;
        public String summary;
        public ArrayList<Options.Option> pictures;//图片信息
        public ArrayList<String> tags;//标签
        public ArrayList<ApiModels.UserInfo> extras;
        public Location location;//地址经纬度
        public String owner;
        public String ownerPhone;
        public String phone;
        public int liked;

        public String status;
        public String remark;
        public String createTime;
        public String updateTime;
        /**
         * Defaults to "1" on every new instance.
         */
        public String visibility = "1";

        public int bedrooms;//居室
        public int halls;//厅
        public int bathrooms;//卫生间
        public int kitchens;//厨房
        /**
         * 装修描述
         */
        public HouseDescriptor decorationInfo;
    }

    public final static class Tag {
        public String key;
        public String value;
    }
}
