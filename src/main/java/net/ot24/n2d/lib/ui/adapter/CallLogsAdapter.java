/*
 * Reads the phone's call log through the content resolver and groups it by number for an
 * ExpandableListView. getCallLogs fills an ordered list of distinct numbers and a map from each
 * number to text lines for its calls, and the group and child getters read both by position. Group
 * text uses Et.Contact's cached names, so names appear only once that cache is loaded. Rows are
 * plain text views from the platform's simple layouts, reused when the list passes one back.
 */
package net.ot24.n2d.lib.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog.Calls;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ot24.et.Et;

/** The phone's call log, newest first: a group per number with its calls as children. */
public class CallLogsAdapter extends BaseExpandableListAdapter {
	private final Context mContext;
	/**
	 * mNumbers gives the group order and mCalls the children; every number in the list is a key of
	 * the map, with at least one call.
	 */
	private final List<String> mNumbers = new ArrayList<String>();
	private final Map<String, List<String>> mCalls = new HashMap<String, List<String>>();

	public CallLogsAdapter(Context context) {
		mContext = context;
		// Loads all calls without notifying, since no list holds the adapter yet.
		getCallLogs(false, false);
	}

	/** Reloads all calls, or only the missed ones, and redraws the list when notify is set. */
	public void getCallLogs(boolean onlyMissed, boolean notify) {
		// Clearing both first makes a reload replace the groups rather than append to them.
		mNumbers.clear();
		mCalls.clear();
		// For missed calls only, the selection is the type column equal to MISSED_TYPE. The
		// default sort order is date descending, so rows come newest first.
		Cursor cursor = mContext.getContentResolver().query(Calls.CONTENT_URI,
				new String[] { Calls.NUMBER, Calls.TYPE, Calls.DATE, Calls.DURATION },
				onlyMissed ? Calls.TYPE + " = ?" : null,
				onlyMissed ? new String[] { String.valueOf(Calls.MISSED_TYPE) } : null, Calls.DEFAULT_SORT_ORDER);
		// A null cursor leaves both collections empty, so isCallLogEmpty returns true.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String number = cursor.getString(0);
				// The first row of a number creates its group, so groups are ordered by each
				// number's latest call. For example, rows A, B, A give group A with 2 calls, then
				// group B with 1.
				if (!mCalls.containsKey(number)) {
					mNumbers.add(number);
					mCalls.put(number, new ArrayList<String>());
				}
				mCalls.get(number).add(describe(cursor.getInt(1), cursor.getLong(2), cursor.getLong(3)));
			}
			cursor.close();
		}
		if (notify) {
			notifyDataSetChanged();
		}
	}

	private String describe(int type, long date, long seconds) {
		// Any type other than missed or outgoing, such as a rejected call, is labelled as
		// incoming.
		String kind = type == Calls.MISSED_TYPE ? "未接" : type == Calls.OUTGOING_TYPE ? "呼出" : "呼入";
		// Joins the kind, the time as yyyy-MM-dd HH:mm on the 24-hour clock, and the duration in
		// seconds, separated by two spaces each.
		return kind + "  " + DateFormat.format("yyyy-MM-dd HH:mm", date) + "  " + seconds + "秒";
	}

	public boolean isCallLogEmpty() {
		return mNumbers.isEmpty();
	}

	@Override
	public int getGroupCount() {
		return mNumbers.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mCalls.get(mNumbers.get(groupPosition)).size();
	}

	/** The contact name of the number where known, else the number. */
	@Override
	public String getGroup(int groupPosition) {
		String number = mNumbers.get(groupPosition);
		String name = Et.Contact.getName(number);
		// A number with 3 calls and no known name shows as the number followed by " (3)".
		return (name == null ? number : name) + " (" + getChildrenCount(groupPosition) + ")";
	}

	@Override
	public String getChild(int groupPosition, int childPosition) {
		return mCalls.get(mNumbers.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are positions, with hasStableIds false, because a reload can reorder the groups.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return text(android.R.layout.simple_expandable_list_item_1, getGroup(groupPosition), convertView, parent);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return text(android.R.layout.simple_list_item_1, getChild(groupPosition, childPosition), convertView, parent);
	}

	private View text(int layout, String text, View convertView, ViewGroup parent) {
		// The platform's simple list layouts are single TextViews, so the cast holds for the views
		// this adapter creates.
		TextView view = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(layout, parent, false));
		view.setText(text);
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Calls are shown only as text, and tapping one selects nothing.
		return false;
	}
}
