package com.amap.api.maps2d;

/**
 * Stand-in for AMap 2D's LocationSource: what the map activates, while its "my location" layer is
 * on, to get positions, and deactivates when the map goes. The app never reports through the
 * listener.
 */
public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
    }
}
