/*
 * Factory the server calls with its application context to build a service binder, or null.
 */
package com.tencent.component.app;

import android.content.Context;
import android.os.IBinder;

public interface ServiceProvider<T extends IBinder> {
    public T get(Context context);
}
