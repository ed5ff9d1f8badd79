package com.tencent.component.app;

import com.tencent.component.annotation.Public;

/**
 * Thread helpers an activity exposes to shared components.
 */
public abstract interface IBaseActivity
{

    @Public
    public abstract boolean isMainThread();

    @Public
    public abstract void postToUiThread(Runnable runnable);

    @Public
    public abstract void postToUiThreadDelayed(Runnable runnable, long delayMillis);
}
