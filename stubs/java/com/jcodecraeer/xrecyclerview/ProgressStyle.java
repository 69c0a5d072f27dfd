package com.jcodecraeer.xrecyclerview;

/**
 * Stand-in for XRecyclerView's ProgressStyle: the indicator styles the app passes as plain numbers.
 */
public class ProgressStyle {

    public static final int BallRotate = 7;
    public static final int BallSpinFadeLoader = 22;
}
