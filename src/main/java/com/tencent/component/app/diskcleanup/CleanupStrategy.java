/*
 * Pluggable, serializable cleanup routine run against one FileType.
 */
package com.tencent.component.app.diskcleanup;

import java.io.Serializable;

public interface CleanupStrategy extends Serializable {
	/**
	 * 在传入的事物上执行清理，返回是否执行了清理
	 */
	boolean cleanup(FileType item);
}
