package com.tencent.component.utils;

/**
 * Lazily creates one instance on the first get, then returns that same instance.
 */
public abstract class Singleton<T, P> {

	private volatile T mInstance;

	protected abstract T create(P p);

	/**
	 * Only the argument of the creating call is used; later arguments are ignored, and a null
	 * result is created again on the next call.
	 */
	public final T get(P p) {
		if (mInstance == null) {
			synchronized (this) {
				if (mInstance == null) {
					mInstance = create(p);
				}
			}
		}
		return mInstance;
	}
}
