/*
 * Keeps integer-keyed dialogs for whichever top-level activity is currently in front, creating
 * each dialog on its first show through overridable hooks and reusing it on later shows. The host
 * activity is set in one of two ways: the activity constructor fixes it, while the application
 * constructor registers lifecycle callbacks so that a created, started or resumed activity becomes
 * host and destroying the host clears it. Switching hosts drops the old table, but the old host's
 * dialogs are first recorded under weak references. The next show, dismiss or remove of the same
 * id then also dismisses that stale copy. The public show, dismiss, remove and recycle operations
 * must run on the main thread.
 */
package com.tencent.component.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.SparseArray;

import com.tencent.component.utils.MultiHashMap;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Iterator;

public class DialogManager
{
    /**
     * Dialogs of the current host, keyed by id. Replacing the host empties this table without
     * dismissing anything, so callers must save the old entries first.
     */
    private final HostSparseArray<Activity, ManagedDialog> mManagedDialogs = new HostSparseArray<>();

    /**
     * Dialogs left behind by earlier hosts, possibly several per id. They are held weakly so a
     * gone activity's dialog can be collected, and removePrevDialogs drains them one id at a time.
     */
    private final MultiHashMap<Integer, WeakReference<Dialog>> mPrevManagedDialogs = new MultiHashMap<>();
    private final Application mApplication;
    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks;
    private ActivityLifecycleCallbacksObservable.ActivityLifecycleCallbacks mBaseActivityLifecycleCallbacks;
    /**
     * Captured once at construction and compared by identity in isMainThread.
     */
    private final Thread mMainThread = Looper.getMainLooper().getThread();

    /**
     * Binds to this one activity and registers no lifecycle callbacks, so the host only changes
     * when recycle clears it.
     */
    public DialogManager(Activity activity)
    {
        this.mApplication = activity.getApplication();
        this.mManagedDialogs.setHost(activity);
    }

    /**
     * Throws IllegalArgumentException when init finds neither the platform callbacks nor an
     * observable application.
     */
    public DialogManager(Application application)
    {
        this.mApplication = application;
        if (!init(this.mApplication))
            throw new IllegalArgumentException("application not supported: " + application);
    }

    public final boolean showDialog(int dialogId)
    {
        return showDialog(dialogId, new Bundle());
    }

    /**
     * Reuses the cached dialog for the id, so onCreateDialog runs once per id per host while
     * onPrepareDialog runs on every show with the latest args. Returns false when there is no live
     * host or when creation yields null. In the null case nothing is cached, so the next call
     * tries again.
     */
    public final boolean showDialog(int dialogId, Bundle args)
    {
        throwIfNotMainThread();
        // Dismisses copies of this id left on an earlier host before the current one is shown.
        removePrevDialogs(dialogId);
        Activity host = this.mManagedDialogs.getHost();
        if ((host != null) && (!host.isFinishing()))
        {
            ManagedDialog managedDialog = this.mManagedDialogs.get(dialogId);
            if (managedDialog == null)
            {
                managedDialog = new ManagedDialog();
                managedDialog.mDialog = createDialog(host, dialogId, new Bundle(), args);
                if (managedDialog.mDialog == null)
                    return false;
                this.mManagedDialogs.put(dialogId, managedDialog);
            }
            managedDialog.mArgs = args;
            onPrepareDialog(host, dialogId, managedDialog.mDialog, args);
            managedDialog.mDialog.show();
            return true;
        }
        return false;
    }

    /**
     * Only hides the dialog: it stays cached, and the next showDialog with this id shows the same
     * instance again.
     */
    public final void dismissDialog(int dialogId)
    {
        throwIfNotMainThread();
        removePrevDialogs(dialogId);
        Activity host = this.mManagedDialogs.getHost();
        if ((host != null) && (!host.isFinishing()))
        {
            ManagedDialog managedDialog = this.mManagedDialogs.get(dialogId);
            if ((managedDialog != null) && (managedDialog.mDialog != null))
                managedDialog.mDialog.dismiss();
        }
    }

