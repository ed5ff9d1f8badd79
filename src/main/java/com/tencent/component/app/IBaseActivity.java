/*
 * Declares a main-thread check and posting runnables to the UI thread, immediately or after a
 * delay.
 */
package com.tencent.component.app;

import com.tencent.component.annotation.Public;

public interface IBaseActivity
{

    @Public
    public boolean isMainThread();

    @Public
    public void postToUiThread(Runnable runnable);

    @Public
    public void postToUiThreadDelayed(Runnable runnable, long delayMillis);
}
