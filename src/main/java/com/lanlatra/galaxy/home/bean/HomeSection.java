package com.lanlatra.galaxy.home.bean;

import com.lanlatra.galaxy.common.base.marker.BaseMarker;

import java.util.List;

/**
 * Section shown on the home screen; type is compared against TYPE_ONE and TYPE_TWO.
 */
public class HomeSection extends BaseMarker {

    public static final int TYPE_ONE = 100;

    public static final int TYPE_TWO = 101;

    public int type;

    /**
     * 标题
     */
    public String title;

    public String content;

    public List<CourseItem> items;

    public int total;

    /**
     * Drawable id of the icon left of the title; 0 shows none.
     */
    public int pageIndex;
}
