package com.tencent.component.biz.common.util;

import android.util.Log;

import com.tencent.component.network.downloader.DownloadResult;

/**
 * Stand-in for the download statistics report: logs each success and error with its url and
 * result.
 */
public class OfflineReporter {

    private static final String TAG = "OfflineReporter";

    public static void reportDownloadSuccessToMM(String url, DownloadResult result) {
        Log.i(TAG, "download succeeded: " + url + " " + result);
    }

    public static void reportDownloadErrorToMM(String url, DownloadResult result) {
        Log.w(TAG, "download failed: " + url + " " + result);
    }
}
