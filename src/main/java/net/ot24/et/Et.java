/*
 * Groups the framework's shared static services: an SQLite store for plain entity objects, a queue
 * that shows dialogs one at a time, a cache of contact names by phone number, hooks for the main
 * screen's create and destroy, and a log wrapper. DB gets its context from Runtimes, so the
 * application must set that context before any query. Lazy ties the Contact cache to the main
 * screen: mainOnCreate loads it and mainOnDestory empties it.
 */
package net.ot24.et;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.ot24.et.ui.base.EtUiMar;
import net.ot24.et.utils.Runtimes;

/** Entry to the app framework's shared services. */
public class Et {
	public static final EtUiMar UiMar = EtUiMar.getInstance();

	/** SQLite store of the entity classes: a table per class, a TEXT column per declared field. */
	public static class DB {
		/**
		 * There is one helper per context, and db() replaces it when Runtimes hands out a
		 * different context.
		 */
		private static SQLiteOpenHelper sHelper;
		private static Context sHelperContext;
		/**
		 * Simple names of the classes whose table was created through the current helper.
		 */
		private static final Set<String> sTables = new HashSet<String>();

		private static SQLiteDatabase db(Class<?> c) {
			Context context = Runtimes.getContext();
			if (sHelper == null || sHelperContext != context) {
				if (sHelper != null) {
					sHelper.close();
				}
				sHelper = new SQLiteOpenHelper(context, "et.db", null, 1) {
					@Override
					public void onCreate(SQLiteDatabase db) {
					}

					@Override
					public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
					}
				};
				sHelperContext = context;
				// Tables are checked again for the new helper; CREATE TABLE IF NOT EXISTS makes a
				// repeat harmless.
				sTables.clear();
			}
			SQLiteDatabase db = sHelper.getWritableDatabase();
			// Set.add is true only the first time, so the CREATE runs once per class per helper.
			// For N2D_User it makes a table N2D_User with _id plus TEXT columns phone and balance;
			// a table that already exists keeps its columns.
			if (sTables.add(c.getSimpleName())) {
				StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + c.getSimpleName()
						+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
				for (Field f : fields(c)) {
					sql.append(", ").append(f.getName()).append(" TEXT");
				}
				db.execSQL(sql.append(")").toString());
			}
			return db;
		}

		/**
		 * Takes only the fields declared by c itself, not inherited ones, skipping static and
		 * synthetic fields, and opens each one for reflective access.
		 */
		private static List<Field> fields(Class<?> c) {
			List<Field> fields = new ArrayList<Field>();
			for (Field f : c.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
					f.setAccessible(true);
					fields.add(f);
				}
			}
			return fields;
		}

		/** The stored objects of class c that match where (all when where is null), oldest first. */
		public static <T> List<T> findAllByWhere(Class<T> c, String where) {
			// where is a raw SQL condition passed on unchanged; ordering by _id gives insertion
			// order.
			Cursor cursor = db(c).query(c.getSimpleName(), null, where, null, null, null, "_id");
			List<T> list = new ArrayList<T>();
			List<Field> fields = fields(c);
			try {
				while (cursor.moveToNext()) {
					// Needs a no-argument constructor; a field keeps its initial value wherever
					// its column is NULL.
					T o = c.getDeclaredConstructor().newInstance();
					for (Field f : fields) {
						// getColumnIndexOrThrow throws if a field has no column; each non-null
						// value is set as a String.
						String value = cursor.getString(cursor.getColumnIndexOrThrow(f.getName()));
						if (value != null) {
							f.set(o, value);
						}
					}
					list.add(o);
				}
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			} finally {
				cursor.close();
			}
			return list;
		}

		public static void deleteByWhere(Class<?> c, String where) {
			// A null where deletes every row of the class's table.
			db(c).delete(c.getSimpleName(), where, null);
		}

		public static void save(Object o) {
			ContentValues values = new ContentValues();
			try {
				for (Field f : fields(o.getClass())) {
					Object value = f.get(o);
					// Non-null values are stored as String.valueOf text, and null stays SQL NULL.
					values.put(f.getName(), value == null ? null : String.valueOf(value));
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
			// Always inserts a new row and never updates one; "_id" lets SQLite insert a row for
			// an object with no fields.
			db(o.getClass()).insert(o.getClass().getSimpleName(), "_id", values);
		}
	}

	/** Dialogs shown one after another: the next shows when the one before is dismissed. */
	public static class QDialog {
		/**
		 * The head of the list is the dialog showing; the rest wait in call order.
		 */
		private static final LinkedList<Dialog> sQueue = new LinkedList<Dialog>();

		public static void show(int id, Dialog dialog) {
			sQueue.add(dialog);
			// This replaces any dismiss listener the dialog already had.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					sQueue.remove(d);
					if (!sQueue.isEmpty()) {
						sQueue.getFirst().show();
					}
				}
			});
			// Only a dialog that joins an empty queue shows at once. For example, with one dialog
			// already showing, a second one waits as the queue's second entry until the first is
			// dismissed.
			if (sQueue.size() == 1) {
				dialog.show();
			}
		}
	}

	/** Names of the phone's contacts by number. */
	public static class Contact {
		private static ContentResolver sResolver;
		/**
		 * Replaced whole and never changed in place, so a reader sees either the old map or the
		 * new one.
		 */
		private static Map<String, String> sNames = new HashMap<String, String>();

		/** Loads the names of context's contacts, unless they are loaded already. */
		public static void startLoad(Context context) {
			// Compares resolver identity, so a second call with the same resolver skips the
			// reload.
			if (sResolver != context.getContentResolver()) {
				sResolver = context.getContentResolver();
				refreshCache();
			}
		}

		/** Reloads the names from the contacts that startLoad was given. */
		public static void refreshCache() {
			// Without a resolver, or when the query gives no cursor, the cache becomes empty.
			Map<String, String> names = new HashMap<String, String>();
			Cursor cursor = sResolver == null ? null : sResolver.query(Phone.CONTENT_URI,
					new String[] { Phone.NUMBER, Phone.DISPLAY_NAME }, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					// If a number appears in several rows, the name of the last row read wins.
					names.put(cursor.getString(0), cursor.getString(1));
				}
				cursor.close();
			}
			sNames = names;
		}

		/** The contact name of number, or null. */
		public static String getName(String number) {
			// Matches the number exactly as the contacts store wrote it, with no normalizing.
			return sNames.get(number);
		}

		static void clear() {
			sResolver = null;
			// Resetting the resolver lets the next startLoad reload, even for the same context.
			sNames = new HashMap<String, String>();
		}

		public static void registerContentObserver(Context context, ContentObserver observer) {
			// true also reports changes at any path below the contacts authority.
			context.getContentResolver().registerContentObserver(ContactsContract.AUTHORITY_URI, true, observer);
		}

		public static void unRegisterContentObserver(Context context, ContentObserver observer) {
			context.getContentResolver().unregisterContentObserver(observer);
		}
	}

	/** What the main screen starts on creation and drops on destruction. */
	public static class Lazy {
		public static void mainOnCreate(Context context) {
			Contact.startLoad(context);
		}

		public static void mainOnDestory(Context context) {
			Contact.clear();
		}
	}

	/** The framework's log. */
	public static class Log {
		public static void i(Object o) {
			android.util.Log.i("Et", String.valueOf(o));
		}

		/** android.util.Log writes at once, so nothing is held for the main screen. */
		public static void mainOnDestory() {
		}
	}
}
