/*
 * Plain data holder for one article: its text fields, source, tag, cover URL, timestamp and a list
 * of ArticleItem entries.
 */
package com.lanlatra.galaxy.common.bean;

import java.util.ArrayList;

public class Article {

    public int mediaType;
    public ArrayList<ArticleItem> items;
    public String title;
    public long timestamp;
    public String coverUrl;
    public String author;
    public String summary;
    public String content;

    public String source; //来源

    public String tag;

    /**
     * Starts with an empty items list, while the full constructor stores whatever list it is
     * given, which may be null.
     */
    public Article() {
        items = new ArrayList<>();
    }

    public Article(long aid, int mediaType, ArrayList<ArticleItem> items, String title, long timestamp, String coverUrl, String author, String summary, String content, String source) {
        this.mediaType = mediaType;
        this.items = items;
        this.title = title;
        this.timestamp = timestamp;
        this.coverUrl = coverUrl;
        this.author = author;
        this.summary = summary;
        this.content = content;
        this.source = source;
    }
}
