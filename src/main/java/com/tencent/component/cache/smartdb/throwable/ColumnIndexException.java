/*
 * Unchecked exception carrying a caller-supplied message about a column index.
 */
package com.tencent.component.cache.smartdb.throwable;

public class ColumnIndexException extends RuntimeException {
	public ColumnIndexException(String msg) {
		super(msg);
	}
}
