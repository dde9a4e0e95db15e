/*
 * Stand-in for the ShareSDK framework, which is not served here: the app shares through the
 * system chooser (OnekeyShare), so there is nothing to set up; it logs the call.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

public class ShareSDK {
	public static void initSDK(Context context) {
		Log.i("ShareSDK", "initSDK");
	}
}
