/*
 * Drives the disk cleanup manager through its static lifecycle: init with a recording logger, a
 * runtime observable and an optional image cache, then start with configs, a recording reporter
 * and a handler thread, then app and UI state changes. The thread's looper is paused, so work the
 * manager posts runs only when settle idles it. Tests fire events first and then check the reports
 * list, the logs and the files left behind. CleanupMgr is called statically, so tearDown stops it
 * and the next setUp inits it again.
 */
package com.tencent.component.app.diskcleanup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.HandlerThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class CleanupMgrTest {

    /**
     * Each test gets a fresh root folder that is removed afterwards, so trees built by dirWith
     * never leak between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Deletes every file of the type's folder that ends with its suffix. */
    static final CleanupStrategy DELETE_ALL = new CleanupStrategy() {
        // Returns true whatever was removed; the directory and suffix come from the FileType, so
        // one strategy serves every type.
        @Override
        public boolean cleanup(FileType item) {
            delete(new File(item.getDir()), item.getSuffix());
            return true;
        }

        // Walks the tree depth first and deletes only files, so folders such as sub stay, and a
        // null suffix deletes every file. For a dirWith tree and ".jpg" it removes 0.jpg, 1.jpg
        // and sub/2.jpg and keeps note.txt.
        private void delete(File dir, String suffix) {
            for (File file : dir.listFiles()) {
                if (file.isDirectory()) {
                    delete(file, suffix);
                } else if (suffix == null || file.getName().endsWith(suffix)) {
                    file.delete();
                }
            }
        }
    };

    final List<String> reports = new ArrayList<String>();
    /**
     * Handed back from reportImageHit; it starts false, and the image test sets it true to see the
     * counters cleared only once a report is accepted.
     */
    boolean acceptImageHit;
    final ICleanupReporter reporter = new ICleanupReporter() {
        @Override
        public boolean reportImageHit(int total, int miss) {
            // Records total reads and misses: 10 reads with 6 hits arrive as "image 10 4".
            reports.add("image " + total + " " + miss);
            return acceptImageHit;
        }

        @Override
        public void reportFileSize(Map<String, Long> sizes) {
            // Copying into a TreeMap sorts the keys, so the string is the same whatever order the
            // manager's map iterates in.
            reports.add("sizes " + new TreeMap<String, Long>(sizes));
        }

        @Override
        public void reportCleanup(String type, double before, double after, int count) {
            reports.add("cleanup " + type + " " + (long) before + ">" + (long) after + " " + count);
        }
    };

    final List<String> logs = new ArrayList<String>();
    AppRuntimeObservable runtime;
    HandlerThread thread;

    @Before
    public void setUp() {
        runtime = new AppRuntimeObservable();
        thread = new HandlerThread("cleanup");
        thread.start();
        // Held messages wait for settle, so a test can change state between an event and the pass
        // it queues.
        shadowOf(thread.getLooper()).pause();
        // No image cache is given, so no image report appears unless a test re-inits with one.
        CleanupMgr.init(RuntimeEnvironment.getApplication(), new ILogger() {
            public void d(String tag, String msg) { logs.add(msg); }
            public void i(String tag, String msg) { logs.add(msg); }
            public void w(String tag, String msg) { logs.add(msg); }
            public void e(String tag, String msg, Throwable tr) { logs.add(msg); }
        }, runtime, null);
    }

    @After
    public void tearDown() {
        CleanupMgr.stop();
        thread.quit();
    }

    private void settle() {
        // Runs the messages that are due on the cleanup looper, including any pass an earlier
        // event queued.
        shadowOf(thread.getLooper()).idle();
    }

    /**
     * Writes one .jpg per size, named by position, with the last one under sub so cleanup must
     * recurse, plus an empty note.txt that the .jpg suffix never matches. dirWith("logs", 30, 30)
     * gives logs/0.jpg and logs/sub/1.jpg of 30 bytes each, measured as 60.
     */
    private File dirWith(String name, int... sizes) throws IOException {
        File dir = folder.newFolder(name);
        for (int i = 0; i < sizes.length; i++) {
            File parent = i == sizes.length - 1 ? new File(dir, "sub") : dir;
            parent.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(parent, i + ".jpg"))) {
                out.write(new byte[sizes[i]]);
            }
        }
        new FileOutputStream(new File(dir, "note.txt")).close();
        return dir;
    }

    /**
     * Both limits come from the caller; the seventh argument, false here, is the one the
     * external-storage test sets true.
     */
    private FileType type(String name, File dir, long sizeMax, int countMax) {
        return new FileType(name, dir.getPath(), sizeMax, 0, countMax, 0, false, ".jpg", DELETE_ALL);
    }

    private static CleanupConfig config(long freq, long sizeMax, FileType... types) {
        CleanupConfig config = new CleanupConfig();
        config.setCleanFreq(freq);
        config.setFileSizeMax(sizeMax);
        for (FileType type : types) {
            config.addFileType(type);
        }
        return config;
    }

    @Test
    public void backgroundRunsAPassThatCleansTypesPastTheirLimits() throws Exception {
        File images = dirWith("images", 100, 100, 100);
        File thumbs = dirWith("thumbs", 10);
        File logsDir = dirWith("logs", 30, 30);
        File blobs = dirWith("blobs", 40);
        // images has 3 files against a count limit of 2, and thumbs has 10 bytes against 5, while
        // logs stays under 1000 bytes and 10 files; a zero limit is not enforced, as the next test
        // shows.
        CleanupConfig data = config(0, 0, type("images", images, 0, 2), type("thumbs", thumbs, 5, 0),
                type("logs", logsDir, 1000, 10));
        // Neither blobs nor more breaks its own limits, but together they hold 60 bytes against
        // this config's total of 50, so both are cleaned.
        CleanupConfig cache = config(0, 50, type("blobs", blobs, 1000, 10), type("more", dirWith("more", 20), 1000, 10));
        CleanupMgr.start(data, null, cache, reporter, thread);

        runtime.onEnterBackground();
        settle();

        assertEquals("sizes {blobs=40, images=300, logs=60, more=20, thumbs=10}", reports.get(0));
        // The cleanup lines are sorted before comparing because the test does not fix their order;
        // each ends at 0, and logs has none.
        assertEquals(List.of("cleanup blobs 40>0 1", "cleanup images 300>0 3", "cleanup more 20>0 1",
                "cleanup thumbs 10>0 1"), reports.subList(1, reports.size()).stream().sorted().collect(
                java.util.stream.Collectors.toList()));
        assertTrue(new File(logsDir, "0.jpg").exists() && new File(logsDir, "sub/1.jpg").exists());
        // note.txt survives because DELETE_ALL filters by suffix.
        assertTrue(new File(images, "note.txt").exists());
        assertFalse(logs.isEmpty());
    }

    @Test
    public void foregroundAndUiHoldPassesAndCleanFreqSpacesThem() throws Exception {
        // Advancing the clock one minute later allows a second pass, so 60_000 acts as
        // milliseconds; both limits are zero, so a pass only reports sizes.
        CleanupMgr.start(config(60_000, 0, type("images", dirWith("images", 10), 0, 0)), null, null, reporter, thread);
        // Being in the UI when the app goes to background keeps the pass from running.
        CleanupMgr.enterUi();
        runtime.onEnterBackground();
        settle();
        assertTrue(reports.isEmpty());

        CleanupMgr.exitUI();
        runtime.onEnterForeground();
        settle();
        assertTrue(reports.isEmpty());

        runtime.onEnterBackground();
        // Entering the UI after the background event but before settle still holds the queued
        // pass.
        CleanupMgr.enterUi();
        settle();
        assertTrue(reports.isEmpty());

        // Leaving the UI while in background runs the held pass with no new background event.
        CleanupMgr.exitUI();
        settle();
        assertEquals(List.of("sizes {images=10}"), reports);

        runtime.onEnterForeground();
        runtime.onEnterBackground();
        settle();
        assertEquals(1, reports.size());
        // After exactly cleanFreq has elapsed, the next background event runs a pass again.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        runtime.onEnterForeground();
        runtime.onEnterBackground();
        settle();
        assertEquals(2, reports.size());
    }

    @Test
    public void externalTypesWaitForMountedStorage() throws Exception {
        // Suffix null would let DELETE_ALL remove every file, but the zero limits mean the type is
        // only measured.
        FileType external = new FileType("sd", dirWith("sd", 10).getPath(), 0, 0, 0, 0, true, null, DELETE_ALL);
        CleanupMgr.start(config(0, 0, external), null, null, reporter, thread);
        // With storage removed the pass reports nothing at all, not even sizes.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        runtime.onEnterBackground();
        settle();
        assertTrue(reports.isEmpty());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mounting alone starts nothing; a new foreground-then-background cycle is needed.
        runtime.onEnterForeground();
        runtime.onEnterBackground();
        settle();
        assertEquals(List.of("sizes {sd=10}"), reports);
    }

    @Test
    public void imageHitsAreReportedAndClearedOnlyWhenAccepted() {
        // Index 0 holds total reads and index 1 holds hits, shared with the anonymous cache so the
        // test can observe clearAllTimes.
        int[] counters = {10, 6};
        CleanupMgr.init(RuntimeEnvironment.getApplication(), Logger.logger, runtime, new IImageDiskCache() {
            public int getReadHitTimes() { return counters[1]; }
            public int getReadTimes() { return counters[0]; }
            public void clearAllTimes() { counters[0] = 0; counters[1] = 0; }
        });
        // With every config null the pass still reports image hits but sends no sizes.
        CleanupMgr.start(null, null, null, reporter, thread);
        runtime.onEnterBackground();
        settle();
        assertEquals(List.of("image 10 4"), reports);
        // The reporter returned false, so the counters were left alone.
        assertEquals(10, counters[0]);

        acceptImageHit = true;
        runtime.onEnterForeground();
        runtime.onEnterBackground();
        settle();
        assertEquals("image 10 4", reports.get(1));
        assertEquals(0, counters[0]);
        // Re-inits without an image cache so the statically held manager drops this test's
        // counters.
        CleanupMgr.init(RuntimeEnvironment.getApplication(), Logger.logger, runtime, null);
    }

    @Test
    public void noPassRunsAfterStop() throws Exception {
        CleanupMgr.start(config(0, 0, type("images", dirWith("images", 10), 0, 0)), null, null, reporter, thread);
        // Stopping before the event means the background signal queues no pass.
        CleanupMgr.stop();
        runtime.onEnterBackground();
        settle();
        assertTrue(reports.isEmpty());
    }

    @Test
    public void initRejectsNullArguments() {
        Context context = RuntimeEnvironment.getApplication();
        try {
            // A null logger or a null context is refused with IllegalArgumentException, while a
            // null image cache is accepted, as setUp shows.
            CleanupMgr.init(context, null, runtime, null);
            throw new AssertionError("a null logger was accepted");
        } catch (IllegalArgumentException expected) {
        }
        try {
            CleanupMgr.init(null, Logger.logger, runtime, null);
            throw new AssertionError("a null context was accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void observerAndLoggerBehaveAsDocumented() {
        List<String> seen = new ArrayList<String>();
        AppRuntimeObserver observer = new AppRuntimeObserver() {
            public void onEnterForeground() { seen.add("fg"); }
            public void onEnterBackground() { seen.add("bg"); }
        };
        // The expected list shows that TRUE calls onEnterForeground, yes calls onEnterBackground,
        // and null calls neither.
        observer.update(runtime, "TRUE");
        observer.update(runtime, "yes");
        observer.update(runtime, null);
        assertEquals(List.of("fg", "bg"), seen);

        ILogger current = Logger.logger;
        // A null logger is ignored and the current one stays in place.
        Logger.setLogger(null);
        assertTrue(Logger.logger == current);
        // The static Logger forwards to the logger given to init, so the message becomes the last
        // entry of logs.
        Logger.i("tag", "through");
        assertEquals("through", logs.get(logs.size() - 1));
    }
}
