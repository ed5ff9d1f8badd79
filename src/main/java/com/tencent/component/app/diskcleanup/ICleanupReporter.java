package com.tencent.component.app.diskcleanup;

import java.util.Map;

/**
 * Receives statistics produced by the cleanup process.
 */
public interface ICleanupReporter {

	boolean reportImageHit(int total, int miss);

	void reportFileSize(Map<String, Long> sizes);

	/**
	 * 一次清理结束后上报
	 * 
	 * @param type
	 *            清理的文件的类型
	 * @param before
	 *            清理之前的文件大小
	 * @param after
	 *            清理后的文件大小
	 * @param count
	 *            清理的文件个数
	 */
	void reportCleanup(String type, double before, double after, int count);
}
