package com.qzone.util;

import android.app.ActivityThread;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the host app's environment: the running application and a logger to
 * android.util.Log.
 */
public class Envi {

    private static final Logger sLogger = new Logger();

    public static Context context() {
        return ActivityThread.currentApplication();
    }

    public static Logger log() {
        return sLogger;
    }

    public static class Logger {

        public void i(String tag, String msg) {
            Log.i(tag, msg);
        }

        public void e(String tag, String msg, Throwable tr) {
            Log.e(tag, msg, tr);
        }
    }
}
