/*
 * Plain holder pairing an int id with a text label.
 */
package com.lanlatra.galaxy.home.bean;

public class PairBean {
    public int id;
    public String label;
}
