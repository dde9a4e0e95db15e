/*
 * Registers each screen with the shared EtUiMar from onCreate to onDestroy and marks it as showing
 * from onResume to onPause, the same as BaseActivity, for screens that host child activities.
 */
package net.ot24.et.ui.base;

import android.app.ActivityGroup;
import android.content.Context;
import android.os.Bundle;

/** Base of the app's screens: registers itself with EtUiMar while it lives. */
public class BaseActivityGroup extends ActivityGroup {
	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		EtUiMar.getInstance().add(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		EtUiMar.getInstance().setShowing(this, true);
	}

	@Override
	protected void onPause() {
		EtUiMar.getInstance().setShowing(this, false);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		EtUiMar.getInstance().remove(this);
		super.onDestroy();
	}
}
