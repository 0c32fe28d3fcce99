package com.lanlatra.galaxy.discovery.model;

/**
 * Plain data holder for one discovery entry. Fields are public and set directly, with no checks.
 */
public class DiscoveryItem {
    public String imageUrl;
    /**
     * 标题
     */
    public String title;
    /**
     * 计数
     */
    public int count;
}
