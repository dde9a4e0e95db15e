/*
 * Finds the app's launcher activity through the package manager and runs it through create, start,
 * resume and visible under Robolectric. It then prints the activity's class name and an indented
 * tree of the text of each visible TextView.
 */
package net.ot24.n2d.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The README's start command: runs the manifest's launcher activity and prints what it shows. */
public class StartApp extends AppTest {
	@Test
	public void run() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes the first match; if the manifest declares no launcher activity, get(0) throws
		// IndexOutOfBoundsException.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0).get(0);
		Class<? extends Activity> c = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Activity main = Robolectric.buildActivity(c, launcher).create().start().resume().visible().get();
		idle();
		System.out.println("== " + c.getName());
		print(main.getWindow().getDecorView(), "");
	}

	private static void print(View v, String indent) {
		// An invisible or gone view hides its whole subtree, because the method returns before it
		// visits any children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			// Each level adds two spaces, so a TextView three levels below the decor view prints
			// with six.
			System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
