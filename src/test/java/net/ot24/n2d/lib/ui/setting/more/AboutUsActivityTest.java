/*
 * Tests the about screen: its texts, the back button, and the service, qq and weixin rows. Those
 * rows place a call, copy text to the clipboard, toast, or launch an installed app found through
 * the package manager.
 */
package net.ot24.n2d.lib.ui.setting.more;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;
import net.ot24.n2d.lib.AppTest;
import net.ot24.n2d.lib.R;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

public class AboutUsActivityTest extends AppTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private AboutUsActivity about;

	/**
	 * Runs before each test, so every test starts with a fresh screen.
	 */
	@Before
	public void open() {
		about = start(AboutUsActivity.class, null);
	}

	private void click(int id) {
		about.findViewById(id).performClick();
		// Idles so the click's posted work has run before asserting.
		idle();
	}

	private String text(int id) {
		return ((TextView) about.findViewById(id)).getText().toString();
	}

	/**
	 * Registers a launcher activity named pkg.Main, so the package manager can give a launch
	 * intent for pkg.
	 */
	private void install(String pkg) {
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, f);
	}

	/**
	 * Checks that the clipboard holds the copied string and that the toast was shown at any point,
	 * not only last.
	 */
	private void assertCopiedAndToasted(int copied, String toast) {
		ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(app.getString(copied), cm.getText().toString());
		assertTrue(ShadowToast.showedToast(toast));
	}

	@Test
	public void showsNameVersionAndTitleAndBackFinishes() {
		assertEquals(app.getString(R.string.app_name) + "Android版本", text(R.id.about_us_logo_text1));
		assertEquals("v" + net.ot24.et.EtBuildConfig.VER, text(R.id.about_us_logo_text2));
		assertEquals(app.getString(R.string.setting_about_us_title), text(R.id.view_title));
		click(R.id.view_title_back);
		assertTrue(about.isFinishing());
	}

	@Test
	public void serviceRowCallsTheServicePhone() {
		click(R.id.about_us_service_layout);
		Intent call = nextStarted(about);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + app.getString(R.string.common_service_phone), call.getDataString());
	}

	@Test
	public void qqRowCopiesTheQqAndOpensMobileQq() {
		// With the first qq package installed, the row copies the number, toasts and launches that
		// package.
		install("com.tencent.mobileqq");
		click(R.id.about_us_qq_layout);
		assertCopiedAndToasted(R.string.common_service_qq, app.getString(R.string.about_qq));
		assertEquals("com.tencent.mobileqq", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void qqRowFallsBackToQqThenToasts() {
		// With only the other package installed, the row falls back to it; once that package is
		// removed, nothing starts and the no-qq toast shows.
		install("com.tencent.qq");
		click(R.id.about_us_qq_layout);
		assertEquals("com.tencent.qq", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
		shadowOf(app.getPackageManager()).removePackage("com.tencent.qq");
		click(R.id.about_us_qq_layout);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(app.getString(R.string.about_no_qq), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weixinRowCopiesTheIdAndOpensWeChatOrToasts() {
		// With no weixin package, the row still copies the id and toasts that none was found;
		// after one is installed, the row launches it.
		click(R.id.about_us_weixin_layout);
		assertCopiedAndToasted(R.string.common_service_weixin, "亲，很遗憾未能找到您的手机微信应用");
		assertNull(shadowOf(app).getNextStartedActivity());
		install("com.tencent.mm");
		click(R.id.about_us_weixin_layout);
		assertEquals("com.tencent.mm", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
	}
}
