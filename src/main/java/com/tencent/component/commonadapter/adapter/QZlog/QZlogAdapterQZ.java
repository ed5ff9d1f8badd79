/*
 * Logger that passes each call straight to QZLog from com.qzonex.utils.log, and is chosen by the
 * manager when the environment is env_qz; tag, message and throwable are forwarded unchanged.
 */
package com.tencent.component.commonadapter.adapter.QZlog;

import com.qzonex.utils.log.QZLog;

public class QZlogAdapterQZ implements IQZlogAdapter{

    /**
     * The level argument is dropped, so this overload logs exactly as d(tag, s) does.
     */
    @Override
    public void d(String tag, int level, String s) {
        QZLog.d(tag, s);
    }

    @Override
    public void d(String tag, int level, String s, Throwable e) {
        QZLog.d(tag, s, e);
    }

    @Override
    public void d(String tag, String s) {
        QZLog.d(tag, s);
        
    }

    @Override
    public void d(String tag, String s, Throwable e) {
        QZLog.d(tag, s, e);
        
    }

    @Override
    public void i(String tag, String s) {
        QZLog.i(tag, s);
        
    }

    @Override
    public void i(String tag, String s, Throwable e) {
        QZLog.i(tag, s, e);
        
    }

    /**
     * As with d, level is ignored and the message goes to QZLog.i without it.
     */
    @Override
    public void i(String tag, int level, String s) {
        QZLog.i(tag, s);
        
    }

    @Override
    public void i(String tag, int level, String s, Throwable e) {
        QZLog.i(tag, s, e);
        
    }

    /**
     * Warnings have no level overloads; only the tag, the message and an optional throwable reach
     * QZLog.w.
     */
    @Override
    public void w(String tag, String s) {
        QZLog.w(tag, s);
        
    }

    @Override
    public void w(String tag, String s, Throwable e) {
        QZLog.w(tag, s, e);
        
    }

    @Override
    public void e(Throwable e) {
        // A fixed tag is used; the stack trace carries the message.
        QZLog.e("QZoneLog", "", e);
    }

    @Override
    public void e(String tag, String s) {
        QZLog.e(tag, s);
        
    }

    @Override
    public void e(String tag, String s, Throwable e) {
        QZLog.e(tag, s, e);
        
    }

}
