package net.ot24.n2d.lib.ui.found;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;
import net.ot24.et.logic.db.LogicSetting;
import net.ot24.n2d.lib.AppTest;
import net.ot24.n2d.lib.R;
import org.junit.Test;

public class ZiXunActivityTest extends AppTest {
	private static final String URL = "http://app.newsportal.example/?m=App&a=zixun";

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
}
