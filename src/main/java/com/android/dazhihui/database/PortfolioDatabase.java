/*
 * Stores per-account portfolio data in SQLite through a synchronized singleton helper. Positions
 * live in table_setting, keyed by account id, setting id and stock code, and history entries go to
 * table_history_record. No method here reads or writes table_tip. Each save or load method opens a
 * handle into the shared database field and closes it before returning. close() acts only on
 * whatever handle that field currently holds.
 */
package com.android.dazhihui.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.model.PortfolioEntry;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.model.PositionItem;

import java.util.ArrayList;

public final class PortfolioDatabase extends SQLiteOpenHelper {
	private static PortfolioDatabase instance;
	/**
	 * Holds the handle opened by the most recent save or load call. Each method overwrites it.
	 */
	public SQLiteDatabase database;

	public static synchronized PortfolioDatabase getInstance() {
		if (instance == null) {
			instance = new PortfolioDatabase(DzhApplication.getInstance()
					.getApplicationContext());
		}
		return instance;
	}

	private PortfolioDatabase(Context context) {
		super(context, "FKDS", null, 1);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// The "if not exists" clauses let onUpgrade rerun this method without failing on tables
		// that are already there.
		db.execSQL("create table if not exists table_tip (_id integer primary key autoincrement, field_account_id text,field_settng_tip text,field_settng_id text,field_settng_time text);");

		db.execSQL("create table if not exists table_setting (_id integer primary key autoincrement, field_account_id text,field_settng_id text,field_code text,field_name text,field_count text,field_zxj text,field_cbj text,field_cw text);");

		db.execSQL("create table if not exists table_history_record (_id integer primary key autoincrement, field_account_id text,field_settng_id text,field_code text,field_name text,field_previous_cw text,field_current_cw text,field_time text,field_cbj text);");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

	@Override
	public final void close() {
		if (null != this.database)
			if (this.database.isOpen()) {
				this.database.close();
			}
	}

	/**
	 * Upsert keyed by account id, code and setting id. Matching rows are overwritten, and a new
	 * row is inserted only when the update reports zero rows changed. For example, a first save
	 * for account A, code X and setting S inserts a row, and a later save with a new cw updates
	 * that row. Note that zxj comes last in the parameter list.
	 */
	public final void savePosition(String accountId, String settingId,
			String code, String name, String count, String cbj, String cw,
			String zxj) {
		ContentValues values = new ContentValues();
		values.put("field_account_id", accountId);
		values.put("field_code", code);
		values.put("field_name", name);
		values.put("field_settng_id", settingId);
		values.put("field_cbj", cbj);
		values.put("field_count", count);
		values.put("field_cw", cw);
		values.put("field_zxj", zxj);
		this.database = getWritableDatabase();
		this.database.update("table_setting", values,
				"field_account_id=? and field_code=? and field_settng_id=?",
				new String[] { accountId, code, settingId });
		if (this.database.update("table_setting",
				values,
				"field_account_id=? and field_code=? and field_settng_id=?",
				new String[] { accountId, code, settingId }) <= 0) {
			this.database.insert("table_setting", null, values);
		}
		// The handle is closed after each write, so the next call opens a fresh one.
		this.database.close();
	}

	/**
	 * Append-only: every call inserts a new row, so one code can gather many history rows for the
	 * same account and setting.
	 */
	public final void saveHistoryRecord(String accountId, String settingId,
			String code, String name, String previousCw, String currentCw,
			String cbj, String time) {
		ContentValues values = new ContentValues();
		values.put("field_account_id", accountId);
		values.put("field_settng_id", settingId);
		values.put("field_code", code);
		values.put("field_name", name);
		values.put("field_current_cw", currentCw);
		values.put("field_previous_cw", previousCw);
		values.put("field_cbj", cbj);
		values.put("field_time", time);
		this.database = getWritableDatabase();
		this.database.insert("table_history_record", null, values);
		this.database.close();
	}

	/**
	 * Returns the rows for one account and setting, in no specified order since no orderBy is
	 * given. The result is never null: it is an empty list when the cursor is null or has no rows.
	 */
	public final ArrayList<PositionItem> loadPositions(String accountId,
			String settingId) {
		this.database = getReadableDatabase();
		Cursor cursor = this.database
				.query("table_setting",
						new String[] { "field_code", "field_name", "field_cbj",
								"field_cw", "field_count", "field_zxj" },
						"field_account_id = ? and field_settng_id = ?",
						new String[] { accountId, settingId }, null, null, null);
		ArrayList<PositionItem> arrayList;
		if (cursor != null) {
			arrayList = new ArrayList<PositionItem>();
			// The do-while below reads the current row before advancing, so the zero-count check
			// must come first to avoid reading from an empty cursor.
			cursor.moveToFirst();
			if (cursor.getCount() <= 0) {
				this.database.close();
				cursor.close();
				return arrayList;
			}
			do {
				String code = cursor.getString(cursor
						.getColumnIndex("field_code"));
				String name = cursor.getString(cursor
						.getColumnIndex("field_name"));
				String cbj = cursor.getString(cursor.getColumnIndex("field_cbj"));
				String cw = cursor.getString(cursor.getColumnIndex("field_cw"));
				String count = cursor.getString(cursor
						.getColumnIndex("field_count"));
				String zxj = cursor.getString(cursor.getColumnIndex("field_zxj"));
				// The PositionItem arguments run name, code, cbj, cw, count, zxj, which is a
				// different order from the queried columns.
				arrayList.add(new PositionItem(name, code, cbj, cw, count, zxj));
			} while (cursor.moveToNext());
			this.database.close();
			cursor.close();
		} else {
			this.database.close();
			return new ArrayList<PositionItem>();
		}
		return arrayList;
	}

	/**
	 * Follows the same pattern as loadPositions over table_history_record, returning an empty list
	 * rather than null when nothing matches.
	 */
	public final ArrayList<PortfolioEntry> loadHistoryRecords(
			String accountId, String settingId) {
		this.database = getReadableDatabase();
		Cursor cursor = this.database
				.query("table_history_record",
						new String[] { "field_code", "field_name",
								"field_time", "field_previous_cw",
								"field_current_cw", "field_cbj" },
						"field_account_id = ? and field_settng_id = ?",
						new String[] { accountId, settingId }, null, null, null);
		ArrayList<PortfolioEntry> arrayList;
		if (cursor != null) {
			arrayList = new ArrayList<PortfolioEntry>();
			cursor.moveToFirst();
			cursor.moveToFirst();
			if (cursor.getCount() <= 0) {
				this.database.close();
				cursor.close();
				return arrayList;
			}
			do {
				String code = cursor.getString(cursor
						.getColumnIndex("field_code"));
				String name = cursor.getString(cursor
						.getColumnIndex("field_name"));
				String time = cursor.getString(cursor
						.getColumnIndex("field_time"));
				String cbj = cursor.getString(cursor
						.getColumnIndex("field_cbj"));
				String previousCw = cursor.getString(cursor
						.getColumnIndex("field_previous_cw"));
				String currentCw = cursor.getString(cursor
						.getColumnIndex("field_current_cw"));
				// The PortfolioEntry arguments pass currentCw before previousCw, the reverse of
				// the queried column order.
				arrayList.add(new PortfolioEntry(code, name, time,
						currentCw, previousCw, cbj));
			} while (cursor.moveToNext());
			this.database.close();
			cursor.close();
		} else {
			this.database.close();
			return new ArrayList<PortfolioEntry>();
		}
		return arrayList;
	}
}