    /**
     * Unlike dismissDialog, this drops the entry even when the host is finishing, so the next show
     * builds a fresh dialog.
     */
    public final void removeDialog(int dialogId)
    {
        throwIfNotMainThread();
        removePrevDialogs(dialogId);
        ManagedDialog managedDialog = this.mManagedDialogs.get(dialogId);
        if (managedDialog != null)
        {
            Activity host = this.mManagedDialogs.getHost();
            if ((host != null) && (!host.isFinishing()))
                managedDialog.mDialog.dismiss();
            this.mManagedDialogs.remove(dialogId);
        }
    }

    protected Dialog onCreateDialog(Activity activity, int dialogId, Bundle args)
    {
        return onCreateDialog(activity, dialogId);
    }

    protected Dialog onCreateDialog(Activity activity, int dialogId)
    {
        return null;
    }

    /**
     * An override that does not call through loses the owner-activity assignment made by the
     * three-argument version.
     */
    protected void onPrepareDialog(Activity activity, int dialogId, Dialog dialog, Bundle args)
    {
        onPrepareDialog(activity, dialogId, dialog);
    }

    protected void onPrepareDialog(Activity activity, int dialogId, Dialog dialog)
    {
        dialog.setOwnerActivity(activity);
    }

    private Dialog createDialog(Activity activity, int dialogId, Bundle state, Bundle args)
    {
        return onCreateDialog(activity, dialogId, args);
    }

    /**
     * Called on create, start and resume, and maps nested activities to their top parent so a
     * child and its parent share one table. Example: host A holds dialog 5 and activity B resumes.
     * A's dialog 5 is recorded in mPrevManagedDialogs, and the table now belongs to B and is
     * empty.
     */
    private void activityActive(Activity activity)
    {
        // walk up to the top-level parent activity
        Activity parent = activity;
        for (; parent.getParent() != null; parent = parent.getParent());
        if (this.mManagedDialogs.getHost() != parent)
        {
            // Must run before setHost, because setHost clears the table.
            storePrevDialogs(this.mManagedDialogs);
            this.mManagedDialogs.setHost(parent);
        }
    }

    /**
     * Only the current host's destruction clears the table; destroying any other activity leaves
     * it alone.
     */
    private void activityDestroyed(Activity activity)
    {
        Activity parent = activity;
        for (; parent.getParent() != null; parent = parent.getParent());
        if (this.mManagedDialogs.getHost() == parent)
            this.mManagedDialogs.setHost(null);
    }

