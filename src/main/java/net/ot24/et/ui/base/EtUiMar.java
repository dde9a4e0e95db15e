package net.ot24.et.ui.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The live activities of the app, and which of them are showing. */
public class EtUiMar {
	private static final EtUiMar sInstance = new EtUiMar();
	private final List<Activity> mActivities = new ArrayList<Activity>();
	private final Set<Activity> mShowing = new HashSet<Activity>();

	public static EtUiMar getInstance() {
		return sInstance;
	}

	public void add(Activity activity) {
		mActivities.add(activity);
	}

	public void remove(Activity activity) {
		mActivities.remove(activity);
		mShowing.remove(activity);
	}

	/** Marks activity as showing, between its resume and its pause. */
	public void setShowing(Activity activity, boolean showing) {
		if (showing) {
			mShowing.add(activity);
		} else {
			mShowing.remove(activity);
		}
	}

	/** The newest live activity of class c, or null. */
	public <T extends Activity> T get(Class<T> c) {
		for (int i = mActivities.size() - 1; i >= 0; i--) {
			if (c.isInstance(mActivities.get(i))) {
				return c.cast(mActivities.get(i));
			}
		}
		return null;
	}

	public boolean isShowing(Activity activity) {
		return mShowing.contains(activity);
	}
}
