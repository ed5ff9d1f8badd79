/*
 * Sends foreground (TRUE) or background (FALSE) to observers; setChanged() must precede each
 * notify, or nothing is delivered.
 */
package com.tencent.component.app.diskcleanup;

import java.util.Observable;

public class AppRuntimeObservable extends Observable {

	public void onEnterForeground() {
		this.setChanged();
		this.notifyObservers(Boolean.TRUE);
	}

	public void onEnterBackground() {
		this.setChanged();
		this.notifyObservers(Boolean.FALSE);
	}

}
