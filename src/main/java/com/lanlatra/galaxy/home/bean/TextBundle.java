package com.lanlatra.galaxy.home.bean;

/**
 * Plain holder; items is null until assigned, so check it before iterating.
 */
public class TextBundle {
    public String first;
    public String second;
    public String[] items;

}
