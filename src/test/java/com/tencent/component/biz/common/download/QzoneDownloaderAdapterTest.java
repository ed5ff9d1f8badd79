/*
 * Serves a fixed body and a 404 from a local JDK HTTP server and calls the adapter's static
 * startDownload against it, then checks the code passed to AsyncBack and what is left on disk. The
 * callback appends "url code" to results and counts down a one-shot latch, so download tests block
 * in await until that single callback arrives, for up to ten seconds. The tests expect 0 for a
 * saved file, 2 for not found, and 11, 12, 13 or 3 for calls refused before any request.
 */
package com.tencent.component.biz.common.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;
import com.tencent.component.biz.common.offline.AsyncBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class QzoneDownloaderAdapterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Filled in setUp with each index cast to a byte, so a truncated or shifted copy would not
     * match.
     */
    private static final byte[] BODY = new byte[20_000];

    private HttpServer server;
    private String base;
    private Context context;
    private final List<String> results = new ArrayList<String>();
    /**
     * One count is enough because each download test expects a single callback, and JUnit builds a
     * new instance for every test.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    private final AsyncBack callback = (url, resultCode) -> {
        results.add(url + " " + resultCode);
        done.countDown();
    };

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < BODY.length; i++) {
            BODY[i] = (byte) i;
        }
        // Port 0 lets the system pick a free port, which is read back for base; a backlog of 0
        // takes the default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/file", exchange -> {
            exchange.sendResponseHeaders(200, BODY.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(BODY);
            }
        });
        server.createContext("/missing", exchange -> {
            // A length of -1 sends the headers with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void await() throws InterruptedException {
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void aGoodUrlIsSavedAtThePath() throws Exception {
        File target = new File(folder.getRoot(), "page.zip");
        QzoneDownloaderAdapter.startDownload(context, base + "/file", 0, target.getPath(), callback);
        await();
        assertEquals(List.of(base + "/file 0"), results);
        // A 200 response gives code 0 and a file holding exactly the served bytes.
        assertArrayEquals(BODY, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void aNotFoundUrlFailsWithoutAFile() throws Exception {
        File target = new File(folder.getRoot(), "page.zip");
        QzoneDownloaderAdapter.startDownload(context, base + "/missing", 0, target.getPath(), callback);
        await();
        assertEquals(List.of(base + "/missing 2"), results);
        // Neither the target nor any partial file is left in the folder.
        assertFalse(target.exists());
        assertEquals(0, folder.getRoot().list().length);
    }

    @Test
    public void badArgumentsAndNoNetworkAreRefusedAtOnce() {
        String path = new File(folder.getRoot(), "page.zip").getPath();
        QzoneDownloaderAdapter.startDownload(null, base + "/file", 0, path, callback);
        QzoneDownloaderAdapter.startDownload(context, "", 0, path, callback);
        QzoneDownloaderAdapter.startDownload(context, base + "/file", 0, null, callback);
        QzoneDownloaderAdapter.startDownload(context, base + "/file", 0, folder.getRoot() + "/none/page.zip", callback);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        QzoneDownloaderAdapter.startDownload(context, base + "/file", 0, path, callback);
        // Trace: a null context gives 11, an empty url gives 12 with the empty url echoed as "
        // 12", and a null path gives 12. A parent folder that does not exist gives 13, and no
        // active network gives 3.
        assertEquals(List.of(base + "/file 11", " 12", base + "/file 12", base + "/file 13", base + "/file 3"), results);
    }
}
