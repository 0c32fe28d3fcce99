// Stand-in for AMap search's LatLonPoint (a latitude/longitude pair).
package com.amap.api.services.core;

public class LatLonPoint {
    public final double latitude;
    public final double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
