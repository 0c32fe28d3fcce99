// Stand-in for AMap search's PoiItem (one place found by a POI search).
package com.amap.api.services.core;

import android.location.Address;

public class PoiItem {
    private String provinceName;
    private String cityName;
    private String cityCode;
    private String adCode;
    private String adName;
    private String snippet;

    public PoiItem(Address address) {
        provinceName = address.getAdminArea();
        cityName = address.getLocality();
        adName = address.getSubLocality();
        snippet = address.getAddressLine(0);
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    /**
     * Always null in this stub, since nothing sets it, unlike AMap's PoiItem, which carries the
     * city code.
     */
    public String getCityCode() {
        return cityCode;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getAdName() {
        return adName;
    }

    public String getSnippet() {
        return snippet;
    }
}
