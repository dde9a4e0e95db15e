/*
 * Stand-in for the VoIP engine, which is not part of this code: it logs the main screen's
 * lifecycle calls (tag "EtVoip") and places no calls.
 */
package net.ot24.et.logic.call.voip;

import android.app.Activity;
import android.util.Log;

public class EtVoip {
	private static final String TAG = "EtVoip";

	public static void mainActivityOnCreate(Activity activity) {
		Log.i(TAG, "mainActivityOnCreate");
	}

	public static void mainActivityOnResume() {
		Log.i(TAG, "mainActivityOnResume");
	}

	public static void mainActivityOnDestory() {
		Log.i(TAG, "mainActivityOnDestory");
	}
}
