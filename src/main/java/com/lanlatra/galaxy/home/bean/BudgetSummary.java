/*
 * BaseMarker subtype holding four public string fields and no behavior of its own.
 */
package com.lanlatra.galaxy.home.bean;

import com.lanlatra.galaxy.common.base.marker.BaseMarker;

public class BudgetSummary extends BaseMarker {

    public String unit;
    public String name;
    public String code;
    public String note;
}
