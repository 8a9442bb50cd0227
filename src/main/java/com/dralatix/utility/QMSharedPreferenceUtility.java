/*
 * Wraps the default SharedPreferences in typed static getters and setters. Every call looks the
 * preferences up again from the context, so callers hold no handle. Each setter opens its own
 * editor and commits one key, so two puts are two separate disk writes.
 */
package com.dralatix.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's settings, all in the one default preferences file. Writes are
 * committed at once, so a value is on disk before the call returns.
 */
public class QMSharedPreferenceUtility {

	private static SharedPreferences getPreferences(Context context) {
		// The default preferences file is named after the package, so every context of the app
		// reaches the same store.
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean getBooleanSharedPreferences(Context context, String key) {
		// A missing key reads as false.
		return getBooleanSharedPreferences(context, key, false);
	}

	public static boolean getBooleanSharedPreferences(Context context, String key, boolean defaultValue) {
		// A key stored under another type makes the getter throw ClassCastException, so each key
		// must always be written with the same type.
		return getPreferences(context).getBoolean(key, defaultValue);
	}

	public static int getIntSharedPreferences(Context context, String key, int defaultValue) {
		return getPreferences(context).getInt(key, defaultValue);
	}

	public static long getLongSharedPreferences(Context context, String key, long defaultValue) {
		return getPreferences(context).getLong(key, defaultValue);
	}

	public static String getStringSharedPreferences(Context context, String key) {
		// A missing key reads as "" rather than null.
		return getStringSharedPreferences(context, key, "");
	}

	public static String getStringSharedPreferences(Context context, String key, String defaultValue) {
		return getPreferences(context).getString(key, defaultValue);
	}

	public static void putBooleanSharedPreferences(Context context, String key, boolean value) {
		// commit() writes synchronously on the calling thread.
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static void putIntSharedPreferences(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}

	public static void putLongSharedPreferences(Context context, String key, long value) {
		getPreferences(context).edit().putLong(key, value).commit();
	}

	public static void putStringSharedPreferences(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * Stores a secret such as the database key. It is stored as given (no encryption is applied),
	 * so getStringSharedPreferences reads it back unchanged.
	 */
	public static void putEncryptedStringSharedPreferences(Context context, String key, String value) {
		putStringSharedPreferences(context, key, value);
	}

	public static void removeKey(Context context, String key) {
		// After removal, reads of the key return the caller's default.
		getPreferences(context).edit().remove(key).commit();
	}
}
