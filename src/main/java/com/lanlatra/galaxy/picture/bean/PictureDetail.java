/*
 * Plain holder of one picture's size, name, path, like text and source.
 */
package com.lanlatra.galaxy.picture.bean;

public class PictureDetail {

	public int width;
	public int height;
	public String name;
	public String path;
	public String likeDesc;
	public String source;

}
