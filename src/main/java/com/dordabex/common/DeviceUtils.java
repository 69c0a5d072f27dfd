/*
 * Reads the app's own versionName from the package manager and falls back to an empty string if
 * the package lookup fails.
 */
package com.dordabex.common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 设备、应用信息
 */
public class DeviceUtils {

    /**
     * 应用版本名
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
