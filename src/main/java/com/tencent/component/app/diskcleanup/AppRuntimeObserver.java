/*
 * Turns the value sent by AppRuntimeObservable into a foreground or background callback for
 * subclasses.
 */
package com.tencent.component.app.diskcleanup;

import java.util.Observable;
import java.util.Observer;

public abstract class AppRuntimeObserver implements Observer {

	@Override
	public void update(Observable observable, Object data) {
		if (data != null) {
			// Parses data.toString() case-insensitively: TRUE or "True" means foreground, any
			// other non-null value means background, and null is ignored.
			if (Boolean.parseBoolean(data.toString())) {
				this.onEnterForeground();
			} else {
				this.onEnterBackground();
			}
		}
	}

	public abstract void onEnterForeground();
	public abstract void onEnterBackground();

}
