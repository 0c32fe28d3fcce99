// Stand-in for AMap search's PoiItem (one place found by a POI search).
package com.amap.api.services.core;

public class PoiItem {
    private String provinceName;
    private String cityName;
    private String cityCode;
    private String adCode;
    private String adName;
    private String snippet;

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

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
