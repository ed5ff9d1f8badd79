package com.tencent.component.network.downloader;

/**
 * What one download produced: its url, the file path and the HTTP status (0 when no response came).
 */
public class DownloadResult {

    private final String mUrl;
    private final String mPath;
    /**
     * HTTP status of the response, or 0 when the connection failed before any status was read.
     */
    private final int mStatus;

    public DownloadResult(String url, String path, int status) {
        mUrl = url;
        mPath = path;
        mStatus = status;
    }

    @Override
    public String toString() {
        return "DownloadResult[" + mUrl + " -> " + mPath + ", status " + mStatus + "]";
    }
}
