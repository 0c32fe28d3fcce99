/*
 * Plain holder pairing a tag key with its display label.
 */
package com.lanlatra.galaxy.my.bean;

public class TagBean {

    public String key;
    public String label;
}
