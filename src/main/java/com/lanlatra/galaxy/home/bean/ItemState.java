/*
 * Public-field holder of an enabled flag, a name and a count.
 */
package com.lanlatra.galaxy.home.bean;

import com.lanlatra.galaxy.common.base.marker.BaseMarker;

public class ItemState extends BaseMarker {
    public boolean enabled;
    public String name;

    public int count;
}
