/*
 * Banner data: an image URL, a web page URL and a banner ID.
 */
package com.lanlatra.galaxy.discovery.model;

public class DiscoveryItem {
    public String imageUrl;
    /**
     * 网页地址
     */
    public String webUrl;
    /**
     * 轮播图ID
     */
    public int bannerId;
}
