/*
 * Tests the balance screen: it queries the account server behind a progress dialog, shows the
 * result, queries again on refresh or an OK result, keeps stored values for an unknown uid, toasts
 * on cancel and sends a logged-out user to login.
 */
package net.ot24.n2d.lib.ui.setting.account;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

import net.ot24.et.Et;
import net.ot24.et.logic.db.LogicSetting;
import net.ot24.et.logic.entity.N2D_User;
import net.ot24.n2d.lib.AppTest;
import net.ot24.n2d.lib.R;
import net.ot24.n2d.lib.ui.login.LoginActivity;
import net.ot24.n2d.lib.ui.recharge.ChargeEntryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class BalanceActivityTest extends AppTest {
	BalanceActivity b;

	/**
	 * Joins the four labels with | so one assert checks them all.
	 */
	String shown() {
		return b.mCapitalValue.getText() + "|" + b.myPackage.getText() + "|" + b.myBindNum.getText() + "|"
				+ ((android.widget.TextView) b.findViewById(R.id.balance_scroe_item)).getText();
	}

	static final String USER_1001 = "基本账户：25.60|我的套餐：25.60|注册用户：13800001001|购物币：320";

	/**
	 * Stores user x with 9 and GouWuBi 7, the values shown when a query changes nothing.
	 */
	static void storeUser() {
		Et.DB.save(new N2D_User("x", "9"));
		LogicSetting.setGouWuBi("7");
	}

	/** Starts the screen, lets its query end, then stores another user. */
	void startThenStoreOther() throws Exception {
		useServer("1001");
		b = start(BalanceActivity.class, null);
		finishTasks();
		Et.DB.deleteByWhere(N2D_User.class, null);
		storeUser();
	}

	@Test
	public void showsTheQueriedBalanceBehindAProgressDialog() throws Exception {
		useServer("1001");
		List<Runnable> held = new ArrayList<>();
		// The executor only collects tasks, so the query waits and the dialog stays up; running
		// the held task and idling delivers the result and dismisses the dialog.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		b = start(BalanceActivity.class, null);
		Dialog progress = latestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		held.get(0).run();
		idle();
		assertFalse(progress.isShowing());
		assertEquals(USER_1001, shown());
	}

	@Test
	public void refreshQueriesAgainAndChargeOpensChargeEntry() throws Exception {
		startThenStoreOther();
		b.findViewById(R.id.view_title_right).performClick();
		assertTrue(latestDialog().isShowing());
		finishTasks();
		assertEquals(USER_1001, shown());
		b.findViewById(R.id.balance_charge_btn).performClick();
		assertEquals(ChargeEntryActivity.class.getName(), nextStarted(b).getComponent().getClassName());
	}

	@Test
	public void resultOkRefreshesWithoutProgress() throws Exception {
		startThenStoreOther();
		Dialog last = latestDialog();
		// An OK result queries again with no new dialog: the latest dialog is still the earlier
		// one.
		b.onActivityResult(1, Activity.RESULT_OK, null);
		assertSame(last, latestDialog());
		finishTasks();
		assertEquals(USER_1001, shown());
	}

	@Test
	public void unknownUidKeepsTheStoredValues() throws Exception {
		storeUser();
		// The server answers an unknown uid with code 301, and the screen keeps the stored user
		// and values.
		useServer("9999");
		b = start(BalanceActivity.class, null);
		finishTasks();
		assertEquals("基本账户：9|我的套餐：9|注册用户：x|购物币：7", shown());
		assertEquals("x", N2D_User.getFromDB().getPhone());
	}

	@Test
	public void cancellingTheProgressToasts() throws Exception {
		useServer("1001");
		// This executor drops the task, so the query never ends and only cancelling the dialog
		// ends the wait.
		ShadowPausedAsyncTask.overrideExecutor(r -> {});
		b = start(BalanceActivity.class, null);
		latestDialog().cancel();
		finishTasks();
		assertEquals(b.getString(R.string.balance_cancel), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void notLoggedInOpensLoginAndFinishes() {
		b = start(BalanceActivity.class, null);
		assertEquals(LoginActivity.class.getName(), nextStarted(b).getComponent().getClassName());
		assertTrue(b.isFinishing());
	}

	@Test
	public void rootCheckIsFalseHereAndCached() {
		assertFalse(BalanceActivity.isRootSystem());
		// The root state is a static cache; setting it to enabled makes the check true without
		// probing. It is reset to unknown so that later tests probe again.
		BalanceActivity.systemRootState = BalanceActivity.kSystemRootStateEnable;
		assertTrue(BalanceActivity.isRootSystem());
		BalanceActivity.systemRootState = BalanceActivity.kSystemRootStateUnknow;
	}
}
