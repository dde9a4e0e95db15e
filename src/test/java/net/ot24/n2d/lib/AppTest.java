package net.ot24.n2d.lib;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.sun.net.httpserver.HttpServer;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import net.ot24.et.db.Settings;
import net.ot24.et.logic.db.LogicSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.AccountServer;

/** Setup shared by the app's tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private static HttpServer server;

	@Before
	public void allowLocalActivities() {
		// SDK 35's launch path checks the SDK sandbox with a system context Robolectric lacks
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	@After
	public void dismissDialogs() {
		// Et.QDialog's queue outlives a test: leave no dialog in it
		for (boolean again = true; again;) {
			again = false;
			for (Dialog d : new ArrayList<Dialog>(ShadowDialog.getShownDialogs())) {
				if (d.isShowing()) {
					d.dismiss();
					idle();
					again = true;
				}
			}
		}
	}

	/** Points the app at the account server stand-in and logs in as uid ("" for logged out). */
	protected static void useServer(String uid) throws Exception {
		if (server == null) {
			server = AccountServer.start(0, "stubs/server/accounts.properties");
		}
		Settings.putString("serverUrl", "http://localhost:" + server.getAddress().getPort());
		LogicSetting.setUid(uid);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's requests run to their end and their results arrive. */
	protected static void finishTasks() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int i = 0; i < 500 && (serialBusy() || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
			Thread.sleep(10);
		}
		idle();
	}

	/** execute()'s task is handed to a pool thread that may not have woken yet: neither active nor queued. */
	private static boolean serialBusy() {
		synchronized (AsyncTask.SERIAL_EXECUTOR) {
			return ReflectionHelpers.getField(AsyncTask.SERIAL_EXECUTOR, "mActive") != null;
		}
	}

	protected static <T extends Activity> T start(Class<T> c, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
		idle();
		return controller.get();
	}

	protected static Intent nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	private static class ExitCalled extends SecurityException {
	}

	/** Runs action and asserts that it calls System.exit. */
	protected static void assertExits(Runnable action) {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new ExitCalled();
			}
		});
		try {
			action.run();
			fail("no System.exit");
		} catch (RuntimeException e) {
			Throwable t = e;
			while (!(t instanceof ExitCalled) && t.getCause() != null) {
				t = t.getCause();
			}
			assertTrue("System.exit expected, got " + e, t instanceof ExitCalled);
		} finally {
			System.setSecurityManager(null);
		}
	}

	/** A content provider of plain rows, for the phone's contacts and call log. */
	public static class Rows extends ContentProvider {
		public final List<ContentValues> rows = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		/** Rows whose column matches the selection's "column = ?", with the asked columns. */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[] { "_id" });
			for (ContentValues row : rows) {
				if (selection == null || args[0].equals(row.getAsString(selection.split(" ")[0]))) {
					Object[] values = new Object[cursor.getColumnCount()];
					for (int i = 0; i < values.length; i++) {
						values[i] = row.get(cursor.getColumnName(i));
					}
					cursor.addRow(values);
				}
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(new ContentValues(values));
			getContext().getContentResolver().notifyChange(uri, null);
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	protected static Rows provide(String authority) {
		return Robolectric.setupContentProvider(Rows.class, authority);
	}
}
