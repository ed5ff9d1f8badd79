/*
 * Robolectric tests for BaseActivity running under TestApplication. setUp registers activity and
 * application callbacks that append short names to the events list. Each test drives an activity
 * through a controller and checks the recorded order or the visible effect. The tests cover
 * lifecycle, user, result and content events, recreation, posting to the main looper, back
 * handling, the SafeIntent wrapping of getIntent, and the log lines written on resume and pause.
 */
package com.tencent.component.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.tencent.component.app.common.SafeIntent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class BaseActivityTest {

    /**
     * JUnit builds a new test instance per method, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<String>();
    private BaseApplication application;

    @Before
    public void setUp() {
        application = (BaseApplication) RuntimeEnvironment.getApplication();
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksObservable.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) { events.add("created"); }
            public void onActivityStarted(Activity activity) { events.add("started"); }
            public void onActivityResumed(Activity activity) { events.add("resumed"); }
            public void onActivityPaused(Activity activity) { events.add("paused"); }
            public void onActivityStopped(Activity activity) { events.add("stopped"); }
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) { events.add("saved"); }
            public void onActivityDestroyed(Activity activity) { events.add("destroyed"); }
        });
        application.registerApplicationCallbacks(new ApplicationLifecycleCallbackObservable.ApplicationCallbacks() {
            public void onApplicationEnterForeground(Application app) { events.add("foreground"); }
            public void onApplicationEnterBackground(Application app) { events.add("background"); }
        });
    }

    @Test
    public void lifecycleEventsReachTheApplicationCallbacks() {
        Robolectric.buildActivity(BaseActivity.class).setup().saveInstanceState(new Bundle()).pause().stop().destroy();
        // Expects foreground right after created, before started, and background right after
        // paused, before stopped. saved comes before paused because the controller saves state
        // before it pauses.
        assertEquals(List.of("created", "foreground", "started", "resumed", "saved", "paused", "background",
                "stopped", "destroyed"), events);
    }

    @Test
    public void userResultAndContentEventsReachTheApplicationCallbacks() {
        application.registerActivityUserCallbacks(new ActivityLifecycleCallbacksObservable.ActivityUserCallbacks() {
            public void onActivityUserInteraction(Activity activity) { events.add("interaction"); }
            public void onActivityUserLeaveHint(Activity activity) { events.add("leaveHint"); }
        });
        application.registerActivityResultCallbacks((activity, requestCode, resultCode, data) ->
                events.add("result " + requestCode + " " + resultCode + " " + data.getStringExtra("k")));
        application.registerActivityContentCallbacks(activity -> events.add("content"));
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        // Cleared so only events caused after setup are compared; setup itself records created,
        // started and resumed.
        events.clear();

        BaseActivity activity = controller.get();
        activity.setContentView(new View(activity));
        // userLeaving produces both onUserInteraction and onUserLeaveHint, which is why
        // interaction and leaveHint appear together.
        controller.userLeaving();
        Intent request = new Intent("pick");
        activity.startActivityForResult(request, 7);
        // Delivers the result for the request started with code 7. RESULT_OK is -1, which gives
        // the expected "result 7 -1 v".
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("k", "v"));

        assertEquals(List.of("content", "interaction", "leaveHint", "result 7 -1 v"), events);
    }

    @Test
    public void configurationChangeKeepsTheApplicationInForeground() {
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        // recreate destroys the activity and builds a new one. The check below expects a single
        // foreground and a single background overall, so swapping instances must not count as
        // leaving the foreground.
        controller.recreate();
        controller.pause().stop();
        assertTrue(events.contains("saved"));
        // Keeps only the entries ending in "ground", that is foreground and background.
        assertEquals(List.of("foreground", "background"),
                events.stream().filter(e -> e.endsWith("ground")).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void postsRunOnTheMainLooper() throws Exception {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The Robolectric test thread counts as the main thread.
        assertTrue(activity.isMainThread());
        AtomicReference<Thread> ranOn = new AtomicReference<Thread>();
        Thread worker = new Thread(() -> {
            events.add(activity.isMainThread() ? "main" : "worker");
            activity.postToUiThread(() -> ranOn.set(Thread.currentThread()));
        });
        worker.start();
        worker.join();
        // Posting from the worker only queues the task; the main looper has not run yet, so
        // nothing is recorded.
        assertEquals(null, ranOn.get());
        // Running the queued main-looper tasks executes the post on the looper's own thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper().getThread(), ranOn.get());
        assertTrue(events.contains("worker"));

        List<String> delayed = new ArrayList<String>();
        activity.postToUiThreadDelayed(() -> delayed.add("late"), 1000);
        // Checks the boundary: 999 ms is not enough for a 1000 ms delay, and one more millisecond
        // runs it.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(999));
        assertTrue(delayed.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1));
        assertEquals(List.of("late"), delayed);
    }

    @Test
    public void backFinishesAndTheIntentIsSafe() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, new Intent("open")).setup().get();
        // getIntent is expected to return a SafeIntent wrapping the launch intent, with its action
        // kept.
        assertTrue(activity.getIntent() instanceof SafeIntent);
        assertEquals("open", activity.getIntent().getAction());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void analyticsIsToldOfResumeAndPause() {
        ShadowLog.clear();
        Robolectric.buildActivity(BaseActivity.class).setup().pause();
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MTAHelper")) {
            // Splitting at " after" keeps only the part of each message before that word, so the
            // comparison does not depend on what follows it.
            messages.add(item.msg.split(" after")[0]);
        }
        // Expects exactly two lines under that tag, in this order: shown on resume, left on pause,
        // each naming the activity class.
        assertEquals(List.of("page shown: " + BaseActivity.class.getName(),
                "page left: " + BaseActivity.class.getName()), messages);
    }
}
