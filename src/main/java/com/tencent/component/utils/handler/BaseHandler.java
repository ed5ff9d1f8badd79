package com.tencent.component.utils.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler bound to the given looper.
 */
public class BaseHandler extends Handler {

	/**
	 * Messages are handled on the thread that runs the given looper.
	 */
	public BaseHandler(Looper looper) {
		super(looper);
	}
}
