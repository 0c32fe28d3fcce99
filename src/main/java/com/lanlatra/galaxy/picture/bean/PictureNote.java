/*
 * Holds a picture note's title, content, author and favorite flag, with no logic.
 */
package com.lanlatra.galaxy.picture.bean;

public class PictureNote {

	/**  图片备注标题 **/
    public String title;
    /** 图片备注内容 **/
    public String content;
    /** 图片备注作者 **/
    public String author;

    /** 添加到收藏 **/
    public boolean favorite;
	
}
