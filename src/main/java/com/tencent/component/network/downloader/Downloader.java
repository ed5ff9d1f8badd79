/*
 * Downloads a url into a file on the shared default pool. download only queues a job.
 * performDownload then runs on a worker thread and streams the HTTP body into the path plus
 * ".tmp", reporting progress after each buffer, then renames that file onto the path. Every
 * listener callback runs on that worker thread. On an IO or runtime failure the temporary file is
 * deleted and onDownloadFailed receives the last status read, or 0 if no response code was read.
 */
package com.tencent.component.network.downloader;

import com.tencent.component.thread.PriorityThreadPool;
import com.tencent.component.thread.ThreadPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a url over HTTP on a worker thread into a file. The body goes to a temporary file first,
 * so a failed download leaves no file at the path.
 */
public class Downloader {

    /**
     * Appended to the target path, so "a/b.jpg" is written as "a/b.jpg.tmp" until the body is
     * complete.
     */
    private static final String TMP_SUFFIX = ".tmp";

    public interface DownloadListener {
        void onDownloadSucceed(String url, DownloadResult result);

        void onDownloadProgress(String url, long currentSize, float percent);

        void onDownloadFailed(String url, DownloadResult result);

        void onDownloadCanceled(String url);
    }

    public enum DownloadMode {
        StrictMode
    }

    /**
     * Returns at once; the outcome only reaches the caller through the listener.
     */
    public void download(final String url, final String path, final boolean followRedirects,
            final DownloadListener listener, DownloadMode mode) {
        PriorityThreadPool.getDefault().submit(new ThreadPool.Job<Object>() {
            @Override
            public Object run(ThreadPool.JobContext jc) {
                performDownload(url, path, followRedirects, listener);
                return null;
            }
        });
    }

    private void performDownload(String url, String path, boolean followRedirects, DownloadListener listener) {
        File target = new File(path);
        File tmp = new File(path + TMP_SUFFIX);
        int status = 0;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(followRedirects);
            // getResponseCode sends the request. status lives outside the try, so a failure after
            // this point still reports it; for example a 404 is thrown just below and the failed
            // result carries 404.
            status = connection.getResponseCode();
            // Only 2xx counts as success. When followRedirects is false, a 3xx response ends up
            // here as a failure.
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP status " + status);
            }
            // This is -1 when the server sends no length.
            long total = connection.getContentLengthLong();
            long current = 0;
            byte[] buffer = new byte[8192];
            // try-with-resources closes both streams before the rename, so the temporary file is
            // complete when it is moved.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    current += read;
                    // percent is a fraction, not a percentage: 4096 of 16384 bytes gives 0.25.
                    // When the length is unknown (total -1 or 0) it is -1f.
                    listener.onDownloadProgress(url, current, total > 0 ? (float) current / total : -1f);
                }
            }
            // renameTo reports failure only by returning false, so it is turned into an exception
            // to reach the failure path and its cleanup.
            if (!tmp.renameTo(target)) {
                throw new IOException("cannot move the download to " + path);
            }
            listener.onDownloadSucceed(url, new DownloadResult(url, path, status));
        } catch (IOException | RuntimeException e) {
            tmp.delete();
            listener.onDownloadFailed(url, new DownloadResult(url, path, status));
        } finally {
            // connection is still null when the URL could not be parsed or opened.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
