/*
 * Wraps org.json getters so that a missing key, a wrong value type or a null object gives a
 * default instead of throwing. The defaults are null for objects and strings, 0 for ints and
 * doubles, and -1 for longs.
 */
package com.syratec.adminconsole.email;

import org.json.JSONObject;

/**
 * Utility class for parsing JSONObjects
 */
public final class JSONUtil {

	public static JSONObject getJSONObject(final JSONObject json, final String key) {
		try {
			// Checking has() first returns the default for absent keys without an exception. A
			// present value that cannot convert, such as a string "abc" read with getInt, is
			// caught below.
			if (!json.has(key)) return null;
			return json.getJSONObject(key);
		} catch (Exception e) {
			return null;
		}
	}

	public static double getDouble(final JSONObject json, final String key) {
		try {
			if (!json.has(key)) return 0.0;
			return json.getDouble(key);
		} catch (Exception e) {
			return 0.0;
		}
	}

	public static String getString(final JSONObject json, final String key) {
		try {
			if (!json.has(key)) return null;
			return json.getString(key);
		} catch(Exception e) {
			return null;
		}
	}

	public static int getInt(final JSONObject json, final String key) {
		try {
			if (!json.has(key)) return 0;
			return json.getInt(key);
		} catch(Exception e) {
			return 0;
		}
	}

	/**
	 * Unlike getInt, a missing or unreadable long gives -1, so a stored 0 can be told apart from
	 * an absent one.
	 */
	public static long getLong(final JSONObject json, final String key) {
		try {
			if (!json.has(key)) return -1L;
			return json.getLong(key);
		} catch (Exception e) {
			return -1L;
		}
	}

}
