/*
 * Plain label/value pair with a selected flag and no behavior.
 */
package com.lanlatra.galaxy.home.bean;

public class BudgetOption {

    public boolean selected;
    public String label;
    public String value;
}
