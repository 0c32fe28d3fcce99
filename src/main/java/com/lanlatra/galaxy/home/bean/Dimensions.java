/*
 * Plain holder for four int edges, each zero until set.
 */
package com.lanlatra.galaxy.home.bean;

/**
 * 尺寸信息
 */
public class Dimensions {
    public int left;
    public int top;
    public int right;
    public int bottom;
}
