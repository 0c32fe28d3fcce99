/*
 * Plain data holder for one topic, with public fields and no behaviour of its own.
 */
package com.lanlatra.galaxy.picture.bean;

/**
 * 效果图专题
 */
public class SpecialTopicBean {

	public String id;
	public String title;
	public String url;
	public String description;
	public String collectCount;
	/** 是否喜欢，1是0否 **/
	public int isCollect;
	public int viewCount;

}
