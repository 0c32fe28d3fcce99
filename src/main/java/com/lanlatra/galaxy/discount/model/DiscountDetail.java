/*
 * Public-field holder for one discount entry, with timing, pricing, count and image fields plus
 * nested coupon objects.
 */
package com.lanlatra.galaxy.discount.model;

import java.util.ArrayList;

public class DiscountDetail {
    public long ruleId;
    public String ruleName;
    public String ruleDesc;
    public String description;
    public long beginTime;
    public long endTime;
    public long threshold;
    public long updateTime;
    public long createTime;
    public long effectiveTime;
    public int level;
    public int priority;
    public int weight;
    public int ruleType;
    public String name;
    public String code;
    public int state;
    public int maxCount;
    public int count;
    /**
     * items holds CouponRule objects and rules holds CouponBrief objects; limit is a single
     * CouponLimit while limits is a list.
     */
    public ArrayList<CouponRule> items;
    public CouponLimit limit;
    public ArrayList<CouponBrief> rules;
    public ArrayList<CouponLimit> limits;
    /**
     * These string dates sit beside the long beginTime and endTime; nothing here keeps them
     * consistent.
     */
    public String startDate;
    public String endDate;
    public String title;
    public int prePayPrice;
    public int discountPrice;
    public int originalPrice;
    public int saleNumber;
    public int processId;
    public ArrayList<String> bannerImages;
    public ArrayList<String> detailImages;
}
