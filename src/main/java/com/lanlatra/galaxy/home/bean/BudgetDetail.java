/*
 * Plain data holder with eight public string fields describing one budget line and no behavior.
 */
package com.lanlatra.galaxy.home.bean;

public class BudgetDetail {

    public String name;
    public String norm;
    public String unit;
    public String quantity;
    public String budget;
    public String code;
    public String note;
    public String remark;
}
