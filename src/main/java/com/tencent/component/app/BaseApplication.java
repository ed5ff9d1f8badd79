/*
 * Passes activity events reported by BaseActivity on to registered listeners, and turns activity
 * starts and stops into application foreground and background events. Each listener kind has its
 * own list, locked on itself. Dispatch copies the list under that lock and then calls the
 * listeners outside it. Starts and stops move a visible-activity counter, and a stop caused by a
 * configuration change sets a flag that silences both that stop's background event and the next
 * start's foreground event. The class can also swap in replacement Resources, rebuilding the theme
 * against them, and it damps the text scale each time resources are fetched.
 */
package com.tencent.component.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.Resources.Theme;
import android.os.Build;
import android.os.Bundle;

import dalvik.system.Zygote;

import java.util.ArrayList;

public class BaseApplication extends Application implements ActivityLifecycleCallbacksObservable, ApplicationLifecycleCallbackObservable
{
    private Resources mResources;
    private Theme mTheme;
    /**
     * Number of started activities not yet stopped; going from 0 to 1 signals foreground and
     * reaching 0 signals background.
     */
    private int mActivityVisibleCount = 0;
    /**
     * Set by a stop that comes from a configuration change and consumed by the next start, so
     * recreating an activity does not flip foreground and background.
     */
    private boolean mIgnoreActivityVisibleCountChange = false;
    protected int mAppOnStartCount = 0;
    protected int mAppOnStopCount = 0;
    protected Object mClock = new Object();
    public static boolean isApplicationStarted = false;

    public BaseApplication()
    {
        Zygote.class.getName();
    }
    
    public void onCreate() {
		super.onCreate();
	}

	/**
	 * One list per listener kind; each list is also the lock for its register, unregister and
	 * snapshot steps.
	 */
	private final ArrayList<ApplicationCallbacks> mApplicationCallbacks = new ArrayList<ApplicationCallbacks>();
    private final ArrayList<ActivityLifecycleCallbacksObservable.ActivityLifecycleCallbacks> mActivityLifecycleCallbacks = new ArrayList<ActivityLifecycleCallbacksObservable.ActivityLifecycleCallbacks>();
    private final ArrayList<ActivityUserCallbacks> mActivityUserCallbacks = new ArrayList<ActivityUserCallbacks>();
    private final ArrayList<ActivityResultCallbacks> mActivityResultCallbacks = new ArrayList<ActivityResultCallbacks>();
    private final ArrayList<ActivityContentCallbacks> mActivityContentCallbacks = new ArrayList<ActivityContentCallbacks>();

