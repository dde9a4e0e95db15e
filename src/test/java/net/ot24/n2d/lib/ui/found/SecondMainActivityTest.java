/*
 * Robolectric tests of the tabbed main screen. Each test starts it through startMain, with or
 * without an intent, then checks one behaviour: the dial pad toggle, the tips shown before a call,
 * missed-call notification cancelling, intent and deep-link routing, push subscriptions on resume,
 * the switch-to-setting broadcast or contact inserts. Every helper reads the activity kept in
 * main, so helpers may run only after startMain.
 */
package net.ot24.n2d.lib.ui.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.ot24.et.Et;
import net.ot24.et.db.Settings;
import net.ot24.et.logic.db.LogicSetting;
import net.ot24.et.logic.entity.BannerAd;
import net.ot24.et.logic.entity.PushItem;
import net.ot24.et.logic.entity.Tips;
import net.ot24.n2d.lib.AppTest;
import net.ot24.n2d.lib.R;
import net.ot24.n2d.lib.ui.base.WebMessage;
import net.ot24.n2d.lib.ui.call.DialActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class SecondMainActivityTest extends AppTest {
	private SecondMainActivity main;

	/**
	 * Keeps the started activity in main as well as returning it, so when a test starts twice, as
	 * the deep-link test does, later helpers act on the newest instance.
	 */
	private SecondMainActivity startMain(Intent intent) {
		return main = start(SecondMainActivity.class, intent);
	}

	/**
	 * Looks up the child activity running under the tab tag DIAL; the cast fails if that tab holds
	 * another type.
	 */
	private DialActivity dial() {
		return (DialActivity) main.getLocalActivityManager().getActivity("DIAL");
	}

	private String tabTitle() {
		return ((TextView) main.mTabHost.getTabWidget().getChildAt(0).findViewById(R.id.main_tab_title)).getText()
				.toString();
	}

	/**
	 * Sends only an ACTION_DOWN at 0,0 with no matching up event; the toggle test relies on each
	 * such touch flipping the pad once.
	 */
	private void touchDialTab() {
		main.mTabHost.getTabWidget().getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	private void type(String digits) {
		((TextView) dial().findViewById(R.id.dial_digits)).setText(digits);
	}

	private void click(int button) {
		((AlertDialog) latestDialog()).getButton(button).performClick();
		// Idles after the click so that what it triggers, the next tip dialog or the call intent,
		// has run before the test asserts.
		idle();
	}

	@Test
	public void startShowsDialAndSettingTabsAndWritesTheLogoOnANewVersion() {
		Et.DB.save(new BannerAd());
		startMain(null);
		assertEquals(2, main.mTabHost.getTabWidget().getTabCount());
		assertEquals("DIAL", main.mTabHost.getCurrentTabTag());
		assertTrue(main.getLocalActivityManager().getActivity("DIAL") instanceof DialActivity);
		assertTrue(Et.DB.findAllByWhere(BannerAd.class, null).isEmpty());
		assertTrue(new File(main.getFilesDir(), "app_logo.png").length() > 0);
		assertEquals("true", Settings.getString("callNoNetCalling", ""));
	}

	@Test
	public void dialTabTouchTogglesThePadAndDigitsShowTheBottomButtons() {
		startMain(null);
		// The first touch hides the pad and sets the show label; the second brings the pad back
		// with the hide label.
		touchDialTab();
		assertEquals(View.GONE, dial().findViewById(R.id.dial_pad).getVisibility());
		assertEquals(main.getString(R.string.main_tab_item_show), tabTitle());
		touchDialTab();
		assertEquals(View.VISIBLE, dial().findViewById(R.id.dial_pad).getVisibility());
		assertEquals(main.getString(R.string.main_tab_item_hide), tabTitle());
		type("10086");
		assertEquals(View.VISIBLE, main.mBottomLyt.getVisibility());
		// The contact button hides both the bottom row and the pad; clearing the digits afterwards
		// keeps the row invisible.
		main.findViewById(R.id.main_bottom_contact).performClick();
		assertEquals(View.INVISIBLE, main.mBottomLyt.getVisibility());
		assertEquals(View.GONE, dial().findViewById(R.id.dial_pad).getVisibility());
		type("");
		assertEquals(View.INVISIBLE, main.mBottomLyt.getVisibility());
	}

	@Test
	public void dialShowsTheTipsInTurnThenCalls() {
		// The two tips whose first field is 0 come up in saved order, one per positive click; the
		// tip with field 1 never appears, since the second click already places the call.
		Et.DB.save(new Tips("0", "tip1", "m1"));
		Et.DB.save(new Tips("0", "tip2", "m2"));
		Et.DB.save(new Tips("1", "other", "m3"));
		startMain(null);
		type("10086");
		main.mDial.performClick();
		assertEquals("tip1", shadowOf(latestDialog()).getTitle());
		click(Dialog.BUTTON_POSITIVE);
		assertEquals("tip2", shadowOf(latestDialog()).getTitle());
		assertEquals(null, nextStarted(main));
		click(Dialog.BUTTON_POSITIVE);
		Intent call = nextStarted(main);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10086", call.getDataString());
	}

	@Test
	public void notAgainSwitchesTheTipsOff() {
		Et.DB.save(new Tips("0", "tip1", "m1"));
		startMain(null);
		type("10010");
		main.mDial.performClick();
		// The negative button stores the tips-closed setting as true and still places the call;
		// the next dial then calls with no dialog showing.
		click(Dialog.BUTTON_NEGATIVE);
		assertEquals("true", LogicSetting.getTipsCallClose());
		assertEquals("tel:10010", nextStarted(main).getDataString());
		main.mDial.performClick();
		assertEquals("tel:10010", nextStarted(main).getDataString());
		assertTrue(!latestDialog().isShowing());
	}

	@Test
	public void leavingDialResetsItsIconAndText() {
		startMain(null);
		touchDialTab();
		type("1");
		main.mTabHost.setCurrentTabByTag("SETTING");
		assertEquals(main.getString(R.string.main_tab_item_call), tabTitle());
		assertEquals(View.INVISIBLE, main.mBottomLyt.getVisibility());
	}

	@Test
	public void missedCallIntentCancelsTheListedNotifications() {
		Context app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Three notifications use ids 3, 5 and 7, and the setting lists 3 and 5 split by a
		// semicolon, so after start only id 7 remains and the setting is emptied.
		nm.notify(3, new Notification());
		nm.notify(5, new Notification());
		nm.notify(7, new Notification());
		Settings.putString("missCallIds", "3;5");
		startMain(SecondMainActivity.getMissCallIntent(app));
		assertEquals(1, shadowOf(nm).size());
		assertEquals("", Settings.getString("missCallIds", null));
		assertEquals("DIAL", main.mTabHost.getCurrentTabTag());
	}

	@Test
	public void intentsSelectTabsAndOpenPages() throws Exception {
		useServer("1001");
		startMain(null);
		// The what extra picks the action, keyed by its spelling as it stands; system.brower
		// selects SETTING and opens WebMessage with the url and title extras.
		main.onNewIntent(new Intent().putExtra("what", "system.brower").putExtra("weburl", "http://m.example/a")
				.putExtra("title", "T"));
		assertEquals("SETTING", main.mTabHost.getCurrentTabTag());
		Intent page = nextStarted(main);
		assertEquals(WebMessage.class.getName(), page.getComponent().getClassName());
		assertEquals("http://m.example/a", page.getStringExtra("url"));
		assertEquals("T", page.getStringExtra("title"));
		main.onNewIntent(new Intent().putExtra("what", "dial"));
		main.onNewIntent(new Intent().putExtra("what", "activity.persional"));
		assertEquals("SETTING", main.mTabHost.getCurrentTabTag());
		main.onNewIntent(new Intent().putExtra("what", "message"));
		assertTrue(nextStarted(main).getComponent().getClassName().endsWith("MessageActivity"));
	}

	@Test
	public void deepLinkOpensTheMerchantPageWithTheUser() throws Exception {
		useServer("1001");
		// A plain http VIEW link starts nothing; the EJump link opens the url after
		// qrl/merchant/info/ with userId=1001 and check=false appended, joined by & here since the
		// url already has a query.
		startMain(new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.example/shop?id=7")));
		assertNull(nextStarted(main));
		startMain(new Intent(Intent.ACTION_VIEW, Uri.parse("EJump://qrl/merchant/info/http://m.example/shop?id=7")));
		assertEquals("http://m.example/shop?id=7&userId=1001&check=false", nextStarted(main).getStringExtra("url"));
	}

	@Test
	public void resumeSubscribesEachStoredTeamOnce() {
		Et.DB.save(new PushItem("teamA"));
		Et.DB.save(new PushItem("teamB"));
		startMain(null);
		// Start already ran one resume; pausing and resuming again must not repeat the
		// registration, alias or subscriptions, so each team appears once in the log.
		main.onPause();
		main.onResume();
		List<String> asked = new ArrayList<String>();
		// The push client writes each call it receives to the log under this tag; the messages are
		// collected in call order.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MiPushClient")) {
			asked.add(item.msg);
		}
		assertEquals("[registerPush " + net.ot24.n2d.lib.MyApplication.APP_ID
				+ ", setAlias alias1, subscribe teamA, subscribe teamB]", asked.toString());
	}

	@Test
	public void changeToSettingBroadcastSelectsSetting() {
		startMain(null);
		main.sendBroadcast(new Intent(SecondMainActivity.CHANGE_TO_SETTING));
		idle();
		assertEquals("SETTING", main.mTabHost.getCurrentTabTag());
	}

	@Test
	public void insertAddsAContactOnceAndTheObserverReloadsNames() {
		Rows contacts = provide(ContactsContract.AUTHORITY);
		startMain(null);
		assertTrue(main.insert("张三", "13800000000", "13900000000", "01000000000", "a@b.c", "http://z.example", "12345"));
		int rows = contacts.rows.size();
		// One contact with these seven values takes 9 rows under the contacts authority; inserting
		// the same name again still returns true but adds no rows.
		assertEquals(9, rows);
		assertTrue(main.insert("张三", "1", "2", "3", "x", "y", "z"));
		assertEquals(rows, contacts.rows.size());
		// The observer is registered after the inserts; inserting the phone row and then idling
		// lets it reload names, so the number resolves to the new name.
		main.registerContentObserver();
		ContentValues phone = new ContentValues();
		phone.put(Phone.NUMBER, "10086");
		phone.put(Phone.DISPLAY_NAME, "客服");
		main.getContentResolver().insert(Phone.CONTENT_URI, phone);
		idle();
		assertEquals("客服", Et.Contact.getName("10086"));
	}
}
