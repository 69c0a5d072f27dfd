/*
 * Only stores the privacy flags; nothing in this class reads them.
 */
package com.amap.api.services.core;

import android.content.Context;

/**
 * Stand-in for AMap search's ServiceSettings: the privacy calls are recorded.
 */
public class ServiceSettings {

    private static boolean privacyShow;
    private static boolean privacyContains;
    private static boolean privacyAgree;

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyContains = isContains;
        privacyShow = isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgree = isAgree;
    }
}
