/*
 * Bundles three address lists and declares plain data types: a base info record with its extended
 * form, a postal address, a contact and a summary. Fields are public and mutable with no checks,
 * and no reference field is given a default, so any of them may be null.
 */
package com.lanlatra.lib.api.model;

import com.lanlatra.lib.api.forum.ItemDetail;

import java.util.ArrayList;

public class DataBundle {

    public ArrayList<Address> primaryItems;
    public ArrayList<Address> secondaryItems;
    public ArrayList<Address> tertiaryItems;

    /**
     * Inherits all base fields and adds memo, source, notice and channel text.
     */
    public static class ExtendedInfo extends BaseInfo {
        public String memo;
        public String source;
        public String notice;
        public String channel;
    }

    public static class BaseInfo {
        public String headline;
        public String subheadline;

        public String category;
        public String status;
        public String owner;
        public String description;
        public String imageUrl;

        public int count;

        /**
         * Attachments reuse the forum house info type rather than a type of their own.
         */
        public ArrayList<ItemDetail.HouseInfo> attachments;
    }

    /**
     * Every part of the address is text, so a postcode keeps leading zeros.
     */
    public static class Address {
        public String province;
        public String city;
        public String district;
        public String street;
        public String building;
        public String room;
        public String postcode;
    }

    /**
     * 联系方式
     */
    public static class Contact {
        /**
         * 联系人名称
         */
        public String name;
        /**
         * 联系人电话
         */
        public String phone;
        /**
         * 邮箱地址
         */
        public String email;
        /**
         * 联系地址
         */
        public String address;
        /**
         * 邮政编码
         */
        public String zipCode;
        /**
         * 个人主页
         */
        public String website;
    }

    public static class Summary {
        public String title;
        public String subtitle;
        public String author;
        public String date;
    }
}
