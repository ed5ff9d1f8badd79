/*
 * Reads and writes the CursorWindow class's private static size field through reflection.
 * resizeCursorWindow builds a throwaway window only to reach that field, changes it, logs old and
 * new sizes, then clears and closes the window.
 */
package com.tencent.component.cache.smartdb.base;

import android.database.CursorWindow;

import com.qzone.util.Envi;

import java.lang.reflect.Field;

public class NewCursorWindow extends CursorWindow {

	public NewCursorWindow(boolean localWindow) {
		super(localWindow);
	}
	
	public static void resizeCursorWindow(int size) {
		NewCursorWindow window = new NewCursorWindow(true);
		int oldSize = getSize(window);
		// A size of 0 or less keeps the current value.
		int targetSize = size <= 0 ? oldSize : size;
		// The field is static, so this changes the size used by windows created afterwards, not
		// only this throwaway one.
		window.reSize(targetSize);
		int newSize = getSize(window);
		window.clear();
		window.close();
		Envi.log().i("CursorWindow", "resize db cursor window size from " + oldSize + " to " + newSize);
	}

	public static int getSize(CursorWindow window) {
		// Stays 0 when the field cannot be found or read, since all reflection errors are
		// swallowed.
		int size = 0;
		try {
			Field sizeField = CursorWindow.class.getDeclaredField("sCursorWindowSize");
			sizeField.setAccessible(true);
			size = sizeField.getInt(window);
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
		return size;
	}

	public void reSize(int size) {
		try {
			Field sizeField = CursorWindow.class.getDeclaredField("sCursorWindowSize");
			sizeField.setAccessible(true);
			sizeField.setInt(this, size);
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
	}

}
