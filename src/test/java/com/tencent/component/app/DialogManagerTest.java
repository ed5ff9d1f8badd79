/*
 * Tests DialogManager through a subclass that builds plain dialogs and records each in created, so
 * tests can count creations and check owner and showing state. The tests cover reuse across
 * dismiss, recreation after remove, refusal without a dialog or a live host, following the resumed
 * activity when built from an application, recycle, the older-platform path through an application
 * implementing ActivityLifecycleCallbacksObservable, and the main-thread check.
 */
package com.tencent.component.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class DialogManagerTest {

    /**
     * Filled by onCreateDialog and new for each test, so its size counts the creations in that
     * test.
     */
    private final List<Dialog> created = new ArrayList<Dialog>();

    private class CountingDialogManager extends DialogManager {
        CountingDialogManager(Activity activity) {
            super(activity);
        }

        CountingDialogManager(android.app.Application application) {
            super(application);
        }

        /**
         * The plain DialogManager in the next test shows nothing, so this override is what lets
         * showDialog succeed.
         */
        @Override
        protected Dialog onCreateDialog(Activity activity, int dialogId) {
            Dialog dialog = new Dialog(activity);
            created.add(dialog);
            return dialog;
        }
    }

    @Test
    public void showCreatesOnceDismissKeepsAndRemoveDrops() {
        Activity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        DialogManager manager = new CountingDialogManager(activity);

        assertTrue(manager.showDialog(1));
        Dialog first = created.get(0);
        assertTrue(first.isShowing());
        // The created dialog is expected to be owned by the host activity.
        assertSame(activity, first.getOwnerActivity());

        // Dismiss hides the dialog but keeps it: the next show reuses it, so created stays at one.
        manager.dismissDialog(1);
        assertFalse(first.isShowing());
        assertTrue(manager.showDialog(1, new Bundle()));
        assertEquals(1, created.size());
        assertTrue(first.isShowing());

        // Remove drops the kept dialog, so the next show creates a second one.
        manager.removeDialog(1);
        assertFalse(first.isShowing());
        assertTrue(manager.showDialog(1));
        assertEquals(2, created.size());
    }

    @Test
    public void nothingIsShownWithoutADialogOrALiveHost() {
        Activity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        assertFalse(new DialogManager(activity).showDialog(1));
        DialogManager manager = new CountingDialogManager(activity);
        // A finishing host counts as not live: showDialog must return false without ever calling
        // onCreateDialog.
        activity.finish();
        assertFalse(manager.showDialog(1));
        assertTrue(created.isEmpty());
    }

    @Test
    public void hostChangeDismissesTheOldHostsDialogOnTheNextShow() {
        // Built from the application, the manager has no fixed host and follows the last resumed
        // activity, which is firstHost after setup.
        DialogManager manager = new CountingDialogManager(RuntimeEnvironment.getApplication());
        ActivityController<BaseActivity> firstHost = Robolectric.buildActivity(BaseActivity.class).setup();
        assertTrue(manager.showDialog(3));
        Dialog old = created.get(0);
        assertSame(firstHost.get(), old.getOwnerActivity());

        // Setting up a second activity makes it the host. The old dialog stays visible until the
        // next showDialog call dismisses it.
        BaseActivity secondHost = Robolectric.buildActivity(BaseActivity.class).setup().get();
        assertTrue(old.isShowing());
        assertTrue(manager.showDialog(3));
        assertFalse(old.isShowing());
        Dialog current = created.get(1);
        assertNotSame(old, current);
        assertSame(secondHost, current.getOwnerActivity());

        // recycle dismisses the current dialog and detaches the manager, so later shows return
        // false.
        manager.recycle();
        assertFalse(current.isShowing());
        assertFalse(manager.showDialog(3));
    }

    /**
     * An application that offers the activity callbacks without extending BaseApplication.
     */
    static class ObservableApplication extends Application implements ActivityLifecycleCallbacksObservable {
        /**
         * Exposed so the test can fire lifecycle events by hand and check that recycle
         * unregisters.
         */
        final List<ActivityLifecycleCallbacksObservable.ActivityLifecycleCallbacks> callbacks =
                new ArrayList<ActivityLifecycleCallbacksObservable.ActivityLifecycleCallbacks>();

        public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacksObservable.ActivityLifecycleCallbacks callbacks) {
            this.callbacks.add(callbacks);
        }

        public void unregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacksObservable.ActivityLifecycleCallbacks callbacks) {
            this.callbacks.remove(callbacks);
        }

        public void registerActivityUserCallbacks(ActivityUserCallbacks callbacks) {
        }

        public void unregisterActivityUserCallbacks(ActivityUserCallbacks callbacks) {
        }

        public void registerActivityResultCallbacks(ActivityResultCallbacks callbacks) {
        }

        public void unregisterActivityResultCallbacks(ActivityResultCallbacks callbacks) {
        }

        public void registerActivityContentCallbacks(ActivityContentCallbacks callbacks) {
        }

        public void unregisterActivityContentCallbacks(ActivityContentCallbacks callbacks) {
        }
    }

    @Test
    public void olderPlatformsFollowTheHostThroughAnyObservableApplication() {
        Activity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        ObservableApplication application = new ObservableApplication();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 13 only while the manager is built, and the finally restores it for
        // the rest of the test. At that level the manager is expected to register on the
        // application's own observable interface.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 13);
        DialogManager manager;
        try {
            manager = new CountingDialogManager(application);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Firing resumed by hand is the only way the manager learns of a host here.
        application.callbacks.get(0).onActivityResumed(activity);
        assertTrue(manager.showDialog(1));
        assertSame(activity, created.get(0).getOwnerActivity());
        manager.recycle();
        // recycle must remove the callback it registered.
        assertTrue(application.callbacks.isEmpty());
    }

    @Test
    public void callsOffTheMainThreadThrow() throws Exception {
        DialogManager manager = new CountingDialogManager(Robolectric.buildActivity(BaseActivity.class).setup().get());
        AtomicReference<Throwable> thrown = new AtomicReference<Throwable>();
        Thread worker = new Thread(() -> {
            try {
                manager.showDialog(1);
            } catch (Throwable t) {
                thrown.set(t);
            }
        });
        worker.start();
        worker.join();
        // A call from a worker thread is expected to throw this message before any dialog is
        // created.
        assertEquals("not in main thread", thrown.get().getMessage());
        assertTrue(created.isEmpty());
    }
}
