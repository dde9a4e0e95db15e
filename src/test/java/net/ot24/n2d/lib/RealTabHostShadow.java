/*
 * Robolectric shadows that override little or nothing, so the real TabHost and TabSpec code runs
 * in tests. The activity shadow's single change is getParent, which returns the real parent field
 * so that embedded screens can reach their host.
 */
package net.ot24.n2d.lib;

import android.app.Activity;
import android.app.ActivityGroup;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/** Puts back the real TabHost, tab specs and activity parents, which Robolectric only records. */
public final class RealTabHostShadow {
	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(Activity.class)
	public static class Act extends ShadowActivity {
		@RealObject
		Activity self;

		/**
		 * Returns the real mParent field, which is set when an activity is embedded in a parent,
		 * so a child's cast of getParent() reaches its host screen.
		 */
		@Implementation
		protected Activity getParent() {
			return ReflectionHelpers.getField(self, "mParent");
		}
	}

	/**
	 * Gives ActivityGroup the same getParent behaviour as a plain activity.
	 */
	@Implements(ActivityGroup.class)
	public static class Group extends Act {
	}
}
