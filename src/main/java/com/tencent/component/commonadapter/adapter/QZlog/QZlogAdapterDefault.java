/*
 * Fallback logger chosen when the environment-specific class cannot be loaded; every method has an
 * empty body, so all log calls, including any throwables passed in, are silently discarded.
 */
package com.tencent.component.commonadapter.adapter.QZlog;

public class QZlogAdapterDefault implements IQZlogAdapter{

    @Override
    public void d(String tag, String msg) {
        
    }

    @Override
    public void d(String tag, String msg, Throwable tr) {
        
    }

    /**
     * The level argument has no effect here either.
     */
    @Override
    public void d(String tag, int level, String msg) {
        
    }

    @Override
    public void d(String tag, int level, String msg, Throwable tr) {
        
    }

    @Override
    public void i(String tag, int level, String msg) {
        
    }

    @Override
    public void i(String tag, int level, String msg, Throwable tr) {
        
    }

    @Override
    public void i(String tag, String msg) {
        
    }

    @Override
    public void i(String tag, String msg, Throwable tr) {
        
    }

    @Override
    public void w(String tag, String msg) {
        
    }

    @Override
    public void w(String tag, String msg, Throwable tr) {
        
    }

    /**
     * This overload also drops the exception, so failures logged through it leave no trace.
     */
    @Override
    public void e(Throwable tr) {
        
    }

    @Override
    public void e(String tag, String msg) {
        
    }

    @Override
    public void e(String tag, String msg, Throwable tr) {
        
    }

}
