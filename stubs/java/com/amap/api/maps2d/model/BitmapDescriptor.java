package com.amap.api.maps2d.model;

/**
 * Stand-in for AMap 2D's BitmapDescriptor: a marker's icon, here the default pin of a hue.
 */
public class BitmapDescriptor {

    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
