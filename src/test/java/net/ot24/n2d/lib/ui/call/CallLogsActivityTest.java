/*
 * Runs CallLogsActivity against in-memory contact and call-log providers set up by
 * AppTest.provide. Calls are grouped one row per number, labelled with the contact's display name
 * when the number matches a contact and with the number otherwise, and followed by the call count.
 * The test also checks that a log change made while the screen is paused appears after resume,
 * that the back button finishes the screen, and that an empty log shows the empty text.
 */
package net.ot24.n2d.lib.ui.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import net.ot24.et.Et;
import net.ot24.n2d.lib.AppTest;
import net.ot24.n2d.lib.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class CallLogsActivityTest extends AppTest {
	/**
	 * Every call gets date 0 and a duration of 65 seconds, so only the number and type differ
	 * between rows.
	 */
	private static ContentValues call(String number, int type) {
		ContentValues call = new ContentValues();
		call.put(Calls.NUMBER, number);
		call.put(Calls.TYPE, type);
		call.put(Calls.DATE, 0L);
		call.put(Calls.DURATION, 65L);
		return call;
	}

	private static ExpandableListAdapter list(CallLogsActivity activity) {
		return ((ExpandableListView) activity.findViewById(R.id.call_logs_list)).getExpandableListAdapter();
	}

	@Test
	public void listsTheCallsPerNumberWithContactNamesAndReloadsAfterAChange() {
		Rows contacts = provide(ContactsContract.AUTHORITY);
		ContentValues contact = new ContentValues();
		contact.put(Phone.NUMBER, "10086");
		contact.put(Phone.DISPLAY_NAME, "客服");
		contacts.rows.add(contact);
		// The contact row is added before this load and before the activity is built, so the first
		// listing can find the name.
		Et.Contact.startLoad(RuntimeEnvironment.getApplication());
		Rows log = provide(CallLog.AUTHORITY);
		log.rows.add(call("10086", Calls.OUTGOING_TYPE));
		log.rows.add(call("10010", Calls.MISSED_TYPE));
		log.rows.add(call("10086", Calls.INCOMING_TYPE));
		ActivityController<CallLogsActivity> controller = Robolectric.buildActivity(CallLogsActivity.class).setup();
		CallLogsActivity activity = controller.get();
		// Three calls cover two numbers: 10086 twice (outgoing and incoming) and 10010 once. That
		// gives two groups, and 10086 is listed first under the contact's name with count 2.
		assertEquals(2, list(activity).getGroupCount());
		assertEquals("客服 (2)", list(activity).getGroup(0));
		assertEquals("10010 (1)", list(activity).getGroup(1));
		// The only child of 10010's group is its missed call, whose text starts with the missed
		// label.
		assertTrue(((String) list(activity).getChild(1, 0)).startsWith("未接"));
		assertEquals(View.GONE, activity.findViewById(R.id.call_logs_empty).getVisibility());
		// The insert happens while the screen is paused. Rows.insert notifies the call-log URI and
		// idle() delivers that notice, so after resume the new number 95555 makes a third group.
		controller.pause();
		activity.getContentResolver().insert(Calls.CONTENT_URI, call("95555", Calls.INCOMING_TYPE));
		idle();
		controller.resume();
		assertEquals(3, list(activity).getGroupCount());
		activity.findViewById(R.id.view_title_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void showsTheEmptyTextWithoutCalls() {
		// A provider with no rows makes the call-log query return an empty cursor.
		provide(CallLog.AUTHORITY);
		CallLogsActivity activity = start(CallLogsActivity.class, null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.call_logs_empty).getVisibility());
	}
}
