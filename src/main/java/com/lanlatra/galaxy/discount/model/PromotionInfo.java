/*
 * Holder of image and tag lists, status, remark and two timestamps; not Serializable, unlike
 * ProductInfo.
 */
package com.lanlatra.galaxy.discount.model;

import java.util.ArrayList;

public class PromotionInfo {
    public ArrayList<String> images;
    public int status;
    public String remark;
    public ArrayList<String> tags;
    public long createTime;
    public long updateTime;
}
