package com.amap.api.maps2d.model;

/**
 * Stand-in for AMap 2D's MarkerOptions: a marker's icon, position and draggability.
 */
public class MarkerOptions {

    private BitmapDescriptor icon;
    private LatLng position;
    private boolean draggable;

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }
}
