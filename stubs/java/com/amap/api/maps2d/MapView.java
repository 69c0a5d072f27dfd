package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;

import java.util.Locale;

/**
 * Stand-in for AMap 2D's MapView: a plain view in place of the map tiles, showing the camera
 * centre, zoom and number of markers of its AMap. onPause stops its location source, onResume
 * starts it again, onDestroy deactivates it.
 */
public class MapView extends FrameLayout {

    private AMap map;
    private final TextView tvState;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.parseColor("#FFDDEBD8"));
        tvState = new TextView(context);
        tvState.setTextColor(Color.parseColor("#FF2E4A3A"));
        addView(tvState, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
        if (map != null) {
            map.resume();
        }
    }

    public void onPause() {
        if (map != null) {
            map.pause();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        if (map != null) {
            map.destroy();
        }
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
        }
        return map;
    }

    void showState(LatLng target, float zoom, int markerCount) {
        String centre = target == null ? "" : String.format(Locale.US, "%.6f, %.6f · ", target.latitude, target.longitude);
        tvState.setText(centre + "zoom " + zoom + " · " + markerCount + " marker");
    }
}
