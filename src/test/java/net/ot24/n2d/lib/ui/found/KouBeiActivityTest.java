/*
 * Exercises KouBeiActivity, the web screen that loads its page with the user's identity appended,
 * routes page links by scheme, and exposes JavaScript bridges for WeChat pay and sharing. No page
 * runs, so the tests call the WebView client and the bridge objects directly through Robolectric's
 * shadow. click() calls shouldOverrideUrlLoading and then idles the main looper, so started
 * intents and toasts are recorded. Pay results arrive through the static getMissCallIntent, which
 * acts on the started screen's web view. The back key has to be pressed within the tip window
 * before the app exits.
 */
package net.ot24.n2d.lib.ui.found;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;
import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.zip.InflaterInputStream;
import net.ot24.et.Et;
import net.ot24.et.logic.db.LogicSetting;
import net.ot24.et.logic.entity.N2D_User;
import net.ot24.n2d.lib.AppTest;
import net.ot24.n2d.lib.R;
import net.ot24.n2d.lib.ui.found.score.WebShowActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class KouBeiActivityTest extends AppTest {
	private KouBeiActivity kb;

	/**
	 * kb holds the most recently started screen, and web() and click() act on it, so each test
	 * calls start() first.
	 */
	private KouBeiActivity start() {
		return kb = start(KouBeiActivity.class, null);
	}

	private WebView web() {
		return kb.findViewById(R.id.web_base_webview);
	}

	private void click(String url) {
		// Every link tested here must be taken over by the screen rather than loaded in the web
		// view.
		assertTrue(shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), url));
		idle();
	}

	/** A page reaches only the bridge methods that carry the annotation. */
	private static void assertBridge(Class<?> bridge, String method) throws Exception {
		// getMethod looks for a public method with one String argument and throws
		// NoSuchMethodException if none exists, which fails the test.
		assertTrue(bridge.getMethod(method, String.class).isAnnotationPresent(JavascriptInterface.class));
	}

	@Test
	public void loadsItsUrlWithTheUserEncodedUnderItsTitle() throws Exception {
		// This uid and the saved user's phone are what UrlParameter.base64Encode packs. The test
		// reverses the steps: URL-decode, base64-decode, inflate the zlib data, parse the JSON.
		LogicSetting.setUid("1001");
		Et.DB.save(new N2D_User("13800000000", "5"));
		start();
		assertEquals("口碑", ((TextView) kb.findViewById(R.id.view_title)).getText().toString());
		String url = shadowOf(web()).getLastLoadedUrl();
		// The page URL already has a query, so the parameter is joined with "&param=".
		String prefix = "http://app.example/?m=App&a=koubei&param=";
		assertTrue(url, url.startsWith(prefix));
		byte[] zipped = Base64.getDecoder().decode(Uri.decode(url.substring(prefix.length())));
		JSONObject json = new JSONObject(new String(
				new InflaterInputStream(new ByteArrayInputStream(zipped)).readAllBytes(), "UTF-8"));
		assertEquals("1001", json.getString("uid"));
		assertEquals("13800000000", json.getString("phone"));
	}

	@Test
	public void linksOpenIntentsWebPagesAndOtherSchemes() {
		start();
		click("intent://x#Intent;action=android.intent.action.VIEW;scheme=http;end");
		Intent i = nextStarted(kb);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://x", i.getDataString());
		assertTrue(i.hasCategory(Intent.CATEGORY_BROWSABLE));
		click("http://a.example/p");
		i = nextStarted(kb);
		assertEquals(WebShowActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("http://a.example/p", i.getStringExtra("WEB_URL"));
		click("tel:123");
		i = nextStarted(kb);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("tel:123", i.getDataString());
	}

	@Test
	public void linksThatCannotBeOpenedToast() {
		start();
		// An intent URI that cannot be opened shows the first message and starts nothing.
		click("intent:#Intent;S.x;end");
		assertEquals("您的手机不支持此应用", ShadowToast.getTextOfLatestToast());
		// With checkActivities(true), startActivity throws when no activity resolves, so each
		// remaining link reaches its own no-handler toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click("tel:123");
		assertEquals("您的手机不支持此类型应用", ShadowToast.getTextOfLatestToast());
		click("mailto:a@b.c");
		assertEquals("您的手机无法发送邮件", ShadowToast.getTextOfLatestToast());
		click("intent://x#Intent;scheme=notinstalled;end");
		assertEquals("您的手机不支持此应用", ShadowToast.getTextOfLatestToast());
		// None of the four links started an activity.
		assertNull(nextStarted(kb));
	}

	@Test
	public void chargeLinkFinishesAndOpensRecharge() {
		start();
		// The charge link both finishes the screen and opens SecondMainActivity with "what" set to
		// "recharge".
		click("http://app.example/?m=App&a=charge");
		assertTrue(kb.isFinishing());
		Intent i = nextStarted(kb);
		assertEquals(SecondMainActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("recharge", i.getStringExtra("what"));
	}

	@Test
	public void payBridgeSendsTheWeChatPayRequest() throws Exception {
		// The six query parameters fill mAppid, mPartnerid, mPrepayid, mNoncestr, mtimestamp and
		// mSign in that order. The WeChat SDK's "sendReq failed" log shows that the request was
		// sent.
		assertBridge(KouBeiActivity.JsInterface.class, "pay");
		start();
		((KouBeiActivity.JsInterface) shadowOf(web()).getJavascriptInterface("weipayapp"))
				.pay("http://p/?appid=wxa&partnerid=pa&prepayid=pr&noncestr=no&timestamp=12&sign=si");
		idle();
		assertEquals("wxa pa pr no 12 si", String.join(" ", kb.mAppid, kb.mPartnerid,
				kb.mPrepayid, kb.mNoncestr, kb.mtimestamp, kb.mSign));
		assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
				.anyMatch(l -> l.msg.startsWith("sendReq failed")));
	}

	@Test
	public void shareBridgeOpensTheChooserWithDefaults() throws Exception {
		// Empty title, content, img and url parameters fall back to a default subject, text, link
		// and image, which reach a chooser wrapped around ACTION_SEND.
		assertBridge(KouBeiActivity.JsCallback.class, "sharePopup");
		start();
		((KouBeiActivity.JsCallback) shadowOf(web()).getJavascriptInterface("app_call"))
				.sharePopup("http://x/?title=&content=&img=&url=");
		idle();
		Intent chooser = nextStarted(kb);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("特价商品", send.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		for (String s : new String[] {"商品详情", "http://shop.example/", "http://shop.example/img/logo.png"}) {
			assertTrue(text, text.contains(s));
		}
	}

	@Test
	public void payResultCallsThePageOrToastsCancel() {
		start();
		// "0" loads weipayapp_success(), "1" shows the cancel toast, and "-1" and "-2" each load
		// weipayapp_fail().
		KouBeiActivity.getMissCallIntent("0");
		assertEquals("javascript:weipayapp_success()", shadowOf(web()).getLastLoadedUrl());
		KouBeiActivity.getMissCallIntent("1");
		assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
		for (String code : new String[] {"-1", "-2"}) {
			// The page is reset before each code, so the assertion shows that this code, and not
			// the previous one, loaded the fail call.
			web().loadUrl("about:blank");
			KouBeiActivity.getMissCallIntent(code);
			assertEquals("javascript:weipayapp_fail()", shadowOf(web()).getLastLoadedUrl());
		}
	}

	@Test
	public void backTwiceWithinTheTipExits() {
		start();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(kb.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(kb.getString(R.string.common_exit_tip), ShadowToast.getTextOfLatestToast());
		// The first press shows the exit tip. Moving backKeytime 2600 ms earlier puts the second
		// press outside the window, so it shows the tip again as a second toast, and a third press
		// right after it calls System.exit.
		kb.backKeytime -= 2600;
		kb.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(2, ShadowToast.shownToastCount());
		assertExits(() -> kb.onKeyDown(KeyEvent.KEYCODE_BACK, back));
	}
}
