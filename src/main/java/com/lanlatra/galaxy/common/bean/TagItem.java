package com.lanlatra.galaxy.common.bean;

/**
 * A tag offered when adding tags to a post; selected marks the ones the user picked.
 */
public class TagItem {

    public String name;

    public boolean selected;
}
