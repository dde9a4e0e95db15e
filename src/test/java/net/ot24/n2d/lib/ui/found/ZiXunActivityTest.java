/*
 * Tests the news screen: its title, the url its web view loads with and without a uid, and how its
 * web client handles an intent link that no installed app can open.
 */
package net.ot24.n2d.lib.ui.found;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;
import net.ot24.et.logic.db.LogicSetting;
import net.ot24.n2d.lib.AppTest;
import net.ot24.n2d.lib.R;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ZiXunActivityTest extends AppTest {
	private static final String URL = "http://app.newsportal.example/?m=App&a=zixun";

	/**
	 * Sets the uid before starting, since the screen builds its url from it, and returns the last
	 * url the web view was asked to load.
	 */
	private String loaded(String uid) {
		LogicSetting.setUid(uid);
		ZiXunActivity zx = start(ZiXunActivity.class, null);
		assertEquals("资讯", ((TextView) zx.findViewById(R.id.view_title)).getText().toString());
		return shadowOf(zx.<android.webkit.WebView>findViewById(R.id.web_base_webview)).getLastLoadedUrl();
	}

	@Test
	public void loggedInLoadsTheUrlWithTheParam() {
		assertTrue(loaded("1001").startsWith(URL + "&param="));
	}

	@Test
	public void loggedOutLoadsTheBareUrl() {
		assertEquals(URL, loaded(""));
	}

	@Test
	public void intentLinkToAnAppNotInstalledToasts() {
		ZiXunActivity zx = start(ZiXunActivity.class, null);
		// With activity checks on, starting an intent that nothing resolves fails, so the unknown
		// scheme leads to the toast; the client returns true, which keeps the link out of the web
		// view.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		WebView web = zx.findViewById(R.id.web_base_webview);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "intent://x#Intent;scheme=notinstalled;end"));
		assertEquals("您的手机不支持此应用", ShadowToast.getTextOfLatestToast());
	}
}
