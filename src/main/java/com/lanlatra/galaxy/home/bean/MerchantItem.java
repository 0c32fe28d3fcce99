package com.lanlatra.galaxy.home.bean;

/**
 * A nearby merchant as the NearbyShop list gives it.
 */
public class MerchantItem {

    public String id;
    public String title;
    public String address;
    public String imageUrl;
    public String distance;
    public String orderCount;
    public String detailUrl;
}
