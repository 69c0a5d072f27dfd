/*
 * Debounces taps with static state shared by every caller.
 */
package com.dordabex.common;

/**
 * 防止重复点击
 */
public class ViolentClickUtils {

    private static final long INTERVAL = 500;

    private static long lastClickTime;
    private static int lastViewId;

    /**
     * 同一个 id 在 500 毫秒内再次点击时返回 true
     */
    public static boolean isFastDoubleClick(int viewId) {
        long time = System.currentTimeMillis();
        boolean fast = viewId == lastViewId && time - lastClickTime < INTERVAL;
        // The state updates even on a blocked tap, so taps at 0, 300 and 700 ms on one id block
        // the last two.
        lastClickTime = time;
        lastViewId = viewId;
        return fast;
    }
}
