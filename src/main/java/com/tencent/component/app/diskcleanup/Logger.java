/*
 * Static logging facade: each call goes through the replaceable logger field, which defaults to
 * android.util.Log.
 */
package com.tencent.component.app.diskcleanup;

import android.util.Log;

import com.tencent.component.annotation.Public;

@Public
public class Logger {

	/**
	 * Public and non-final, so code can also assign it directly and skip the null check in
	 * setLogger.
	 */
	public static ILogger logger = new ILogger() {
		@Override
		@Public
		public void d(String tag, String msg) {
			Log.d(tag, msg);
		}

		@Override
		@Public
		public void i(String tag, String msg) {
			Log.i(tag, msg);
		}

		@Override
		@Public
		public void w(String tag, String msg) {
			Log.w(tag, msg);
		}

		@Override
		@Public
		public void e(String tag, String msg, Throwable tr) {
			Log.e(tag, msg, tr);
		}
	};

	@Public
	public static void d(String tag, String msg) {
		logger.d(tag, msg);
	}

	@Public
	public static void i(String tag, String msg) {
		logger.i(tag, msg);
	}

	@Public
	public static void w(String tag, String msg) {
		logger.w(tag, msg);
	}

	@Public
	public static void e(String tag, String msg, Throwable tr) {
		logger.e(tag, msg, tr);
	}

	@Public
	public static void setLogger(ILogger logger) {
		// A null argument is ignored, so the current logger stays in place and the static methods
		// are never left calling through null by this method.
		if (logger != null) {
			Logger.logger = logger;
		}
	}
}
