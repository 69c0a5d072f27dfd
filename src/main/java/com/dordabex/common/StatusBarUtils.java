/*
 * Switches the status bar icons between light and dark by toggling the light-status-bar flag on
 * the window's decor view. Below API 23 the call does nothing.
 */
package com.dordabex.common;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * 状态栏
 */
public class StatusBarUtils {

    /**
     * 切换状态栏文字颜色
     *
     * @param white    true 白色文字（深色页头），false 深色文字
     * @param colorRes 与之对应的文字颜色资源
     */
    public static void changeStatusBarTextColor(Activity activity, boolean white, int colorRes) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR (dark icons) exists from API 23
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            // Starting from the current flags keeps any other system UI flags that are already
            // set.
            int flags = decorView.getSystemUiVisibility();
            if (white) {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }
}
