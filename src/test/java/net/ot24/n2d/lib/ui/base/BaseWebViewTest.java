/*
 * Checks behaviour shared by BaseWebView subclasses. Each screen reads its URL and title from its
 * own extra names. KouBeiActivity's back button steps back through web history while history
 * exists, whereas WebShowActivity finishes at once. onPageFinished stores the finished page's URL
 * and title in webUrl and webTitle. No page is ever fetched: the shadow WebView only records the
 * URLs passed to loadUrl.
 */
package net.ot24.n2d.lib.ui.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;
import net.ot24.n2d.lib.AppTest;
import net.ot24.n2d.lib.R;
import net.ot24.n2d.lib.ui.found.KouBeiActivity;
import net.ot24.n2d.lib.ui.found.score.WebShowActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BaseWebViewTest extends AppTest {
	private static WebView web(BaseWebView a) {
		return a.findViewById(R.id.web_base_webview);
	}

	private static void assertShows(BaseWebView a, String title, String url) {
		assertEquals(title, ((TextView) a.findViewById(R.id.view_title)).getText().toString());
		// Shows which URL the screen asked to load, not a page that was fetched.
		assertEquals(url, shadowOf(web(a)).getLastLoadedUrl());
	}

	@Test
	public void webScreensLoadTheirUrlUnderTheirTitle() {
		Intent show = new Intent(RuntimeEnvironment.getApplication(), WebShowActivity.class);
		show.putExtra("WEB_URL", "http://a.example/").putExtra("WEB_TITLE", "A");
		// The two screens use different extra keys, "WEB_URL"/"WEB_TITLE" and "url"/"title", so
		// each gets its own intent.
		assertShows(start(WebShowActivity.class, show), "A", "http://a.example/");
		Intent msg = new Intent(RuntimeEnvironment.getApplication(), WebMessage.class);
		msg.putExtra("url", "http://m.example/").putExtra("title", "M");
		assertShows(start(WebMessage.class, msg), "M", "http://m.example/");
	}

	@Test
	public void backButtonGoesBackInHistoryOnlyWhenAsked() {
		BaseWebView kb = start(KouBeiActivity.class, null);
		// History is faked because nothing is loaded. The first click must call goBack once and
		// keep the screen open; once history is cleared, the same click finishes it.
		shadowOf(web(kb)).setCanGoBack(true);
		kb.findViewById(R.id.view_title_back).performClick();
		assertEquals(1, shadowOf(web(kb)).getGoBackInvocations());
		assertFalse(kb.isFinishing());
		shadowOf(web(kb)).setCanGoBack(false);
		kb.findViewById(R.id.view_title_back).performClick();
		assertTrue(kb.isFinishing());
		// WebShowActivity finishes on back even when history exists, with zero goBack calls.
		BaseWebView show = start(WebShowActivity.class, null);
		shadowOf(web(show)).setCanGoBack(true);
		show.findViewById(R.id.view_title_back).performClick();
		assertTrue(show.isFinishing());
		assertEquals(0, shadowOf(web(show)).getGoBackInvocations());
	}

	@Test
	public void finishedPageSetsUrlAndTitle() {
		BaseWebView a = start(WebMessage.class, new Intent().putExtra("url", "http://m.example/"));
		// The callback is given a URL that differs from the loaded one, which shows that webUrl
		// takes the callback's URL and not the extra.
		shadowOf(web(a)).getWebViewClient().onPageFinished(web(a), "http://p.example/");
		assertEquals("http://p.example/", a.webUrl);
		assertEquals(web(a).getTitle(), a.webTitle);
	}
}
