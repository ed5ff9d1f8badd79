/*
 * Static helpers for locating the row id column and choosing where a refilled cursor window
 * starts.
 */
package com.tencent.component.cache.smartdb.base;

public class DatabaseUtils {

	/**
	 * 找到_id这个column在columns中的index，找不到时返回-1
	 */
	public static int findRowIdColumnIndex(String[] columns) {
		int length = columns.length;
		for (int i = 0; i < length; i++) {
			if (columns[i].equals("_id")) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 找到填充后的CursorWindow应该开始的位置：使当前位置处于窗口容量的1/3处，
	 * 这样CursorWindow可以一定程度上缓存当前位置前后的数据。
	 */
	public static int cursorPickFillWindowStartPosition(int position, int cursorWindowCapacity) {
		// Position 100 with capacity 90 gives 70, leaving 30 rows before the position; position 10
		// gives 0 because the result is clamped at the start.
		return Math.max(position - cursorWindowCapacity / 3, 0);
	}

}
