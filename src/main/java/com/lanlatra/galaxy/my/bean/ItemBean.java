/*
 * Plain mutable holder for a list entry's image, title, summary and checked state.
 */
package com.lanlatra.galaxy.my.bean;

public class ItemBean {
	public String imageUrl;
	public String title;
	public String summary;
	public boolean checked;
}
