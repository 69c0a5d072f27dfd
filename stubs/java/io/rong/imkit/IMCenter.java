package io.rong.imkit;

import android.app.Application;

import io.rong.imlib.model.InitOption;

/**
 * Stand-in for RongCloud IMKit's IMCenter: init only records the application and the app key.
 */
public class IMCenter {

    private static Application application;
    private static String appKey;

    public static void init(Application app, String key, InitOption option) {
        application = app;
        appKey = key;
    }
}
