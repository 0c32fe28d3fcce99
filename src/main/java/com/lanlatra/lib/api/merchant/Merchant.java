package com.lanlatra.lib.api.merchant;

import java.io.Serializable;

/**
 * One shop of a business, as listed by the nearby-shops and business-info replies.
 */
public class Merchant implements Serializable {
    public String id;
    public String title;
    public String address;
    public String distance;
    public String orderCount;
    public String img;
    public String phone;
    public String busLines;
    public String subwayLines;
    public String businessHours;
    public String webDetailUrl;
    public double latitude;
    public double longitude;
}
