package com.jcodecraeer.xrecyclerview;

/**
 * Stand-in for XRecyclerView's ProgressStyle: the names of the indicator styles the app passes.
 */
public class ProgressStyle {

    public static final int BallRotate = 7;
    public static final int BallSpinFadeLoader = 22;
}
