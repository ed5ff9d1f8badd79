/*
 * Offers a logging API that takes a level and forwards to LogUtil, but every method ignores the
 * level argument. isColorLevel always returns true and isDevelopLevel always returns false, so
 * checks against them always pass for the color level and always fail for the develop level.
 */
package com.tencent.component.biz.common.offline;

import com.tencent.component.utils.LogUtil;

public class QLog {
    public static final String ERR_KEY = "qq_error|";
    public static final int CLR = 2;
    public static final int DEV = 4;
    public static final int USR = 1;

    public static boolean isColorLevel() {
        return true;
    }

    public static boolean isDevelopLevel() {
        return false;
    }

    public static void e(String tag, int level, String s) {
        e(tag, level, s, null);
    }

    public static void e(String tag, int level, String s, Throwable e) {
        LogUtil.e(tag, s,e);
    }

    public static void d(String tag, int level, String s, Throwable e) {
        LogUtil.d(tag, s, e);
    }

    public static void w(String tag, int level, String s) {
        LogUtil.w(tag, s);
    }

    public static void d(String tag, int level, String s) {
        LogUtil.d(tag, s);
    }

    public static void i(String tag, int level, String s) {
        LogUtil.i(tag, s);
    }
}
