/*
 * Holds a titled, captioned gallery whose items each pair a full image URL with a thumbnail URL.
 */
package com.lanlatra.lib.api.forum;

import java.util.ArrayList;

public class Gallery {
    public String title;
    public String caption;
    public int type;
    public ArrayList<GalleryItem> items;

    public static class GalleryItem {
        public String url;
        public String thumbnailUrl;
    }
}