    // =======================================
    // ActivityLifecycleCallbacks
    // =======================================
    @Override
    public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacksObservable.ActivityLifecycleCallbacks callbacks)
    {
        synchronized (mActivityLifecycleCallbacks)
        {
            // ArrayList accepts duplicates, so registering the same listener twice makes it run
            // twice per event.
            mActivityLifecycleCallbacks.add(callbacks);
        }
    }

    @Override
    public void unregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacksObservable.ActivityLifecycleCallbacks callbacks)
    {
        synchronized (mActivityLifecycleCallbacks)
        {
            // Drops only the first matching registration; removing a listener that was never added
            // changes nothing.
            mActivityLifecycleCallbacks.remove(callbacks);
        }
    }

    /**
     * Returns a copy of the list, or null when it is empty. Dispatch can then loop outside the
     * lock, and a listener may register or unregister from inside its callback without disturbing
     * the loop in progress.
     */
    private Object[] collectActivityLifecycleCallbacks()
    {
        Object[] result = null;
        synchronized (mActivityLifecycleCallbacks)
        {
            if (mActivityLifecycleCallbacks.size() > 0)
            {
                result = mActivityLifecycleCallbacks.toArray();
            }
        }
        return result;
    }

    @Override
    public void registerActivityUserCallbacks(ActivityUserCallbacks callbacks)
    {
        synchronized (mActivityUserCallbacks)
        {
            mActivityUserCallbacks.add(callbacks);
        }
    }

    @Override
    public void unregisterActivityUserCallbacks(ActivityUserCallbacks callbacks)
    {
        synchronized (mActivityUserCallbacks)
        {
            mActivityUserCallbacks.remove(callbacks);
        }
    }

    private Object[] collectActivityUserCallbacks()
    {
        Object[] result = null;
        synchronized (mActivityUserCallbacks)
        {
            if (mActivityUserCallbacks.size() > 0)
            {
                result = mActivityUserCallbacks.toArray();
            }
        }
        return result;
    }

    @Override
    public void registerActivityResultCallbacks(ActivityResultCallbacks callbacks)
    {
        synchronized (mActivityResultCallbacks)
        {
            mActivityResultCallbacks.add(callbacks);
        }
    }

    @Override
    public void unregisterActivityResultCallbacks(ActivityResultCallbacks callbacks)
    {
        synchronized (mActivityResultCallbacks)
        {
            mActivityResultCallbacks.remove(callbacks);
        }
    }

    private Object[] collectActivityResultCallbacks()
    {
        Object[] result = null;
        synchronized (mActivityResultCallbacks)
        {
            if (mActivityResultCallbacks.size() > 0)
            {
                result = mActivityResultCallbacks.toArray();
            }
        }
        return result;
    }

    @Override
    public void registerActivityContentCallbacks(ActivityContentCallbacks callbacks)
    {
        synchronized (mActivityContentCallbacks)
        {
            mActivityContentCallbacks.add(callbacks);
        }
    }

    @Override
    public void unregisterActivityContentCallbacks(ActivityContentCallbacks callbacks)
    {
        synchronized (mActivityContentCallbacks)
        {
            mActivityContentCallbacks.remove(callbacks);
        }
    }

    private Object[] collectActivityContentCallbacks()
    {
        Object[] result = null;
        synchronized (mActivityContentCallbacks)
        {
            if (mActivityContentCallbacks.size() > 0)
            {
                result = mActivityContentCallbacks.toArray();
            }
        }
        return result;
    }

    /**
     * Listeners run in registration order on the caller's thread; an exception thrown by one stops
     * the loop before the remaining listeners.
     */
    public void dispatchActivityCreatedInner(Activity activity, Bundle savedInstanceState)
    {
        Object[] listeners = collectActivityLifecycleCallbacks();
        if (listeners != null)
        {
            for (int i = 0; i < listeners.length; i++)
            {
                ((ActivityLifecycleCallbacksObservable.ActivityLifecycleCallbacks) listeners[i]).onActivityCreated(activity, savedInstanceState);
            }
        }
    }

    public void dispatchActivityStartedInner(Activity activity)
    {
        // The flag left by a configuration-change stop silences this start: a count of 0 with the
        // flag true becomes 1 with no foreground callback.
        updateActivityVisibleCount(true, mIgnoreActivityVisibleCountChange);
        // Cleared here, so only the first start after such a stop is silenced.
        mIgnoreActivityVisibleCountChange = false; // reset
        Object[] listeners = collectActivityLifecycleCallbacks();
        if (listeners != null)
        {
            for (int i = 0; i < listeners.length; i++)
            {
                ((ActivityLifecycleCallbacksObservable.ActivityLifecycleCallbacks) listeners[i]).onActivityStarted(activity);
            }
        }
    }

    public void dispatchActivityResumedInner(Activity activity)
    {
        Object[] listeners = collectActivityLifecycleCallbacks();
        if (listeners != null)
        {
            for (int i = 0; i < listeners.length; i++)
            {
                ((ActivityLifecycleCallbacksObservable.ActivityLifecycleCallbacks) listeners[i]).onActivityResumed(activity);
            }
        }
    }

    public void dispatchActivityPausedInner(Activity activity)
    {
        Object[] listeners = collectActivityLifecycleCallbacks();
        if (listeners != null)
        {
            for (int i = 0; i < listeners.length; i++)
            {
                ((ActivityLifecycleCallbacksObservable.ActivityLifecycleCallbacks) listeners[i]).onActivityPaused(activity);
            }
        }
    }

    public void dispatchActivityStoppedInner(Activity activity)
    {
        // Rotation of the only activity, traced: the count is 1 and this stop sees a configuration
        // change, so the count drops to 0 with no background event. The new instance's start
        // raises it to 1 with no foreground event.
        mIgnoreActivityVisibleCountChange = isActivityConfigChanging(activity);
        updateActivityVisibleCount(false, mIgnoreActivityVisibleCountChange);
        Object[] listeners = collectActivityLifecycleCallbacks();
        if (listeners != null)
        {
            for (int i = 0; i < listeners.length; i++)
            {
                ((ActivityLifecycleCallbacksObservable.ActivityLifecycleCallbacks) listeners[i]).onActivityStopped(activity);
            }
        }
    }

    /**
     * Package-private like the user, result and content dispatchers, so only code in this package,
     * such as BaseActivity, can fire them.
     */
    void dispatchActivitySaveInstanceStateInner(Activity activity, Bundle outState)
    {
        Object[] listeners = collectActivityLifecycleCallbacks();
        if (listeners != null)
        {
            for (int i = 0; i < listeners.length; i++)
            {
                ((ActivityLifecycleCallbacksObservable.ActivityLifecycleCallbacks) listeners[i]).onActivitySaveInstanceState(activity, outState);
            }
        }
    }

    public void dispatchActivityDestroyedInner(Activity activity)
    {
        Object[] listeners = collectActivityLifecycleCallbacks();
        if (listeners != null)
        {
            for (int i = 0; i < listeners.length; i++)
            {
                ((ActivityLifecycleCallbacksObservable.ActivityLifecycleCallbacks) listeners[i]).onActivityDestroyed(activity);
            }
        }
    }

    void dispatchActivityUserInteractionInner(Activity activity)
    {
        Object[] listeners = collectActivityUserCallbacks();
        if (listeners != null)
        {
            for (int i = 0; i < listeners.length; i++)
            {
                ((ActivityUserCallbacks) listeners[i]).onActivityUserInteraction(activity);
            }
        }
    }

    void dispatchActivityUserLeaveHintInner(Activity activity)
    {
        Object[] listeners = collectActivityUserCallbacks();
        if (listeners != null)
        {
            for (int i = 0; i < listeners.length; i++)
            {
                ((ActivityUserCallbacks) listeners[i]).onActivityUserLeaveHint(activity);
            }
        }
    }

    void dispatchActivityResultInner(Activity activity, int requestCode, int resultCode, Intent data)
    {
        Object[] listeners = collectActivityResultCallbacks();
        if (listeners != null)
        {
            for (int i = 0; i < listeners.length; i++)
            {
                ((ActivityResultCallbacks) listeners[i]).onActivityResult(activity, requestCode, resultCode, data);
            }
        }
    }

    void dispatchActivityContentChangedInner(Activity activity)
    {
        Object[] listeners = collectActivityContentCallbacks();
        if (listeners != null)
        {
            for (int i = 0; i < listeners.length; i++)
            {
                ((ActivityContentCallbacks) listeners[i]).onActivityContentChanged(activity);
            }
        }
    }

    /**
     * The count moves on every call; the ignore flag only silences the foreground and background
     * callbacks.
     */
    private void updateActivityVisibleCount(boolean isStart, boolean ignoreApplicationStatusChange)
    {
        if (isStart)
        {
            int oldval = mActivityVisibleCount;
            mActivityVisibleCount++;
            // Compares the value from before the increment, so only the step from 0 to 1 fires
            // foreground.
            if (oldval == 0 && !ignoreApplicationStatusChange)
            {
                dispatchApplicationEnterForeground();
            }
        }
        else
        {
            mActivityVisibleCount--;
            // Compares after the decrement, so only reaching exactly 0 fires background.
            if (mActivityVisibleCount == 0 && !ignoreApplicationStatusChange)
            {
                dispatchApplicationEnterBackground();
            }
        }
    }

    // =======================================
    // ApplicationCallbacks
    // =======================================
    @Override
    public void registerApplicationCallbacks(ApplicationCallbacks callbacks)
    {
        synchronized (mApplicationCallbacks)
        {
            mApplicationCallbacks.add(callbacks);
        }
    }

    @Override
    public void unregisterApplicationCallbacks(ApplicationCallbacks callbacks)
    {
        synchronized (mApplicationCallbacks)
        {
            mApplicationCallbacks.remove(callbacks);
        }
    }

    private void dispatchApplicationEnterForeground()
    {
        Object[] listeners = collectApplicationCallbacks();
        if (listeners != null)
        {
            for (Object o : listeners)
            {
                ((ApplicationCallbacks) o).onApplicationEnterForeground(this);
            }
        }
    }

    private void dispatchApplicationEnterBackground()
    {
        Object[] listeners = collectApplicationCallbacks();
        if (listeners != null)
        {
            for (Object o : listeners)
            {
                ((ApplicationCallbacks) o).onApplicationEnterBackground(this);
            }
        }
    }

    /**
     * Same snapshot rule as the activity lists: a copy taken under the lock, or null when no
     * listener is registered.
     */
    private Object[] collectApplicationCallbacks()
    {
        Object[] result = null;
        synchronized (mApplicationCallbacks)
        {
            if (mApplicationCallbacks.size() > 0)
            {
                result = mApplicationCallbacks.toArray();
            }
        }
        return result;
    }

    @SuppressLint("NewApi")
    private static boolean isActivityConfigChanging(Activity activity)
    {
        // isChangingConfigurations is available only from Honeycomb on; older platforms test the
        // changing-configuration mask for nonzero instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            return activity.isChangingConfigurations();
        }
        return activity.getChangingConfigurations() != 0;
    }

    // =========================================================
    // Replaceable resources
    // =========================================================
    public void setResources(Resources resources)
    {
        // Only a different instance drops the cached theme; passing the same object keeps it, and
        // passing null makes getResources fall back to the framework resources.
        if (mResources != resources)
        {
            mResources = resources;
            // Makes getTheme build a new theme against the replacement resources on its next call.
            mTheme = null;
        }
    }

    /**
     * The system font scale seen by the last check.
     */
    private static float oldFontScale = 0;

    /**
     * Runs on every check, since a configuration update or new resources reset the display metrics,
     * and writes into the passed resources' display metrics.
     */
    public static void checkFontScale(Resources resources)
    {
        if (resources != null)
        {
            // The font scale comes from the system-wide configuration, not from the resources
            // passed in, so replacement resources still follow the device setting.
            Configuration config = Resources.getSystem().getConfiguration();
            if (config != null)
            {
                oldFontScale = config.fontScale;
                // Worked values with density 3.0: a font scale of 1.0 gives 3.0 and 1.3 gives
                // 3.45. A scale of 2.0 gives 4.5, which the cap cuts to 3.6.
                float density = resources.getDisplayMetrics().density;
                // halve the system font scaling, capped at 1.2
                float scaledDensity = density * (0.5f + oldFontScale * 0.5f);
                if (scaledDensity > 1.2f * density)
                {
                    scaledDensity = 1.2f * density;
                }
                // Only scaledDensity changes, so dp sizes keep the plain density while sp text
                // sizes follow the damped scale.
                resources.getDisplayMetrics().scaledDensity = scaledDensity;
            }
        }
    }

    @Override
    public Resources getResources()
    {
        Resources resources = null;
        if (mResources != null)
        {
            resources = mResources;
        }
        else
        {
            resources = super.getResources();
        }
        // Applied to whichever resources are returned, replacement or framework, so both carry the
        // damped text scale.
        checkFontScale(resources);

        return resources;
    }

    @Override
    public Theme getTheme()
    {
        Theme theme = mTheme;
        Resources resources = mResources;

        // 由于在有些情况下切换了Resorces，所以这里的theme也需要做对应的切换。
        if (theme == null && resources != null)
        {
            // The new theme from the replacement resources copies the framework theme's
            // attributes, so the styling survives the swap.
            theme = resources.newTheme();
            Theme innerTheme = super.getTheme();
            if (innerTheme != null)
            {
                theme.setTo(innerTheme);
            }
            // Kept until setResources receives a different instance.
            mTheme = theme;
        }
        // With no replacement resources, mTheme stays null and the framework theme is returned.
        return theme == null ? super.getTheme() : theme;
    }
}
