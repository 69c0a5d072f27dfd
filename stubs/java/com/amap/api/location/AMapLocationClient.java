package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Stand-in for AMap's AMapLocationClient: startLocation reports, on the main looper, the newest
 * last known location of Android's GPS and network providers (the city from Android's Geocoder
 * when the address is wanted), or error 12 without the location permission, 13 without a known
 * location. stopLocation / onDestroy drop a report not yet given. The privacy calls are recorded.
 */
public class AMapLocationClient {

    private static boolean privacyShow;
    private static boolean privacyContains;
    private static boolean privacyAgree;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyContains = isContains;
        privacyShow = isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgree = isAgree;
    }

    /**
     * The recorded privacy flags are never read here, whereas AMap's constructor throws when
     * privacy consent has not been given.
     */
    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onLocationChanged(locate());
            }
        }
    };

    /**
     * This posts one report built from last known locations and ignores every option except
     * isNeedAddress, while AMap's client positions actively and keeps reporting at the option's
     * interval unless it is set to locate once.
     */
    public void startLocation() {
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stopLocation() {
        handler.removeCallbacks(report);
    }

    public void onDestroy() {
        handler.removeCallbacks(report);
        listener = null;
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return new AMapLocation(12, "缺少定位权限");
        }
        if (best == null) {
            return new AMapLocation(13, "定位失败，没有可用的位置");
        }
        String city = "";
        if (option.isNeedAddress()) {
            try {
                List<Address> addresses = new Geocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
                    city = addresses.get(0).getLocality();
                }
            } catch (Exception e) {
            }
        }
        return new AMapLocation(best.getLatitude(), best.getLongitude(), city);
    }
}
