/*
 * Unlike AMap's class, which extends Android's Location, this stub keeps only coordinates, city
 * and error fields.
 */
package com.amap.api.location;

/**
 * Stand-in for AMap's AMapLocation: a fix (error code 0) or a failure (non-zero code and its info).
 */
public class AMapLocation {

    private double latitude;
    private double longitude;
    private String city;
    private int errorCode;
    private String errorInfo;

    AMapLocation(double latitude, double longitude, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.errorInfo = "success";
    }

    AMapLocation(int errorCode, String errorInfo) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.city = "";
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }
}
