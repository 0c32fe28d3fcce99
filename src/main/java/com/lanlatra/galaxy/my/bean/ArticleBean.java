/*
 * Mutable holder for one article's text, media, sharing and count fields, plus a tag list and a
 * collected flag.
 */
package com.lanlatra.galaxy.my.bean;

import com.lanlatra.galaxy.common.bean.TagInfo;

import java.util.ArrayList;

public class ArticleBean {

	public String author;
	public String viewCount;
	public long createTime;
	public String newsId;
	public String imageUrl;
	public String title;
	public String shareUrl;
	public String content;
	public String date;
	public String tagsText;
	/**
	 * Starts as an empty list, so an object made with the no-argument constructor still has a
	 * non-null tags list.
	 */
	public ArrayList<TagInfo> tags = new ArrayList<TagInfo>();
	public String source;
	public String category;
	public String cover;
	public String subtitle;
	public String repostCount;
	public String pubTime;
	public String detailUrl;
	/**
	 * Neither constructor sets this, so it starts false.
	 */
	public boolean collected;

	public ArticleBean() {
	}

	public ArticleBean(String author, String viewCount, long createTime,
			String newsId, String imageUrl, String title, String shareUrl,
			String content, String date, String tagsText,
			ArrayList<TagInfo> tags, String source, String category,
			String cover, String subtitle, String repostCount, String pubTime,
			String detailUrl) {
		this.author = author;
		this.viewCount = viewCount;
		this.createTime = createTime;
		this.newsId = newsId;
		this.imageUrl = imageUrl;
		this.title = title;
		this.shareUrl = shareUrl;
		this.content = content;
		this.date = date;
		this.tagsText = tagsText;
		// Copies the given tags into this object's own list instead of keeping the caller's list;
		// a null argument throws NullPointerException.
		this.tags.addAll(tags);
		this.source = source;
		this.category = category;
		this.cover = cover;
		this.subtitle = subtitle;
		this.repostCount = repostCount;
		this.pubTime = pubTime;
		this.detailUrl = detailUrl;
	}

}
