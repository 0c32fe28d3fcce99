/*
 * Plain holder for a search keyword, its category, an index range and hits.
 */
package com.lanlatra.galaxy.home.bean;

/**
 * 搜索纪录
 */
public class SearchRecord {
    /**
     * 关键字
     */
    public String keyword;

    public String category;

    public int startIndex;
    public int endIndex;

    /**
     * 命中值
     */
    public int hits;
}
