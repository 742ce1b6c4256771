/*
 * All settings live in one private SharedPreferences file. The getters fall back to "", false or 0
 * for absent keys, and setPreference picks the typed putter from the value's runtime type.
 */
package com.belrazo.cloudgroupware.Util.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrazo.cloudgroupware.Util.DeviceInfo;

/**
 * Reads and writes the app's settings in the SharedPreferences named DeviceInfo.COMMON_PREFS.
 */
public class PrefUtil {

	private static SharedPreferences getPreferences(Context context) {
		// Looked up on every call, and MODE_PRIVATE keeps the file to this app.
		return context.getSharedPreferences(DeviceInfo.COMMON_PREFS, Context.MODE_PRIVATE);
	}

	public static String getPreferenceString(Context context, String key) {
		return getPreferenceString(context, key, "");
	}

	public static String getPreferenceString(Context context, String key, String defaultValue) {
		return getPreferences(context).getString(key, defaultValue);
	}

	public static boolean getPreferenceBoolean(Context context, String key) {
		return getPreferences(context).getBoolean(key, false);
	}

	public static int getPreferenceInteger(Context context, String key) {
		return getPreferences(context).getInt(key, 0);
	}

	/**
	 * Stores a String, Integer or Boolean under its own type.
	 */
	public static void setPreference(Context context, String key, Object value) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			// Anything that isn't an Integer or Boolean is cast to String, so a Long or other type
			// throws ClassCastException, and null also takes this branch.
			editor.putString(key, (String) value);
		}
		// apply() updates memory at once and writes to disk later, so a read straight after
		// already sees the value.
		editor.apply();
	}
}
