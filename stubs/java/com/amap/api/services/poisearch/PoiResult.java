// Stand-in for AMap search's PoiResult (one page of places).
package com.amap.api.services.poisearch;

import android.location.Address;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiResult {
    private ArrayList<PoiItem> pois = new ArrayList<>();

    /**
     * Built from Android Address records, not AMap's servers.
     */
    PoiResult(List<Address> addresses) {
        if (addresses != null) {
            for (Address address : addresses) {
                pois.add(new PoiItem(address));
            }
        }
    }

    public ArrayList<PoiItem> getPois() {
        return pois;
    }
}
