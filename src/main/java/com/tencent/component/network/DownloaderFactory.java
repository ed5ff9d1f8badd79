/*
 * Holds one factory, built when the class loads, and its single Downloader, so every caller of
 * getCommonDownloader gets the same downloader.
 */
package com.tencent.component.network;

import com.tencent.component.network.downloader.Downloader;

/**
 * Hands out the shared downloaders.
 */
public class DownloaderFactory {

    private static final DownloaderFactory sInstance = new DownloaderFactory();

    private final Downloader mCommonDownloader = new Downloader();

    public static DownloaderFactory getInstance() {
        return sInstance;
    }

    public Downloader getCommonDownloader() {
        return mCommonDownloader;
    }
}