    /**
     * The platform callbacks require ICE_CREAM_SANDWICH or later, and older systems depend on the
     * application implementing ActivityLifecycleCallbacksObservable. Both variants ignore pause,
     * stop and save-state events.
     */
    @SuppressLint({"NewApi"})
    private boolean init(Application application)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            this.mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks()
            {
                public void onActivityCreated(Activity activity, Bundle savedInstanceState)
                {
                    DialogManager.this.activityActive(activity);
                }

                public void onActivityDestroyed(Activity activity)
                {
                    DialogManager.this.activityDestroyed(activity);
                }

                public void onActivityPaused(Activity activity)
                {
                }

                public void onActivityResumed(Activity activity)
                {
                    DialogManager.this.activityActive(activity);
                }

                public void onActivitySaveInstanceState(Activity activity, Bundle outState)
                {
                }

                public void onActivityStarted(Activity activity)
                {
                    DialogManager.this.activityActive(activity);
                }

                public void onActivityStopped(Activity activity)
                {
                }
            };
            application.registerActivityLifecycleCallbacks(this.mActivityLifecycleCallbacks);
            return true;
        }
        else
        {
            if ((application instanceof ActivityLifecycleCallbacksObservable))
            {
                this.mBaseActivityLifecycleCallbacks = new ActivityLifecycleCallbacksObservable.ActivityLifecycleCallbacks()
                {
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
                    {
                        DialogManager.this.activityActive(activity);
                    }

                    public void onActivityDestroyed(Activity activity)
                    {
                        DialogManager.this.activityDestroyed(activity);
                    }

                    public void onActivityPaused(Activity activity)
                    {
                    }

                    public void onActivityResumed(Activity activity)
                    {
                        DialogManager.this.activityActive(activity);
                    }

                    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
                    {
                    }

                    public void onActivityStarted(Activity activity)
                    {
                        DialogManager.this.activityActive(activity);
                    }

                    public void onActivityStopped(Activity activity)
                    {
                    }
                };
                ((ActivityLifecycleCallbacksObservable)application).registerActivityLifecycleCallbacks(this.mBaseActivityLifecycleCallbacks);
                return true;
            }
            else
            {
                return false;
            }
        }
    }

    @SuppressLint({"NewApi"})
    public final void recycle()
    {
        throwIfNotMainThread();
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) && (this.mActivityLifecycleCallbacks != null))
            this.mApplication.unregisterActivityLifecycleCallbacks(this.mActivityLifecycleCallbacks);
        if ((this.mBaseActivityLifecycleCallbacks != null) && ((this.mApplication instanceof ActivityLifecycleCallbacksObservable)))
            ((ActivityLifecycleCallbacksObservable)this.mApplication).unregisterActivityLifecycleCallbacks(this.mBaseActivityLifecycleCallbacks);
        Activity host = this.mManagedDialogs.getHost();
        if ((host != null) && (!host.isFinishing()))
        {
            int size = this.mManagedDialogs.size();
            for (int i = 0; i < size; i++)
            {
                ManagedDialog managedDialog = this.mManagedDialogs.valueAt(i);
                if (managedDialog != null)
                    managedDialog.mDialog.dismiss();
            }
        }
        this.mManagedDialogs.setHost(null);
    }

    /**
     * Records nothing when the host is null or finishing.
     */
    private void storePrevDialogs(HostSparseArray<Activity, ManagedDialog> array)
    {
        Activity activity = array.getHost();
        if ((activity != null) && (!activity.isFinishing()))
        {
            int size = array.size();
            for (int i = 0; i < size; i++)
            {
                int dialogId = array.keyAt(i);
                ManagedDialog managedDialog = array.valueAt(i);
                if ((managedDialog != null) && (managedDialog.mDialog != null))
                    this.mPrevManagedDialogs.add(dialogId, new WeakReference<>(managedDialog.mDialog));
            }
        }
    }

    /**
     * The isEmpty check skips the lookup when nothing was ever recorded. A dialog whose owner
     * cannot be found is still dismissed, while one whose owning activity is finishing is left
     * alone.
     */
    private void removePrevDialogs(int dialogId)
    {
        if (!this.mPrevManagedDialogs.isEmpty())
        {
            Collection<WeakReference<Dialog>> references = this.mPrevManagedDialogs.remove(dialogId);
            if (references != null)
            {
                Iterator<WeakReference<Dialog>> iterator = references.iterator();
                while (iterator.hasNext())
                {
                    WeakReference<Dialog> reference = iterator.next();
                    Dialog dialog = reference.get();
                    if (dialog != null)
                    {
                        Activity owner = extractActivity(dialog.getContext());
                        if ((owner == null) || (!owner.isFinishing()))
                            dialog.dismiss();
                    }
                }
            }
        }
    }

    private void throwIfNotMainThread()
    {
        if (!isMainThread())
            throw new RuntimeException("not in main thread");
    }

    private boolean isMainThread()
    {
        return this.mMainThread == Thread.currentThread();
    }

    /**
     * Looks through only one ContextWrapper layer, so an activity wrapped more deeply yields null.
     */
    private static Activity extractActivity(Context context)
    {
        Activity activity = null;
        if (context != null)
        {
            if ((context instanceof Activity))
            {
                activity = (Activity)context;
            }
            else if ((context instanceof ContextWrapper))
            {
                Context baseContext = ((ContextWrapper)context).getBaseContext();
                if ((baseContext != null) && ((baseContext instanceof Activity)))
                    activity = (Activity)baseContext;
            }
        }
        return activity;
    }

    private static IllegalArgumentException missingDialog(int dialogId)
    {
        return new IllegalArgumentException("no dialog with id " + dialogId + " was ever shown via Activity#showDialog");
    }

    private static class ManagedDialog
    {
        Dialog mDialog;
        Bundle mArgs;
    }

    /**
     * A SparseArray bound to a host object. Setting a different host (compared by identity) clears
     * every entry, while setting the same host keeps them.
     */
    private static final class HostSparseArray<H, T> extends SparseArray<T>
    {
        private H mHost;

        public void setHost(H host)
        {
            if (this.mHost != host)
            {
                this.mHost = host;
                clear();
            }
        }

        public H getHost()
        {
            return this.mHost;
        }
    }
}
