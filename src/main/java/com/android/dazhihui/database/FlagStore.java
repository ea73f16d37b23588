/*
 * Reads boolean flags stored as text in a single-table SQLite database, keyed by setting_key. A
 * lazily built singleton wraps the application context and owns one FlagDbHelper. getBoolean
 * delegates to getString, which opens the database, reads the first matching row and closes the
 * connection again on every call.
 */
package com.android.dazhihui.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.android.dazhihui.DzhApplication;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
public class FlagStore {
	/**
	 * Volatile so that the double-checked locking in getInstance never hands another thread a
	 * half-built store.
	 */
	private static volatile FlagStore instance;
	private Context context;
	private FlagDbHelper dbHelper;

	public static FlagStore getInstance() {
		if (instance == null) {
			synchronized (FlagStore.class) {
				if (instance == null) {
					instance = new FlagStore(DzhApplication.getInstance()
							.getApplicationContext());
				}
			}

		}
		return instance;
	}

	private FlagStore(Context context) {
		this.context = context;
		dbHelper = new FlagDbHelper(this.context);
	}

	/**
	 * Returns null when the helper cannot open the file, and getString then falls back to its
	 * default.
	 */
	private synchronized SQLiteDatabase openDatabase() {
		try {
			return this.dbHelper.getReadableDatabase();
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return null;
	}

	/**
	 * Boolean.parseBoolean yields true only for "true" in any case. A stored "1" or "yes"
	 * therefore reads as false, not as defaultValue.
	 */
	public final boolean getBoolean(String key, boolean defaultValue) {
		// A key that is not stored reads as defaultValue.
		String value = getString(key, Boolean.toString(defaultValue));
		try {
			defaultValue = Boolean.parseBoolean(value);
		} catch (NumberFormatException e) {
			ThrowableExtension.printStackTrace(e);
		}
		return defaultValue;
	}

	/**
	 * A null or empty key returns defaultValue without opening the database.
	 */
	private synchronized String getString(String key, String defaultValue) {

		if (TextUtils.isEmpty(key)) {
			return defaultValue;
		}

		Cursor cursor = null;
		SQLiteDatabase db = null;

		String result = defaultValue;
		try {
			db = openDatabase();
			if (db != null) {
				db.beginTransaction();
				cursor = db.query("setting", null, "setting_key=?",
						new String[] { key }, null, null, null, null);
				// If several rows share the key, only the first is used. A NULL setting_value
				// gives null here, and getBoolean then reads false.
				if (cursor != null && cursor.moveToFirst()) {
					result = cursor.getString(cursor
							.getColumnIndexOrThrow("setting_value"));
					db.setTransactionSuccessful();
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// endTransaction pairs with the beginTransaction above before the connection is
			// closed. Each lookup therefore reopens the database.
			if (db != null) {
				try {
					db.endTransaction();
					db.close();
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
			}

		}
		return result;
	}

	private final class FlagDbHelper extends SQLiteOpenHelper {

		public FlagDbHelper(Context context) {
			super(context, "FLAGDATABASE", null, 1);
		}

		@Override
		public final void onCreate(SQLiteDatabase database) {
			String ddl = "CREATE TABLE setting (_id integer primary key autoincrement,setting_key text,setting_value text);";
			database.execSQL(ddl);
		}

		@Override
		public final void onUpgrade(SQLiteDatabase database, int oldVersion,
				int newVersion) {
		}
	}
}
