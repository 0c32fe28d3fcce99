package com.lanlatra.lib.api.model.category;

/**
 * Building-material categories. A title entry heads a group and shows its icon; the other
 * entries are the blocks of that group.
 */
public class CategoryData {

    public static class Category {
        public String id;
        public boolean isTitle;
        public String imageUrl;
        public String name;
    }
}
