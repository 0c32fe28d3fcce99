/*
 * Holds a named picture group with a display label, pinyin text, a logo image reference and a list
 * of Item entries. The nested Item carries one picture's id, title, color and name plus a
 * selection flag. All state sits in private fields behind getters and setters with no checks or
 * copying: getItems returns the very list given to setItems, so a caller's changes show through.
 */
package com.lanlatra.galaxy.picture.bean;

import java.util.ArrayList;

public class PictureGroup {
	private String name;
	private String label;
	private String pinyin;
	private String logoImage;
	/**
	 * Stays null until setItems is called, so callers must check before iterating.
	 */
	private ArrayList<Item> items;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getLogoImage() {
		return logoImage;
	}

	public void setLogoImage(String logoImage) {
		this.logoImage = logoImage;
	}

	public ArrayList<Item> getItems() {
		return items;
	}

	public void setItems(ArrayList<Item> items) {
		this.items = items;
	}



	public static class Item {
		private int id;// 图片id
		private String title;// 图片标题
		private String color;// 颜色
		private String name;// 名称
		/**
		 * Starts false until setSelected is called.
		 */
		private boolean selected;//是否选中

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		public String getColor() {
			return color;
		}

		public void setColor(String color) {
			this.color = color;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
