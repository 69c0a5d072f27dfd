/*
 * Installs a process-wide handler for uncaught exceptions. The handler logs each crash with the
 * thread name and the app version, then passes the same exception on to whatever default handler
 * was set before it. getInstance must run before init, and init must run before any crash that is
 * meant to be logged.
 */
package com.dordabex.common;

import android.content.Context;
import android.util.Log;

/**
 * 异常捕获：记录未捕获的异常，再交给原来的处理器
 */
public class CrashManagerUtil implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashManagerUtil";

    private static CrashManagerUtil instance;

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashManagerUtil(Context context) {
        // Only the application context is kept, so the singleton holds no Activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized CrashManagerUtil getInstance(Context context) {
        if (instance == null) {
            instance = new CrashManagerUtil(context);
        }
        return instance;
    }

    public void init() {
        // init runs on every start; keep the handler that was there before this one
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        Log.e(TAG, "崩溃 线程:" + thread.getName() + " 版本:" + DeviceUtils.getVersionName(mContext), e);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, e);
        }
    }
}
