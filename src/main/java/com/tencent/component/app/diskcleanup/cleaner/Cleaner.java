/*
 * Drives disk cleanup from a Handler on the given thread. Lifecycle messages update two flags, and
 * a pass is queued only while the app is in background and out of the UI. A pass measures the file
 * types of each due config and reports all sizes, then cleans the types over their limits and
 * reports each result, and last reports image cache reads and misses. mLastPass and the flags are
 * touched only on the handler thread, while mStopped may be set from any thread.
 */
package com.tencent.component.app.diskcleanup.cleaner;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import com.tencent.component.app.diskcleanup.CleanupConfig;
import com.tencent.component.app.diskcleanup.FileType;
import com.tencent.component.app.diskcleanup.ICleanupReporter;
import com.tencent.component.app.diskcleanup.IImageDiskCache;
import com.tencent.component.app.diskcleanup.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs cleanup passes on the given thread while the app is in background and not in the UI. Each
 * config is passed again only after its cleanFreq (ms); a type past its limits, or every type of a
 * config past its total size, is cleaned by its strategy.
 */
public class Cleaner implements Handler.Callback {

	private static final String TAG = "Cleaner";

	public static final int MSG_FOREGROUND = 1;
	public static final int MSG_BACKGROUND = 2;
	public static final int MSG_ENTER_UI = 4;
	public static final int MSG_EXIT_UI = 5;
	/**
	 * Queued only by handleMessage itself, and the hasMessages check there keeps at most one of
	 * these pending.
	 */
	private static final int MSG_PASS = 100;

	private final CleanupConfig[] mConfigs;
	/**
	 * Elapsed realtime of each config's last pass, keyed by the config object. A config with no
	 * entry is due at once.
	 */
	private final HashMap<CleanupConfig, Long> mLastPass = new HashMap<CleanupConfig, Long>();
	private final ICleanupReporter mReporter;
	private final IImageDiskCache mImageDiskCache;
	private final Handler mHandler;
	/**
	 * Volatile because stop and sendMessage may run on threads other than the handler thread that
	 * reads it.
	 */
	private volatile boolean mStopped;
	private boolean mInBackground;
	private boolean mInUi;

	private Cleaner(CleanupConfig[] configs, ICleanupReporter reporter, IImageDiskCache imageDiskCache,
			HandlerThread handlerThread) {
		mConfigs = configs;
		mReporter = reporter;
		mImageDiskCache = imageDiskCache;
		mHandler = new Handler(handlerThread.getLooper(), this);
	}

	public static Cleaner makeCleaner(CleanupConfig dataCleanupConfig, CleanupConfig interceptCleanupConfig,
			CleanupConfig cacheCleanupConfig, ICleanupReporter cleanupReporter, Context context,
			IImageDiskCache imageDiskCache, HandlerThread handlerThread) {
		// This array order (data, intercept, cache) is the order of measuring and cleaning in a
		// pass. Null configs are accepted and skipped in runPass.
		return new Cleaner(new CleanupConfig[] { dataCleanupConfig, interceptCleanupConfig, cacheCleanupConfig },
				cleanupReporter, imageDiskCache, handlerThread);
	}

	/**
	 * Ignored once stopped.
	 */
	public void sendMessage(int what) {
		if (!mStopped) {
			mHandler.sendEmptyMessage(what);
		}
	}

