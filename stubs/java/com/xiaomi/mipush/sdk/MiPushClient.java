/*
 * Stand-in for the Xiaomi push service client, which is not served here: it logs what it is asked
 * (tag "MiPushClient") and pushes nothing.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

public class MiPushClient {
	private static final String TAG = "MiPushClient";

	public static void registerPush(Context context, String appId, String appKey) {
		Log.i(TAG, "registerPush " + appId);
	}

	public static void setAlias(Context context, String alias, String category) {
		Log.i(TAG, "setAlias " + alias);
	}

	public static void subscribe(Context context, String topic, String category) {
		Log.i(TAG, "subscribe " + topic);
	}
}
