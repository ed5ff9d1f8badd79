/*
 * Declares the log calls an implementation must supply. Debug, info, warning and error each come
 * with and without a Throwable, debug and info also come with an int level, and error also comes
 * with only a Throwable.
 */
package com.tencent.component.commonadapter.adapter.QZlog;

/**
 * Logging contract each environment implementation fulfils.
 */
public interface IQZlogAdapter {

    public void d(String tag, String msg);

    public void d(String tag, String msg, Throwable tr);

    public void d(String tag, int level, String msg);

    public void d(String tag, int level, String msg, Throwable tr);

    public void i(String tag, int level, String msg);

    public void i(String tag, int level, String msg, Throwable tr);

    public void i(String tag, String msg);

    public void i(String tag, String msg, Throwable tr);

    public void w(String tag, String msg);

    public void w(String tag, String msg, Throwable tr);

    /**
     * Logs a throwable with no tag or message.
     */
    public void e(Throwable tr);

    public void e(String tag, String msg);

    public void e(String tag, String msg, Throwable tr);
}
