/*
 * Tests the setting tab, reached as the SETTING child of a fully set-up main screen, against the
 * account server chosen by useServer. The tests cover the shown account, balance and points, row
 * navigation, the re-query delay, the logged-out redirect, network failures, the user-center link,
 * the update check, logout and the double-back exit. tab must run first, since shown and click
 * read the child it stores in s.
 */
package net.ot24.n2d.lib.ui.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import net.ot24.et.Et;
import net.ot24.et.EtBuildConfig;
import net.ot24.et.db.Settings;
import net.ot24.et.logic.db.LogicSetting;
import net.ot24.et.logic.entity.N2D_User;
import net.ot24.n2d.lib.AppTest;
import net.ot24.n2d.lib.R;
import net.ot24.n2d.lib.ui.found.SecondMainActivity;
import net.ot24.n2d.lib.ui.found.score.WebShowActivity;
import net.ot24.n2d.lib.ui.login.LoginActivity;
import net.ot24.n2d.lib.ui.setting.account.BalanceActivity;
import net.ot24.n2d.lib.ui.setting.appset.AutoAnswerActivity;
import net.ot24.n2d.lib.ui.setting.more.UpdateActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class SettingLMBActivityTest extends AppTest {
	ActivityController<SecondMainActivity> main;
	SettingLMBActivity s;

	/**
	 * setup runs create, start and resume; after switching tabs, idle lets the child come up
	 * before it is looked up by tag.
	 */
	void tab() {
		main = Robolectric.buildActivity(SecondMainActivity.class).setup();
		main.get().mTabHost.setCurrentTabByTag("SETTING");
		idle();
		s = (SettingLMBActivity) main.get().getLocalActivityManager().getActivity("SETTING");
	}

	/**
	 * Joins account, balance and points with |, so a blank screen reads as ||.
	 */
	String shown() {
		return s.mAccount.getText() + "|" + s.mBalance.getText() + "|" + s.mPoint.getText();
	}

	/**
	 * Finishes the background work the click starts before reading the next started intent, which
	 * is null when the click opened nothing.
	 */
	Intent click(int id) throws Exception {
		s.findViewById(id).performClick();
		finishTasks();
		return nextStarted(s);
	}

	/**
	 * Stores a user with balance 9 and GouWuBi 7; these show as phone|9|7 wherever no query result
	 * replaces them.
	 */
	static void storeUser(String phone) {
		Et.DB.save(new N2D_User(phone, "9"));
		LogicSetting.setGouWuBi("7");
	}

	@Test
	public void showsTheQueriedUserAndRowsOpenTheirScreens() throws Exception {
		useServer("1001");
		tab();
		finishTasks();
		assertEquals("13800001001|25.60|320", shown());
		assertEquals(View.VISIBLE, s.mPointLy.getVisibility());
		assertEquals(BalanceActivity.class.getName(), click(R.id.update_balance_ly).getComponent().getClassName());
		assertEquals(AutoAnswerActivity.class.getName(), click(R.id.update_more_ly).getComponent().getClassName());
	}

	@Test
	public void resumeQueriesAgainOnlyAfterThreeSeconds() throws Exception {
		useServer("1001");
		tab();
		finishTasks();
		Et.DB.deleteByWhere(N2D_User.class, null);
		storeUser("x");
		// A resume within three seconds of the last query keeps the stored x|9|7; setting
		// taskApartTime to 3001 ms ago puts the gap past 3000, so the next resume queries and the
		// server values return.
		main.pause().resume();
		finishTasks();
		assertEquals("x|9|7", shown());
		Settings.putString("taskApartTime", String.valueOf(System.currentTimeMillis() - 3001));
		main.pause().resume();
		finishTasks();
		assertEquals("13800001001|25.60|320", shown());
	}

	@Test
	public void loggedOutBlanksAndOpensLogin() throws Exception {
		storeUser("x");
		useServer("");
		tab();
		// An empty uid blanks all three fields, opens LoginActivity and finishes the tab.
		assertEquals("||", shown());
		assertEquals(LoginActivity.class.getName(), nextStarted(s).getComponent().getClassName());
		assertTrue(s.isFinishing());
	}

	@Test
	public void queryNetFailureShowsNoDialog() throws Exception {
		storeUser("x");
		useServer("1001");
		// Nothing listens on port 1, so the query fails; it does so without a dialog and leaves
		// the stored values shown.
		Settings.putString("serverUrl", "http://localhost:1");
		tab();
		finishTasks();
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		assertEquals("x|9|7", shown());
	}

	@Test
	public void userCenterOpensTheShopWhenAuthorizedElseStoresFromAuthor() throws Exception {
		useServer("1001");
		tab();
		finishTasks();
		LogicSetting.setAuthorizeted("1");
		Settings.putString("home_url", "http://shop.example/s");
		// When authorized with a home_url, the row opens WebShowActivity with mobile, tag and uid
		// appended: after ? for a bare url, and after & once the url holds ?a=1.
		Intent shop = click(R.id.update_user_center_ly);
		assertEquals(WebShowActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("http://shop.example/s?mobile=13800001001&tag=" + EtBuildConfig.CHANNEL + "&uid=1001",
				shop.getStringExtra("WEB_URL"));
		Settings.putString("home_url", "http://shop.example/s?a=1");
		assertTrue(click(R.id.update_user_center_ly).getStringExtra("WEB_URL").startsWith("http://shop.example/s?a=1&mobile=1380"));
		// An empty home_url opens nothing, marks from_author as setting and toasts; with
		// from_author cleared and the user unauthorized, the row writes from_author again.
		Settings.putString("home_url", "");
		assertNull(click(R.id.update_user_center_ly));
		assertEquals("setting", Settings.getString("from_author", ""));
		assertEquals("验证已过期，请重新授权", ShadowToast.getTextOfLatestToast());
		Settings.putString("from_author", "");
		LogicSetting.setAuthorizeted("0");
		assertNull(click(R.id.update_user_center_ly));
		assertEquals("setting", Settings.getString("from_author", ""));
	}

	@Test
	public void updateCheckOpensUpdateWithTheNewVersion() throws Exception {
		useServer("1001");
		tab();
		finishTasks();
		s.findViewById(R.id.update_update_ly).performClick();
		// A progress dialog shows while the check runs; the server sends url and hint only when
		// the version asked about is not its latest, and they reach UpdateActivity as INFO and
		// URL.
		assertTrue(latestDialog().isShowing());
		finishTasks();
		Intent i = nextStarted(s);
		assertEquals("新版本1.1：通话更清晰", i.getStringExtra("INFO"));
		String url = "http://localhost:8470/download/app-1.1.apk";
		assertEquals(url, i.getStringExtra("URL"));
		UpdateActivity u = start(UpdateActivity.class, i);
		assertEquals("新版本1.1：通话更清晰", ((TextView) u.findViewById(R.id.update_info)).getText().toString());
		u.findViewById(R.id.update_download).performClick();
		Intent view = nextStarted(u);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(url, view.getDataString());
	}

	@Test
	public void updateCheckOnTheCurrentVersionAndOnNetFailure() throws Exception {
		useServer("1001");
		tab();
		finishTasks();
		// With appUrl and appHint emptied, handleForceUpdate sends the current-version text and an
		// empty URL, which hides the download button.
		Settings.putString("appUrl", "");
		Settings.putString("appHint", "");
		s.handleForceUpdate();
		Intent i = nextStarted(s);
		assertEquals(s.getString(R.string.update_now_version), i.getStringExtra("INFO"));
		assertEquals("", i.getStringExtra("URL"));
		UpdateActivity u = start(UpdateActivity.class, i);
		assertEquals(View.GONE, u.findViewById(R.id.update_download).getVisibility());
		// Against port 1 the check opens nothing and shows the connection-failure alert.
		Settings.putString("serverUrl", "http://localhost:1");
		assertNull(click(R.id.update_update_ly));
		assertEquals("无法连接服务器，请检查网络后重试", shadowOf((AlertDialog) latestDialog()).getMessage());
	}

	@Test
	public void logoutClearsTheAccountAndExits() throws Exception {
		useServer("1001");
		LogicSetting.setAuthorizeted("1");
		LogicSetting.setNewMsgCou("3");
		tab();
		finishTasks();
		s.findViewById(R.id.update_login_ly).performClick();
		final AlertDialog d = (AlertDialog) latestDialog();
		// The confirm click runs inside assertExits; afterwards quit status is 1, authorized is 2,
		// uid is empty and the message count is 0.
		assertExits(() -> {
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
		});
		assertEquals("1|2||0", LogicSetting.getQuiteStatus() + "|" + LogicSetting.isAuthorizeted() + "|"
				+ LogicSetting.getUid() + "|" + LogicSetting.getNewMsgCou());
	}

	@Test
	public void backTwiceToastsThenKills() throws Exception {
		useServer("1001");
		tab();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Only the process kill is checked here: no kill after the first press, and a kill after
		// the second.
		assertTrue(s.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(s.getString(R.string.common_exit_tip), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		s.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
