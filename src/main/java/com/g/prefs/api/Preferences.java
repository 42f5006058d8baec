/*
 * Defines a key-value settings store: typed getters with defaults, an Editor that chains puts,
 * removes and clear before being finished with apply or commit, and a listener that is told which
 * key changed.
 */
package com.g.prefs.api;

import java.util.Map;

import sdk.SdkMark;

@SdkMark(code = 54)
public interface Preferences {

	String getString(String key, String defaultValue);

	long getLong(String key, long defaultValue);

	boolean getBoolean(String key, boolean defaultValue);

	Map<String, ?> getAll();

	Editor edit();

	boolean isSynced();

	@SdkMark(code = 54)
	interface Editor {

		Editor putString(String key, String value);

		Editor putInt(String key, int value);

		Editor putFloat(String key, float value);

		Editor putBoolean(String key, boolean value);

		Editor putLong(String key, long value);

		Editor remove(String key);

		Editor clear();

		Editor apply();

		/**
		 * Unlike apply, which returns the Editor for chaining, commit ends the chain and reports
		 * success as a boolean.
		 */
		boolean commit();
	}

	@SdkMark(code = 54)
	interface OnChangeListener {
		void onChanged(Preferences preferences, String key);
	}
}
