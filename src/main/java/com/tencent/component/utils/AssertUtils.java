/*
 * Throws a bare AssertionError when the given condition is false.
 */
package com.tencent.component.utils;

public class AssertUtils {

	public static void assertTrue(boolean condition) {
		if (!condition) {
			throw new AssertionError();
		}
	}
}
