/*
 * BaseMarker subtype grouping a name with a list of budget items, with no logic.
 */
package com.lanlatra.galaxy.home.bean;

import com.lanlatra.galaxy.common.base.marker.BaseMarker;

import java.util.ArrayList;

/**
 * 预算组
 */
public class BudgetGroup extends BaseMarker {

    public String name;
    public ArrayList<BudgetItem> items;
}
