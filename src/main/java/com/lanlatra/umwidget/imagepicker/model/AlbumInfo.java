package com.lanlatra.umwidget.imagepicker.model;

/**
 * One photo album: its name, number of photos and cover, and whether it is the one shown.
 */
public class AlbumInfo {
    private String name;
    private int count;
    private String coverPath;
    private boolean selected;

    public AlbumInfo(String name, int count, String coverPath, boolean selected) {
        this.name = name;
        this.count = count;
        this.coverPath = coverPath;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public boolean isSelected() {
        return selected;
    }
}
