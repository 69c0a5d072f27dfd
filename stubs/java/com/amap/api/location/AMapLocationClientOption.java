package com.amap.api.location;

/**
 * Stand-in for AMap's AMapLocationClientOption: the recorded locating mode and whether the
 * address (the city) is wanted.
 */
public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Battery_Saving
    }

    private AMapLocationMode locationMode;
    private boolean needAddress = true;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        locationMode = mode;
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    boolean isNeedAddress() {
        return needAddress;
    }
}
