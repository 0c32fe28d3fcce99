/*
 * Public-field holder for limit settings: a value string, type, two flags, time and counts.
 */
package com.lanlatra.galaxy.discount.model;

public class CouponLimit {
    public String limitValue;
    public int limitType;
    public boolean shareable;
    public boolean exclusive;
    public long limitTime;
    public int limitCount;
    public int limitMax;
}
