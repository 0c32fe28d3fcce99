package com.lanlatra.galaxy.home.bean;

/**
 * One row of a course section; type picks the row layout (0 medicine, 1 school, 2 owner, 3
 * functions) and data holds the bean of that type.
 */
public class CourseItem {

    public int type;

    public Object data;
}
