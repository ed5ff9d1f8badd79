/*
 * Opens the app-wide SharedPreferences file "global_preference" in private mode. Callers passing
 * any context of the app share one store.
 */
package com.tencent.component.utils.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app-wide preferences, kept in one fixed file.
 */
public class PreferenceManager {

	private static final String GLOBAL_PREFERENCE_NAME = "global_preference";

	public static SharedPreferences getDefaultGlobalPreference(Context context) {
		return context.getSharedPreferences(GLOBAL_PREFERENCE_NAME, Context.MODE_PRIVATE);
	}
}
