package com.amap.api.maps2d.model;

/**
 * Stand-in for AMap 2D's LatLng: a point on the map.
 */
public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
