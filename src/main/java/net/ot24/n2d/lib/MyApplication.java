package net.ot24.n2d.lib;

import android.app.Application;

import net.ot24.et.utils.Runtimes;

public class MyApplication extends Application {
	/** App id and key of the app at the push service. */
	public static final String APP_ID = "2882303761500000000";
	public static final String APP_KEY = "5000000000000";

	@Override
	public void onCreate() {
		super.onCreate();
		Runtimes.setContext(this);
	}
}
