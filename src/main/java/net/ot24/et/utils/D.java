/*
 * Sends debug text to Et.Log and shows toasts; t and tl differ only in the toast's length, short
 * or long.
 */
package net.ot24.et.utils;

import android.content.Context;
import android.widget.Toast;

import net.ot24.et.Et;

/** Debug log and toasts. */
public class D {
	public static void i(Object o) {
		Et.Log.i(o);
	}

	/** Short toast. */
	public static void t(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** Long toast. */
	public static void tl(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
