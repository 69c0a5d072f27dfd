package com.amap.api.services.core;

/**
 * Stand-in for AMap search's PoiItem: a place found by PoiSearch; the snippet is its address.
 */
public class PoiItem {

    private String title;
    private String snippet;
    private String cityName;
    private LatLonPoint latLonPoint;

    public PoiItem(String title, String snippet, String cityName, LatLonPoint latLonPoint) {
        this.title = title;
        this.snippet = snippet;
        this.cityName = cityName;
        this.latLonPoint = latLonPoint;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getCityName() {
        return cityName;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }
}
