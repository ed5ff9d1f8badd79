package com.tencent.component.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.component.app.common.SafeIntent;

import dalvik.system.Zygote;

/**
 * Intent that starts with the extras of the given activity's current intent.
 */
public class TabIntent extends SafeIntent {

    public TabIntent(Activity activity) {
        Zygote.class.getName();
        // Copy all of the extras so they're available in the new Activity
        if (activity != null && activity.getIntent() != null) {
            // Extras are added after construction; a null activity or missing intent leaves the
            // intent without extras.
            putExtras(activity.getIntent().getExtras());
        }
    }

    public TabIntent(Activity activity, Intent intent) {
        // The base intent is built first and the activity's extras are merged into it, overwriting
        // equal keys.
        super(intent);
        Zygote.class.getName();
        // Copy all of the extras so they're available in the new Activity
        if (activity != null && activity.getIntent() != null) {
            putExtras(activity.getIntent().getExtras());
        }
    }

    public TabIntent(Activity activity, String action) {
        super(action);
        Zygote.class.getName();
        // Copy all of the extras so they're available in the new Activity
        if (activity != null && activity.getIntent() != null) {
            putExtras(activity.getIntent().getExtras());
        }
    }

    public TabIntent(Activity activity, String action, Uri uri) {
        super(action, uri);
        Zygote.class.getName();
        // Copy all of the extras so they're available in the new Activity
        if (activity != null && activity.getIntent() != null) {
            putExtras(activity.getIntent().getExtras());
        }
    }

    public TabIntent(Activity activity, Context packageContext, Class<?> cls) {
        super(packageContext, cls);
        Zygote.class.getName();
        // Copy all of the extras so they're available in the new Activity
        if (activity != null && activity.getIntent() != null) {
            putExtras(activity.getIntent().getExtras());
        }
    }

    public TabIntent(Activity activity, String action, Uri uri, Context packageContext, Class<?> cls) {
        // Component and action come from the arguments; only the extras are taken from the
        // activity's intent.
        super(action, uri, packageContext, cls);
        Zygote.class.getName();
        if (activity != null && activity.getIntent() != null) {
            putExtras(activity.getIntent().getExtras());
        }
    }
}
