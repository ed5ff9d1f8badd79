/*
 * HandlerThread subclass that passes the name and thread priority straight to HandlerThread.
 */
package com.tencent.component.utils.handler;

import android.os.HandlerThread;

public class BaseHandlerThread extends HandlerThread {

	public BaseHandlerThread(String name, int priority) {
		super(name, priority);
	}
}
