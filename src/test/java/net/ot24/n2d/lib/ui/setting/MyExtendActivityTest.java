/*
 * Tests the extend screen: the account line, a row that opens a web page, and the double back
 * press that exits.
 */
package net.ot24.n2d.lib.ui.setting;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.KeyEvent;

import net.ot24.et.Et;
import net.ot24.et.db.Settings;
import net.ot24.et.logic.db.LogicSetting;
import net.ot24.et.logic.entity.N2D_User;
import net.ot24.n2d.lib.AppTest;
import net.ot24.n2d.lib.R;
import net.ot24.n2d.lib.ui.found.score.WebShowActivity;
import net.ot24.n2d.lib.ui.util.UrlParameter;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class MyExtendActivityTest extends AppTest {
	/**
	 * Starts a new instance on each call, so every read reflects the settings at that moment.
	 */
	static String account() {
		return start(MyExtendActivity.class, null).mAccount.getText().toString();
	}

	@Test
	public void accountLineShowsUserOrLoginNumberOrEmpty() {
		// Precedence traced here: nothing stored gives the logged-out text, a loginNum setting
		// gives that number, and a stored user with a uid wins over loginNum.
		assertEquals("未登录", account());
		Settings.putString("loginNum", "13700007007");
		assertEquals("当前账号：13700007007", account());
		LogicSetting.setUid("1001");
		Et.DB.save(new N2D_User("13800001001", "1"));
		assertEquals("当前账号：13800001001", account());
	}

	@Test
	public void rowOpensItsPageWithTheUserParameter() {
		LogicSetting.setUid("1001");
		MyExtendActivity a = start(MyExtendActivity.class, null);
		a.findViewById(R.id.myextend_kecheng_ly).performClick();
		Intent i = nextStarted(a);
		assertEquals(WebShowActivity.class.getName(), i.getComponent().getClassName());
		// The page url reaches WebShowActivity base64-encoded by UrlParameter, so the expected
		// extra is encoded the same way.
		assertEquals(UrlParameter.base64Encode("http://app.service.example/?m=App&a=kecheng"), i.getStringExtra("WEB_URL"));
		assertEquals("课程", i.getStringExtra("WEB_TITLE"));
	}

	@Test
	public void backTwiceToastsThenFinishesAndKills() {
		MyExtendActivity a = start(MyExtendActivity.class, null);
		// The same back event is sent twice: the first is consumed and only toasts, the second
		// finishes the activity and kills the process.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(a.getString(R.string.common_exit_tip), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(a.isFinishing() && ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
