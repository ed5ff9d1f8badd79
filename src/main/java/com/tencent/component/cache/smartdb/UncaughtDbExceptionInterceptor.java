/*
 * Two hooks, each taking a thread and a throwable and returning a boolean.
 */
package com.tencent.component.cache.smartdb;

public interface UncaughtDbExceptionInterceptor {

	public boolean onInterceptExceptionBefore(Thread thread, Throwable ex);

	public boolean onInterceptExceptionAfter(Thread thread, Throwable ex);
}
