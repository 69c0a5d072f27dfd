/*
 * Markers and camera only feed the text the MapView prints, and language, map type and UI settings
 * are stored but change nothing, unlike AMap's map, which draws them.
 */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap 2D's AMap: keeps the map's markers and camera (the MapView shows the camera
 * centre and the marker count), and activates the location source while "my location" is on.
 */
public class AMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final List<MarkerOptions> markers = new ArrayList<>();
    private LatLng cameraTarget;
    private float cameraZoom = 10;
    private String mapLanguage;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private LocationSource locationSource;
    private boolean sourceActive;

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMapLanguage(String language) {
        mapLanguage = language;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        updateSource();
    }

    public void setLocationSource(LocationSource source) {
        if (sourceActive) {
            locationSource.deactivate();
            sourceActive = false;
        }
        locationSource = source;
        updateSource();
    }

    private void updateSource() {
        if (locationSource == null) {
            return;
        }
        if (myLocationEnabled && !sourceActive) {
            sourceActive = true;
            // The listener handed over has no methods, so the source can never push a position
            // back, unlike AMap's, whose listener takes a Location.
            locationSource.activate(new LocationSource.OnLocationChangedListener() {
            });
        } else if (!myLocationEnabled && sourceActive) {
            sourceActive = false;
            locationSource.deactivate();
        }
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
        mapView.showState(cameraTarget, cameraZoom, markers.size());
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
        mapView.showState(cameraTarget, cameraZoom, markers.size());
    }

    /** A paused map stops locating; on resume it asks its source for the location again. */
    void pause() {
        if (sourceActive) {
            sourceActive = false;
            locationSource.deactivate();
        }
    }

    void resume() {
        updateSource();
    }

    void destroy() {
        myLocationEnabled = false;
        updateSource();
    }
}
