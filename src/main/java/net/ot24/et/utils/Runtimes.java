package net.ot24.et.utils;

import android.content.Context;

/** Holds the application context, handed in by the application at start. */
public class Runtimes {
	private static Context sContext;

	public static void setContext(Context context) {
		sContext = context;
	}

	public static Context getContext() {
		return sContext;
	}
}
