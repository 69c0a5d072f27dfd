package com.amap.api.maps2d;

/**
 * Stand-in for AMap 2D's UiSettings: the recorded map controls.
 */
public class UiSettings {

    private boolean myLocationButtonEnabled;
    private int logoPosition;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setLogoPosition(int position) {
        logoPosition = position;
    }
}
