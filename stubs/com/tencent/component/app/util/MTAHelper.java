/*
 * Keeps one lazily created instance and logs each page shown, then logs the milliseconds between
 * the latest onResume and onPause.
 */
package com.tencent.component.app.util;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

/**
 * Stand-in for the analytics service: logs each page shown and the time spent on it.
 */
public class MTAHelper {

    private static final String TAG = "MTAHelper";

    private static MTAHelper sInstance;

    private long mResumeTime;

    public static synchronized MTAHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MTAHelper();
        }
        return sInstance;
    }

    public void onResume(Activity activity) {
        mResumeTime = SystemClock.elapsedRealtime();
        Log.i(TAG, "page shown: " + activity.getClass().getName());
    }

    public void onPause(Activity activity) {
        long spent = SystemClock.elapsedRealtime() - mResumeTime;
        Log.i(TAG, "page left: " + activity.getClass().getName() + " after " + spent + " ms");
    }
}
