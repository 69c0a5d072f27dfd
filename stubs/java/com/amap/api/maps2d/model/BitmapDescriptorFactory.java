package com.amap.api.maps2d.model;

/**
 * Stand-in for AMap 2D's BitmapDescriptorFactory: makes the default marker icon of a hue.
 */
public class BitmapDescriptorFactory {

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