	/**
	 * Drops pending work; later messages are ignored.
	 */
	public void stop() {
		mStopped = true;
		// Passing null removes every pending message, including a queued MSG_PASS.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (mStopped) {
			return true;
		}
		switch (msg.what) {
			case MSG_FOREGROUND:
				mInBackground = false;
				// Returning to the foreground cancels a queued pass. A pass already running
				// finishes first, since this message is handled on the same thread after it.
				mHandler.removeMessages(MSG_PASS);
				break;
			case MSG_BACKGROUND:
				mInBackground = true;
				break;
			case MSG_ENTER_UI:
				mInUi = true;
				mHandler.removeMessages(MSG_PASS);
				break;
			case MSG_EXIT_UI:
				mInUi = false;
				break;
			case MSG_PASS:
				runPass();
				// Returns before the scheduling check below, so a pass never queues another. The
				// next pass needs a new lifecycle message.
				return true;
			default:
				return false;
		}
		// Any handled lifecycle message can queue a pass once both conditions hold. For example,
		// MSG_BACKGROUND followed by MSG_EXIT_UI queues one on the second message.
		if (mInBackground && !mInUi && !mHandler.hasMessages(MSG_PASS)) {
			mHandler.sendEmptyMessage(MSG_PASS);
		}
		return true;
	}

	private void runPass() {
		long now = SystemClock.elapsedRealtime();
		Map<String, Long> sizes = new HashMap<String, Long>();
		List<FileType> toClean = new ArrayList<FileType>();
		for (CleanupConfig config : mConfigs) {
			if (config == null) {
				continue;
			}
			Long last = mLastPass.get(config);
			// Example: with cleanFreq 3600000 and the last pass at 1000 ms, the config is skipped
			// at now 2000000 and runs again at 3601000.
			if (last != null && now - last < config.getCleanFreq()) {
				continue;
			}
			// The stamp is set before measuring, so the config waits a full cleanFreq even when
			// some of its types are skipped or their cleanup fails.
			mLastPass.put(config, now);
			long total = 0;
			List<FileType> measured = new ArrayList<FileType>();
			for (FileType type : config.getFiles()) {
				// Unmounted external types are left out of the sizes, the total and cleaning.
				if (measure(type)) {
					sizes.put(type.getName(), type.getFileSize());
					total += type.getFileSize();
					measured.add(type);
				}
			}
			// The config total can force cleaning of types that are within their own limits. For
			// example, with a max of 100, types of 60 and 50 give a total of 110, so both are
			// cleaned.
			boolean overTotal = config.getFileSizeMax() > 0 && total > config.getFileSizeMax();
			for (FileType type : measured) {
				if (overTotal || isPastLimit(type)) {
					toClean.add(type);
				}
			}
		}
		Logger.i(TAG, "pass measured " + sizes);
		if (!sizes.isEmpty()) {
			// Sizes are reported before cleaning, so they are the pre-cleanup values. Types that
			// share a name overwrite each other in this map.
			mReporter.reportFileSize(sizes);
		}
		for (FileType type : toClean) {
			clean(type);
		}
		if (mImageDiskCache != null) {
			int reads = mImageDiskCache.getReadTimes();
			int misses = reads - mImageDiskCache.getReadHitTimes();
			// The read counters are reset only when the reporter returns true.
			if (mReporter.reportImageHit(reads, misses)) {
				mImageDiskCache.clearAllTimes();
			}
		}
	}

	/**
	 * A limit of 0 or less is not set.
	 */
	private static boolean isPastLimit(FileType type) {
		return (type.getFileSizeMax() > 0 && type.getFileSize() > type.getFileSizeMax())
				|| (type.getFileCountMax() > 0 && type.getFileCount() > type.getFileCountMax());
	}

	private void clean(FileType type) {
		// Captured before cleanup, because measure below overwrites the type's size and count, and
		// the report needs before, after and the number of files removed.
		long before = type.getFileSize();
		int countBefore = type.getFileCount();
		try {
			// A false result or a runtime exception skips the report, and the type keeps its
			// measured values.
			if (!type.cleanup()) {
				return;
			}
		} catch (RuntimeException e) {
			Logger.e(TAG, "cleanup failed: " + type, e);
			return;
		}
		// If external storage was unmounted in the meantime, measure returns false and the type
		// keeps its before values, so the report shows no change.
		measure(type);
		Logger.i(TAG, "cleaned " + type);
		mReporter.reportCleanup(type.getName(), before, type.getFileSize(), countBefore - type.getFileCount());
	}

	/**
	 * Sets the type's size and count from its folder; false when it is on external storage that is
	 * not mounted.
	 */
	private static boolean measure(FileType type) {
		if (type.isExternal() && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Logger.w(TAG, "external storage not mounted, skipped " + type.getName());
			return false;
		}
		long[] sizeAndCount = new long[2];
		measure(new File(type.getDir()), type.getSuffix(), sizeAndCount);
		type.setFileSize(sizeAndCount[0]);
		// The count is narrowed to int, while the size stays long.
		type.setFileCount((int) sizeAndCount[1]);
		return true;
	}

	private static void measure(File dir, String suffix, long[] sizeAndCount) {
		File[] files = dir.listFiles();
		// listFiles returns null for a missing folder, a plain file or an unreadable folder, and
		// that adds nothing to the totals.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				measure(file, suffix, sizeAndCount);
			} else if (suffix == null || suffix.length() == 0 || file.getName().endsWith(suffix)) {
				sizeAndCount[0] += file.length();
				sizeAndCount[1]++;
			}
		}
	}
}
