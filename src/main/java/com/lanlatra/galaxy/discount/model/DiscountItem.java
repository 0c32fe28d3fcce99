/*
 * Public-field holder: long id, title, description and int state, count, amount, type.
 */
package com.lanlatra.galaxy.discount.model;

public class DiscountItem {
    public long id;
    public String title;
    public String description;
    public int state;
    public int count;
    public int amount;
    public int type;
}
