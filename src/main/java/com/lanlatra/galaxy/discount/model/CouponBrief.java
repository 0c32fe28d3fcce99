/*
 * Public-field holder of code, name, long id and int type; no logic.
 */
package com.lanlatra.galaxy.discount.model;

public class CouponBrief {
    public String briefCode;
    public String briefName;
    public long briefId;
    public int briefType;
}
