package com.tencent.component.app.diskcleanup;

/**
 * Log sink used by the cleanup classes through Logger.
 */
public interface ILogger {

	void d(String tag, String msg);

	void i(String tag, String msg);

	void w(String tag, String msg);

	/**
	 * The only method taking a throwable, for errors.
	 */
	void e(String tag, String msg, Throwable tr);
}
