/*
 * Unchecked exception built from a total count and a position, which are formatted into its
 * message.
 */
package com.tencent.component.cache.smartdb.throwable;

public class PendingPositionOutOfBoundsException extends RuntimeException {

	public PendingPositionOutOfBoundsException(int totalCount, int position) {
		super("Pending Position " + position + " is out of total count " + totalCount);
	}
}
