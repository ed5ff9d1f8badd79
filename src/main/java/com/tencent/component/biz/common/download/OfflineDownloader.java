package com.tencent.component.biz.common.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network helpers for offline downloads.
 */
public class OfflineDownloader {

    /**
     * The active network when it is connected, else null.
     */
    public static NetworkInfo getNetworInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated like having no network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is still connecting also gives null.
        return info != null && info.isConnected() ? info : null;
    }
}
