/*
 * Validates download arguments, then starts a download through the shared common downloader and
 * reports the outcome to an AsyncBack as a Downloader result code keyed by URL. The checks run in
 * this order: context, URL and path, network, target directory. The first check that fails reports
 * its code and returns without downloading. On success the callback is submitted to the default
 * priority thread pool. Failure and cancel callbacks run directly inside the listener, and success
 * and failure are also passed to OfflineReporter.
 */
package com.tencent.component.biz.common.download;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.component.biz.common.offline.AsyncBack;
import com.tencent.component.biz.common.util.OfflineReporter;
import com.tencent.component.network.DownloaderFactory;
import com.tencent.component.network.downloader.DownloadResult;
import com.tencent.component.thread.PriorityThreadPool;
import com.tencent.component.thread.ThreadPool;

import java.io.File;

/**
 * Qzone版的Downloader适配器
 */
public class QzoneDownloaderAdapter {
    private static final String TAG = "offline";
    
    public static void startDownload(Context ctx, String url, int taskType, final String filePath, final AsyncBack callback) {
        com.tencent.component.network.downloader.Downloader downloader = DownloaderFactory.getInstance().getCommonDownloader();
        
        /** 外界需要关心 Context, URL, FilePath, Callback
         *  Context 可以用来获取Network Info
         *  URL 用于下载，也用于回调时的key
         *  FilePath 用于指定下载下来后的文件位置
         *  Callback 用于回调
         * 
         * taskType 在这里不使用。
         */
        if (ctx == null) {
            // Only this check allows a null callback, because every later path calls it directly.
            if (callback != null) {
                callback.loaded(url, Downloader.DOWNLOAD_CODE_ERR_PARAM_OBJ);
            }
            return;
        }

        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(filePath)) {
            callback.loaded(url, Downloader.DOWNLOAD_CODE_ERR_PARAM_STR);
            return;
        }

        if (OfflineDownloader.getNetworInfo(ctx) == null) {
            callback.loaded(url, Downloader.DOWNLOAD_CODE_ERR_NET);
            return;
        }
        
        // The directory is the text before the last '/', so "/sdcard/off/a.zip" gives
        // "/sdcard/off"; filePath must contain a slash.
        String savePathDir = filePath.substring(0, filePath.lastIndexOf("/"));
        File saveFileDir = new File(savePathDir);

        if (!saveFileDir.exists()) {   
            callback.loaded(url, Downloader.DOWNLOAD_CODE_ERR_PARAM_DIR);
            return;
        }

        downloader.download(url, filePath, true, new com.tencent.component.network.downloader.Downloader.DownloadListener() {
            @Override
            public void onDownloadSucceed(final String url, DownloadResult result) {
                // Because loaded runs on the pool, it may run after the success report below and
                // off the listener thread.
                PriorityThreadPool.getDefault().submit(new ThreadPool.Job<Object>() {
                    @Override
                    public Object run(ThreadPool.JobContext jobContext) {
                        callback.loaded(url, Downloader.DOWNLOAD_CODE_SUC);
                        return null;
                    }
                });
                OfflineReporter.reportDownloadSuccessToMM(url, result);
            }

            @Override
            public void onDownloadProgress(String url, long currentSize, float percent) {
                // 这里不支持progress的回调。
            }

            @Override
            public void onDownloadFailed(String url, DownloadResult result) {
                callback.loaded(url, Downloader.DOWNLOAD_CODE_ERR);
                OfflineReporter.reportDownloadErrorToMM(url, result);
            }

            @Override
            public void onDownloadCanceled(String url) {
                // A cancel reports the network-error code 3, the same code as having no network
                // before the download starts.
                callback.loaded(url, Downloader.DOWNLOAD_CODE_ERR_NET);
            }
        }, com.tencent.component.network.downloader.Downloader.DownloadMode.StrictMode);
    }
}
