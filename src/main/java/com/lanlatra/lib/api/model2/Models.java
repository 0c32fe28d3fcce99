/*
 * Plain data classes for API replies, nested as static classes with public fields and no
 * behaviour. ProductList wraps a ProductDetail head, lists of UserInfo and ShareOrder, and a
 * total. ProductDetail nests Range values and ApiPayload objects, and ApiPayload in turn holds a
 * Models.Range, so the two files refer to each other.
 */
package com.lanlatra.lib.api.model2;

import com.lanlatra.decoration.lib.share.ShareBean;
import com.lanlatra.lib.api.model.user.ApiModels.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * API定义的数据结构
 */
public class Models {

    public static final class ProductList {

        public ProductDetail head;

        public ArrayList<UserInfo> coupons;

        public ArrayList<ShareOrder> items;

        public int total;
    }


    public static final class ProductDetail {

        public String name;

        public String brand;

        public String code;

        public String icon;

        public Range range;

        public String description;

        public String cover;

        public ArrayList<Range> ranges;

        public UserInfo discountInfo;

        public UserInfo couponInfo;

        public ApiPayload payload;

        public String buildingId;

        public String title;

        public String status;

        public String imageUrl;

        public UserInfo owner;

        public Range currentState;

        public ArrayList<Range> states;

        public ApiPayload detail;
    }


    /**
     * Serializable, and every field is a primitive or a String, so a Range can be passed wherever
     * Java serialization is needed.
     */
    public static final class Range implements Serializable {

        public String label;

        public int min;

        public int max;

        public String unit;

        public int id;

        public int step;

        public String name;

        public String payload;
    }


    /**
     * The only non-final nested class here: ShareOrder and OrderDetail extend it and inherit
     * status, remark, time and coupon, as well as Serializable.
     */
    public static class OrderBase implements Serializable {

        public String status;

        public String remark;

        public long time;

        public UserInfo coupon;
    }


    public static final class OrderItem {

        public String image;

        public String title;

        public String summary;

        public UserInfo coupon;

        public long createdAt;
    }


    public static final class ShareOrder extends OrderBase {

        public String title;

        public ArrayList<String> tags;

        public ArrayList<OrderItem> orders;

        public ArrayList<UserInfo> items;

        public ShareBean share;

        public UserInfo publisher;

        public String content;

        public String buildingId;

        public String parentId;
    }


    /**
     * coupon2 sits beside the inherited coupon, so an OrderDetail carries two separate UserInfo
     * values.
     */
    public static final class OrderDetail extends OrderBase {

        public String title;

        public String summary;

        public Range product;

        public UserInfo coupon2;
    }


    public static final class MediaFile {

        public String url;

        public String mimeType;

        public String name;

        public String thumbnail;
    }
}
