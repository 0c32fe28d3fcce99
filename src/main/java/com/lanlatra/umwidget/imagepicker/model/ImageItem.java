package com.lanlatra.umwidget.imagepicker.model;

/**
 * One local photo and whether the user picked it.
 */
public class ImageItem {
    private String path;
    private boolean selected;

    public ImageItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
