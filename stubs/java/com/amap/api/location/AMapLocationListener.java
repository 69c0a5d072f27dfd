package com.amap.api.location;

/**
 * Stand-in for AMap's AMapLocationListener: hears the location client's result.
 */
public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
