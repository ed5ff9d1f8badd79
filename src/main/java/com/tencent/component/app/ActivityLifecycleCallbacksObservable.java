/*
 * Declares registration points for four kinds of activity listener: lifecycle steps, user
 * interaction, activity results and content changes. Each register/unregister pair adds or drops
 * one listener of one kind. An implementer collects these listeners and calls them when an
 * activity reports the matching event. Every callback receives the activity the event came from,
 * so a single listener can serve many activities.
 */
package com.tencent.component.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public interface ActivityLifecycleCallbacksObservable {
    void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callbacks);

    void unregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacks callbacks);

    void registerActivityUserCallbacks(ActivityUserCallbacks callbacks);

    void unregisterActivityUserCallbacks(ActivityUserCallbacks callbacks);

    void registerActivityResultCallbacks(ActivityResultCallbacks callbacks);

    void unregisterActivityResultCallbacks(ActivityResultCallbacks callbacks);

    void registerActivityContentCallbacks(ActivityContentCallbacks callbacks);

    void unregisterActivityContentCallbacks(ActivityContentCallbacks callbacks);

    /**
     * One method per framework lifecycle step, called after the activity has run the framework's
     * own handling of that step.
     */
    public static interface ActivityLifecycleCallbacks {
        public void onActivityCreated(Activity activity, Bundle savedInstanceState);

        public void onActivityStarted(Activity activity);

        public void onActivityResumed(Activity activity);

        public void onActivityPaused(Activity activity);

        public void onActivityStopped(Activity activity);

        public void onActivitySaveInstanceState(Activity activity, Bundle outState);

        public void onActivityDestroyed(Activity activity);
    }

    /**
     * Covers touches and other interaction with the activity, and the hint that the user is
     * leaving it.
     */
    public static interface ActivityUserCallbacks {
        public void onActivityUserInteraction(Activity activity);

        public void onActivityUserLeaveHint(Activity activity);
    }

    /**
     * Receives the request code, result code and returned intent exactly as the activity got them.
     */
    public static interface ActivityResultCallbacks {
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    }

    public static interface ActivityContentCallbacks {
        public void onActivityContentChanged(Activity activity);
    }
}
