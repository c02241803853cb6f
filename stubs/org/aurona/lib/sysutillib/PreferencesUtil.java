package org.aurona.lib.sysutillib;

import android.content.Context;

/** Stand-in for the utility library's preferences: strings in the SharedPreferences of that name. */
public class PreferencesUtil {
	public static String get(Context context, String name, String key) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void save(Context context, String name, String key, String value) {
		context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}
}
