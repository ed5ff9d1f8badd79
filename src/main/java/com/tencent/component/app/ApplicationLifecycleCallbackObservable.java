/*
 * Declares registration of listeners told when the application as a whole enters the foreground or
 * background; each call receives that Application.
 */
package com.tencent.component.app;

import android.app.Application;

public interface ApplicationLifecycleCallbackObservable {
    void registerApplicationCallbacks(ApplicationCallbacks callbacks);

    void unregisterApplicationCallbacks(ApplicationCallbacks callbacks);

    public static interface ApplicationCallbacks {
        public void onApplicationEnterForeground(Application application);

        public void onApplicationEnterBackground(Application application);
    }
}
