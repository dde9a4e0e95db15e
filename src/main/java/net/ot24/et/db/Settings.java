/*
 * Reads and writes string settings in the private SharedPreferences file "et_settings" of the
 * Runtimes context, so that context must be set first; putString saves through apply, which writes
 * to disk asynchronously.
 */
package net.ot24.et.db;

import android.content.Context;
import android.content.SharedPreferences;

import net.ot24.et.utils.Runtimes;

/** Key-value settings of the app over SharedPreferences. */
public class Settings {
	private static SharedPreferences prefs() {
		return Runtimes.getContext().getSharedPreferences("et_settings", Context.MODE_PRIVATE);
	}

	public static String getString(String key, String def) {
		return prefs().getString(key, def);
	}

	public static void putString(String key, String value) {
		prefs().edit().putString(key, value).apply();
	}
}
