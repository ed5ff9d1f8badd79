/*
 * Static entry point for disk cleanup. init stores the context, installs the logger, subscribes to
 * app foreground and background events and keeps the image cache. start builds a Cleaner from
 * three configs and passes it the context and image cache stored by init, so calling start before
 * init passes null for both. enterUi, exitUI and the state callbacks post messages to the current
 * Cleaner and drop them while none exists.
 */
package com.tencent.component.app.diskcleanup;

import android.content.Context;
import android.os.HandlerThread;

import com.tencent.component.app.diskcleanup.cleaner.Cleaner;

public class CleanupMgr {

	private static String TAG = "CleanupMgr";

	/**
	 * Volatile so that values written by init or start are visible to threads that later call
	 * enterUi, exitUI or the observer callbacks.
	 */
	private static volatile Context ctx = null;
	private static volatile Cleaner cleaner = null;

	private static IImageDiskCache imageDiskCache = null;

	/**
	 * Forwards app state changes to the current cleaner as a foreground or background message; it
	 * is a no-op before start.
	 */
	private static AppRuntimeObserver appRuntimeObserver = new AppRuntimeObserver() {
		@Override
		public void onEnterForeground() {
			if (cleaner != null) {
				cleaner.sendMessage(Cleaner.MSG_FOREGROUND);
			}
		}

		@Override
		public void onEnterBackground() {
			if (cleaner != null) {
				cleaner.sendMessage(Cleaner.MSG_BACKGROUND);
			}
		}
	};

	public static void init(Context ctx, ILogger logger, AppRuntimeObservable appRuntimeObservable,
			IImageDiskCache imageDiskCache) {
		// imageDiskCache is not checked and may be null.
		if (ctx == null || logger == null || appRuntimeObservable == null) {
			throw new IllegalArgumentException("args can not be null");
		}
		CleanupMgr.ctx = ctx;
		Logger.setLogger(logger);
		// Registers the one static observer; java.util.Observable ignores a repeat add of the same
		// observer, so calling init again does not double the callbacks.
		appRuntimeObservable.addObserver(appRuntimeObserver);
		CleanupMgr.imageDiskCache = imageDiskCache;
	}

	public static Context getContext() {
		if (ctx == null)
			throw new IllegalStateException("call init() first");
		return ctx;
	}

	public static void start(CleanupConfig dataCleanupConfig, CleanupConfig interceptCleanupConfig,
			CleanupConfig cacheCleanupConfig, ICleanupReporter cleanupReporter, HandlerThread handlerThread) {
		// The previous cleaner is stopped before it is replaced and its reference dropped.
		if (cleaner != null) {
			cleaner.stop();
		}
		cleaner = Cleaner.makeCleaner(dataCleanupConfig, interceptCleanupConfig, cacheCleanupConfig, cleanupReporter,
				ctx, imageDiskCache, handlerThread);
	}

	/**
	 * Does not clear the field, so later enterUi, exitUI and state events are still sent to the
	 * stopped cleaner.
	 */
	public static void stop() {
		if (cleaner != null) {
			cleaner.stop();
		}
	}

	public static void enterUi() {
		if (cleaner != null) {
			cleaner.sendMessage(Cleaner.MSG_ENTER_UI);
		}
	}

	public static void exitUI() {
		if (cleaner != null) {
			cleaner.sendMessage(Cleaner.MSG_EXIT_UI);
		}
	}

}
