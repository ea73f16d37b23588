/*
 * Stores a user's watch-list stocks in a local SQLite database named SELFSTOCK and, when AppConfig
 * reports grouping on, named stock groups as well, all through one shared instance. Each public
 * method is synchronized on that instance and opens the database through the inner helper. It then
 * does one insert, update, delete or query, and in most cases closes the database again, so the
 * next call reopens it. Stock rows are matched by code and self type, and group rows by group id.
 * addStocks and updateStocks write all their rows in one transaction. A failure to open the
 * database is logged and turns the operation into a no-op or a fallback return value.
 */
package com.android.dazhihui.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupList.SelfGroup;
import com.android.dazhihui.util.AppConfig;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 自选表
 *
 */
public class SelfStockDb {

    /**
     * Database version used when grouping is on; the helper chooses between this and its own
     * version 1, and the step from 1 to 2 is the one onUpgrade handles by adding the group table.
     */
    private static final int TABLE_VERSION_GROUPING = 2;
    /**
     * 自选表
     */
    private static final String TABLE_NAME_STOCK = "self_stock";
    /**
     * These columns are created in this order by onCreate, so a full-row cursor has the id at
     * index 0, name at 1 and so on through ping_top at 12; getStocksByType reads by those indexes,
     * so reordering columns in onCreate would shift every value it reads.
     */
    private static final String KEY_ID = "self_stock_id";
    private static final String KEY_NAME = "name";
    private static final String KEY_CODE = "code";
    private static final String KEY_TYPE = "type";
    private static final String KEY_DECF_LEN = "decf_len";
    private static final String KEY_CLOSE_PRICE = "close_price";
    private static final String KEY_LATEST_PRICE = "latest_price";
    private static final String KEY_LOAN = "loan";
    private static final String KEY_BULLETIN = "bulletin";
    private static final String KEY_SELF_TYPE = "self_type";
    private static final String KEY_TRADE_VOLUMN = "trade_volumn";
    private static final String KEY_TRADE_NUMBERS = "trade_numbers";
    private static final String KEY_PING_TOP = "ping_top";

    /**
     * Created once in the constructor; every open and close below goes through it.
     */
    private SelfStockOpenHelper helper;
    private Context context;

    private static volatile SelfStockDb instance;

    /**
     * Double-checked creation of the single instance bound to the application context; the field
     * is volatile.
     */
    public static SelfStockDb getInstance() {
        if (instance == null) {
            synchronized (SelfStockDb.class) {
                if (instance == null) {
                    // Uses the application context, which lives as long as the process, so the
                    // singleton never keeps a shorter-lived context.
                    instance = new SelfStockDb(DzhApplication.getInstance()
                            .getApplicationContext());
                }
            }

        }
        return instance;
    }

    private SelfStockDb(Context context) {
        this.context = context;
        helper = new SelfStockOpenHelper(this.context);
    }

    /**
     * Any exception while opening is logged and mapped to null; each caller checks for null and
     * then skips its work.
     */
    private synchronized SQLiteDatabase getWritableDb() {
        try {
            return helper.getWritableDatabase();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return null;
    }

    /**
     * On null, getStocksByType returns an empty vector and the group queries return null.
     */
    private synchronized SQLiteDatabase getReadableDb() {
        try {
            return helper.getReadableDatabase();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return null;
    }

    /**
     * 批量添加自选股
     *
     * @param stocks
     */
    public final synchronized boolean addStocks(Vector<SelfStock> stocks) {
        // An empty vector returns false without opening the database.
        if (stocks.size() <= 0) {
            return false;
        }
        SQLiteDatabase mDatabase = getWritableDb();
        if (mDatabase == null) {
            return false;
        }
        try {
            mDatabase.beginTransaction();
            // Walks the vector from last to first, so with the AUTOINCREMENT key the first element
            // of the vector gets the highest row id.
            for (int i = stocks.size() - 1; i >= 0; i--) {
                SelfStock stock = stocks.get(i);
                ContentValues cv = new ContentValues();
                cv.put(KEY_NAME, stock.getName());
                cv.put(KEY_CODE, stock.getCode());
                cv.put(KEY_TYPE, stock.getType());
                cv.put(KEY_DECF_LEN, stock.getDecLen());
                cv.put(KEY_CLOSE_PRICE, stock.getClosePrice());
                cv.put(KEY_LATEST_PRICE, stock.getLatestPrice());
                // The boolean is stored as 1 or 0, and getStocksByType turns it back with a != 0
                // test.
                cv.put(KEY_LOAN, stock.isLoan());
                cv.put(KEY_BULLETIN, stock.getBulletin());
                cv.put(KEY_SELF_TYPE, stock.getSelfType());
                cv.put(KEY_TRADE_VOLUMN, stock.getTradeVolumn());
                cv.put(KEY_TRADE_NUMBERS, stock.getTradeNumbers());
                cv.put(KEY_PING_TOP, stock.getPingTop());
                // SQLiteDatabase.insert returns -1 instead of throwing on a rejected row, such as
                // one without a code (the column is NOT NULL), so that row is skipped while the
                // rest of the batch still commits.
                mDatabase.insert(TABLE_NAME_STOCK, null, cv);
            }
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            // The finally block still runs and ends the transaction without
            // setTransactionSuccessful, so every row of this batch is rolled back.
            return false;
        } finally {
            mDatabase.endTransaction();
            mDatabase.close();
        }
        return true;
    }

    /**
     * 添加单只股票
     *
     * @param stock
     * @return succ rowid
     */
    public final synchronized long addStock(SelfStock stock) {
        // -1 is both this method's failure value and what insert returns on error, so callers get
        // one sentinel for an open failure, a thrown exception and a rejected row.
        long rowID = -1;
        SQLiteDatabase mDatabase = getWritableDb();
        if (mDatabase == null) {
            return rowID;
        }
        try {

            ContentValues cv = new ContentValues();
            cv.put(KEY_NAME, stock.getName());
            cv.put(KEY_CODE, stock.getCode());
            cv.put(KEY_TYPE, stock.getType());
            cv.put(KEY_DECF_LEN, stock.getDecLen());
            cv.put(KEY_CLOSE_PRICE, stock.getClosePrice());
            cv.put(KEY_LATEST_PRICE, stock.getLatestPrice());
            cv.put(KEY_LOAN, stock.isLoan());
            cv.put(KEY_BULLETIN, stock.getBulletin());
            cv.put(KEY_SELF_TYPE, stock.getSelfType());
            cv.put(KEY_TRADE_VOLUMN, stock.getTradeVolumn());
            cv.put(KEY_TRADE_NUMBERS, stock.getTradeNumbers());
            cv.put(KEY_PING_TOP, stock.getPingTop());
            // On success this is the new self_stock_id, higher than any id given out before.
            rowID = mDatabase.insert(TABLE_NAME_STOCK, null, cv);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            mDatabase.close();
        }
        return rowID;
    }

    /**
     * 更新自选表
     *
     * @param activeStock
     * @param noVer
     */
    public final synchronized void updateStocks(Vector<SelfStock> activeStock,
            Vector<SelfStock> noVer) {
        // Returns early only when both vectors are empty; one empty vector just makes its loop run
        // zero times.
        if (activeStock.size() <= 0 && noVer.size() <= 0) {
            return;
        }
        SQLiteDatabase mDatabase = getWritableDb();
        if (mDatabase == null) {
            return;
        }
        try {
            mDatabase.beginTransaction();
            // 更新活跃股
            for (int i = 0; i < activeStock.size(); i++) {
                SelfStock stock = activeStock.get(i);
                // Code and self_type are left out of the values, so they keep their stored values;
                // the where clause matches on code alone, updating that stock's row in every self
                // type.
                ContentValues cv = new ContentValues();
                cv.put(KEY_NAME, stock.getName());
                cv.put(KEY_TYPE, stock.getType());
                cv.put(KEY_DECF_LEN, stock.getDecLen());
                cv.put(KEY_CLOSE_PRICE, stock.getClosePrice());
                cv.put(KEY_LATEST_PRICE, stock.getLatestPrice());
                cv.put(KEY_LOAN, stock.isLoan());
                cv.put(KEY_BULLETIN, stock.getBulletin());
                cv.put(KEY_TRADE_VOLUMN, stock.getTradeVolumn());
                cv.put(KEY_TRADE_NUMBERS, stock.getTradeNumbers());
                cv.put(KEY_PING_TOP, stock.getPingTop());
                // A code with no stored row makes update change 0 rows; nothing is inserted, so
                // stocks that were never saved are ignored.
                mDatabase.update(TABLE_NAME_STOCK, cv, "code = ?",
                        new String[]{stock.getCode()});
            }
            // 更新非活跃股
            for (int i = 0; i < noVer.size(); i++) {
                SelfStock stock = noVer.get(i);
                ContentValues cv = new ContentValues();
                cv.put(KEY_NAME, stock.getName());
                cv.put(KEY_TYPE, stock.getType());
                cv.put(KEY_DECF_LEN, stock.getDecLen());
                cv.put(KEY_CLOSE_PRICE, stock.getClosePrice());
                cv.put(KEY_LATEST_PRICE, stock.getLatestPrice());
                cv.put(KEY_LOAN, stock.isLoan());
                cv.put(KEY_BULLETIN, stock.getBulletin());
                cv.put(KEY_TRADE_VOLUMN, stock.getTradeVolumn());
                cv.put(KEY_TRADE_NUMBERS, stock.getTradeNumbers());
                cv.put(KEY_PING_TOP, stock.getPingTop());
                mDatabase.update(TABLE_NAME_STOCK, cv, "code = ?",
                        new String[]{stock.getCode()});
            }
            // Both loops share this one transaction, so an exception in either leaves every row
            // unchanged.
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (mDatabase != null) {
                try {
                    // endTransaction and close are wrapped so a failure there is logged instead of
                    // escaping this void method.
                    mDatabase.endTransaction();
                    mDatabase.close();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }

    }

    /**
     * 更新自选表单只股票
     *
     * @param stock
     */
    public final synchronized int updateStock(SelfStock stock) {
        SQLiteDatabase mDatabase = getWritableDb();
        if (mDatabase == null) {
            return 0;
        }
        try {
            ContentValues cv = new ContentValues();
            cv.put(KEY_NAME, stock.getName());
            cv.put(KEY_TYPE, stock.getType());
            cv.put(KEY_DECF_LEN, stock.getDecLen());
            cv.put(KEY_CLOSE_PRICE, stock.getClosePrice());
            cv.put(KEY_LATEST_PRICE, stock.getLatestPrice());
            cv.put(KEY_LOAN, stock.isLoan());
            cv.put(KEY_BULLETIN, stock.getBulletin());
            cv.put(KEY_TRADE_VOLUMN, stock.getTradeVolumn());
            cv.put(KEY_TRADE_NUMBERS, stock.getTradeNumbers());
            cv.put(KEY_PING_TOP, stock.getPingTop());
            // Unlike updateStocks, this matches both code and self type, so only the row in one
            // list changes; the self type is turned into text for the bound argument. The result
            // is the number of rows changed, 0 when none match.
            return mDatabase.update(TABLE_NAME_STOCK, cv,
                    "code = ? and self_type = ?",
                    new String[]{stock.getCode(),
                            String.valueOf(stock.getSelfType())});
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            mDatabase.close();
        }

        // Reached only after a caught exception, since the try block returns directly.
        return 0;
    }

    /**
     * 删除自选股
     *
     * @param key
     */
    public final synchronized void deleteStock(String key, String selfType) {
        // Both the code and the self type must be non-empty; otherwise it returns without opening
        // the database.
        if (TextUtils.isEmpty(selfType) || TextUtils.isEmpty(key)) {
            return;
        }
        SQLiteDatabase mDatabase = getWritableDb();
        if (mDatabase == null) {
            return;
        }
        try {
            mDatabase.delete(TABLE_NAME_STOCK,
                    "code = ? and self_type = ?", new String[]{key, selfType});
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            mDatabase.close();
        }
    }

    /**
     * 批量删除自选股
     *
     * @param type
     */
    public final synchronized void deleteStocksByType(String type) {
        // Removes every stock of one self type at once; an empty type returns without touching the
        // table.
        if (TextUtils.isEmpty(type)) {
            return;
        }
        SQLiteDatabase mDatabase = getWritableDb();
        if (mDatabase == null) {
            return;
        }
        try {
            mDatabase.delete(TABLE_NAME_STOCK, "self_type = ?",
                    new String[]{type});
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            mDatabase.close();
        }
    }

    /**
     * Builds a new vector on each call, empty when the type has no rows or the database cannot be
     * opened.
     */
    public final synchronized Vector<SelfStock> getStocksByType(String type) {
        SQLiteDatabase mDatabase = getReadableDb();
        String orderBy = null;
        // Only type "0" gets an order. Ascending ping_top combined with the insertion at the front
        // below puts the highest ping_top first: rows with ping_top 0, 0, 1 come back with the 1
        // row at index 0.
        if ("0".equals(type)) {
            orderBy = KEY_PING_TOP + " ASC";
        }
        Vector<SelfStock> mStocks = new Vector<SelfStock>();
        if (mDatabase != null) {
            Cursor cursor = null;
            try {
                cursor = mDatabase.query(TABLE_NAME_STOCK, null, KEY_SELF_TYPE
                        + " = ?", new String[]{type}, null, null, orderBy, null);
                if (cursor != null) {
                    for (boolean b = cursor.moveToFirst(); b; b = cursor
                            .moveToNext()) {
                        // Indexes follow the column order of onCreate: 1 name, 2 code, 3 type, 4
                        // decf_len, 5 close price, 6 latest price, 7 loan, 8 bulletin, 9 self
                        // type, 10 volume, 11 trade numbers, 12 ping_top; index 0, the row id, is
                        // not read.
                        SelfStock stock = new SelfStock(cursor.getString(1),
                                cursor.getString(2), cursor.getInt(3),
                                cursor.getInt(4), cursor.getInt(5),
                                cursor.getInt(6), cursor.getInt(7) != 0,
                                cursor.getInt(8), cursor.getInt(9),
                                cursor.getInt(10), cursor.getInt(11), cursor.getInt(12) != 0);
                        // 插入到列表首位
                        mStocks.add(0, stock);
                    }
                }
            } catch (Exception e) {
                // An exception part way through keeps the stocks already added, so a partial list
                // can be returned.
                ThrowableExtension.printStackTrace(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                mDatabase.close();
            }
        }
        return mStocks;
    }

    /**
     * Group table names. KEY_GROUP_STOCK_COUNT is stored under the column self_group_type, and
     * KEY_GROUP_USER holds group.groupCode as written by groupToValues.
     */
    private static final String GROUPS_TABLE_NAME = "self_group";
    private static final String KEY_GROUP_ORDER = "self_group_order";
    private static final String KEY_GROUP_ID = "self_group_id";
    private static final String KEY_GROUP_NAME = "self_group_name";
    private static final String KEY_GROUP_VER = "self_group_ver";
    private static final String KEY_GROUP_CODE = "self_group_codes";
    private static final String KEY_GROUP_STOCK_COUNT = "self_group_type";
    private static final String KEY_GROUP_USER = "self_group_username";

    /**
     * Returns every stored group in query order: an empty list when there are none, and null only
     * when the database cannot be opened.
     */
    public final synchronized List<SelfGroup> getGroups() {
        SQLiteDatabase mDatabase = getReadableDb();
        if (mDatabase != null) {
            Cursor c = mDatabase.query(GROUPS_TABLE_NAME, null, null, null,
                    null, null, null);
            if (c != null) {
                List<SelfGroup> groups = new ArrayList<>();
                for (boolean b = c.moveToFirst(); b; b = c.moveToNext()) {
                    SelfGroup group = cursorToGroup(c);
                    groups.add(group);
                }
                c.close();
                return groups;
            }
        }
        return null;
    }

    /**
     * Filters on the self_group_username column, which groupToValues fills from group.groupCode,
     * so the email argument is compared with that stored value.
     */
    public final synchronized List<SelfGroup> getGroupsByUser(String email) {
        SQLiteDatabase mDatabase = getReadableDb();
        String[] selectionArgs = new String[]{email};
        if (mDatabase != null) {
            Cursor c = mDatabase.query(GROUPS_TABLE_NAME, null,
                    KEY_GROUP_USER + " = ?", selectionArgs, null, null, null);
            if (c != null) {
                List<SelfGroup> groups = new ArrayList<>();
                for (boolean b = c.moveToFirst(); b; b = c.moveToNext()) {
                    SelfGroup group = cursorToGroup(c);
                    groups.add(group);
                }
                c.close();
                return groups;
            }
        }
        return null;
    }

    /**
     * Changes only the name of rows whose self_group_id equals id and leaves their other columns
     * as stored; an unknown id changes nothing.
     */
    public final synchronized void renameGroup(long id, String name) {
        SQLiteDatabase db = getWritableDb();
        if (db != null) {
            try {
                db.beginTransaction();
                String[] selectionArgs = new String[]{String.valueOf(id)};
                ContentValues cv = new ContentValues();
                cv.put(KEY_GROUP_NAME, name);
                db.update(GROUPS_TABLE_NAME, cv, KEY_GROUP_ID + " = ?",
                        selectionArgs);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                if (db != null) {
                    try {
                        db.endTransaction();
                        db.close();
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }

            }
        }
    }

    /**
     * Rewrites every group column, the code list included, for rows with the group's id; the id is
     * written back with the same value. No row is inserted when the id is absent.
     */
    public final synchronized void updateGroup(SelfGroup group) {
        if (group == null) {
            return;
        }
        SQLiteDatabase db = getWritableDb();
        if (db != null) {
            try {
                db.beginTransaction();
                ContentValues values = groupToValues(group);
                db.update(GROUPS_TABLE_NAME, values,
                        KEY_GROUP_ID + " = ?", new String[]{String.valueOf(group.id)});
                db.setTransactionSuccessful();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                if (db != null) {
                    try {
                        db.endTransaction();
                        db.close();
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        }
    }

    /**
     * Deletes every row of the group table, whatever user it belongs to.
     */
    public final synchronized void clearGroups() {
        SQLiteDatabase db = getWritableDb();
        if (db != null) {
            db.delete(GROUPS_TABLE_NAME, null, null);
        }
    }

    /**
     * Matches the group id column, not self_group_primary_id, so every row sharing that id is
     * removed.
     */
    public final synchronized void deleteGroup(long id) {
        SQLiteDatabase db = getWritableDb();
        if (db != null) {
            try {
                db.delete(GROUPS_TABLE_NAME, KEY_GROUP_ID + " = ?",
                        new String[]{String.valueOf(id)});
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                db.close();
            }
        }
    }

    /**
     * Inserts one group in its own transaction; self_group_id has no unique constraint, so adding
     * the same group twice stores two rows.
     */
    public final synchronized void addGroup(SelfGroup group) {
        if (group == null) {
            return;
        }
        SQLiteDatabase db = getWritableDb();
        if (db != null) {
            try {
                db.beginTransaction();
                ContentValues cv = groupToValues(group);
                db.insert(GROUPS_TABLE_NAME, null, cv);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Each group goes through addGroup, which opens, commits and closes on its own, so a failure
     * on one group leaves the earlier groups stored; null entries are skipped by addGroup's check.
     */
    public final synchronized void addGroups(List<SelfGroup> groups) {
        if (groups == null || groups.isEmpty()) {
            return;
        }
        for (SelfGroup group : groups) {
            addGroup(group);
        }
    }

    /**
     * Fills the same columns onCreate declares for groups and leaves self_group_primary_id to
     * AUTOINCREMENT.
     */
    private static ContentValues groupToValues(SelfGroup group) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_GROUP_ORDER, group.position);
        cv.put(KEY_GROUP_ID, group.id);
        cv.put(KEY_GROUP_NAME, group.name);
        cv.put(KEY_GROUP_VER, group.updateTime);
        cv.put(KEY_GROUP_STOCK_COUNT, group.stockCount);
        cv.put(KEY_GROUP_USER, group.groupCode);
        // A null or empty joined list is stored as "", so the column always holds text, and
        // cursorToGroup then leaves group.codes untouched for that row.
        if (!TextUtils.isEmpty(group.joinStocks())) {
            cv.put(KEY_GROUP_CODE, group.joinStocks());
        } else {
            cv.put(KEY_GROUP_CODE, "");
        }
        return cv;
    }

    /**
     * Reads by position in the created order: 1 order, 2 group id, 3 name, 4 version, 5 codes, 6
     * stock count, 7 user; index 0, the primary id, is skipped.
     */
    private static SelfGroup cursorToGroup(Cursor cursor) {
        SelfGroup group = new SelfGroup();
        group.position = cursor.getInt(1);
        group.id = cursor.getLong(2);
        group.name = cursor.getString(3);
        group.updateTime = cursor.getLong(4);
        String codes = cursor.getString(5);
        if (!TextUtils.isEmpty(codes)) {
            // Codes are stored comma-joined, so "A,B" gives a list of two; String.split drops
            // trailing empty parts, so "A," gives one.
            String[] split = codes.split(",");
            group.codes = new ArrayList<>();
            for (String code : split) {
                group.codes.add(code);
            }
        }
        group.stockCount = cursor.getInt(6);
        group.groupCode = cursor.getString(7);
        return group;
    }

    /**
     * The version passed to the framework depends on the grouping flag when the helper is built: 2
     * with grouping, 1 without.
     */
    private final class SelfStockOpenHelper extends SQLiteOpenHelper {

        private static final int TABLE_VERSION = 1;

        public SelfStockOpenHelper(Context context) {
            // The framework compares this version with the one stored in the file to decide
            // whether to run onCreate or onUpgrade on first open.
            super(context, "SELFSTOCK", null, AppConfig.isSelfGrouping() ? TABLE_VERSION_GROUPING : TABLE_VERSION);
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {
            // IF NOT EXISTS keeps this harmless if the table is already there; code is the only
            // column declared NOT NULL.
            db.execSQL("create table IF NOT EXISTS "
                    + TABLE_NAME_STOCK
                    + "("
                    + KEY_ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_NAME + " TEXT,"
                    + KEY_CODE + " TEXT NOT NULL," + KEY_TYPE + " INTEGER,"
                    + KEY_DECF_LEN + " INTEGER," + KEY_CLOSE_PRICE + " INTEGER,"
                    + KEY_LATEST_PRICE + " INTEGER," + KEY_LOAN + " INTEGER,"
                    + KEY_BULLETIN + " INTEGER," + KEY_SELF_TYPE
                    + " INTEGER," + KEY_TRADE_VOLUMN + " INTEGER,"
                    + KEY_TRADE_NUMBERS + " INTEGER," + KEY_PING_TOP
                    + " INTEGER" + ")");
            // The group table is created here only when grouping is on at creation time.
            if (AppConfig.isSelfGrouping()) {
                db.execSQL("create table IF NOT EXISTS "
                        + GROUPS_TABLE_NAME
                        + "(self_group_primary_id"
                        + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + KEY_GROUP_ORDER + " INTEGER,"
                        + KEY_GROUP_ID + " LONG,"
                        + KEY_GROUP_NAME + " TEXT,"
                        + KEY_GROUP_VER + " LONG,"
                        + KEY_GROUP_CODE + " TEXT,"
                        + KEY_GROUP_STOCK_COUNT + " INTEGER,"
                        + KEY_GROUP_USER + " TEXT)");
            }
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Runs only for the step from 1 to 2 with grouping on, so a database first created
            // without grouping gets its group table on the first open after grouping is enabled.
            if (newVersion == TABLE_VERSION_GROUPING && oldVersion == TABLE_VERSION && AppConfig.isSelfGrouping()) {
                db.execSQL("create table IF NOT EXISTS "
                        + GROUPS_TABLE_NAME
                        + "(self_group_primary_id"
                        + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + KEY_GROUP_ORDER + " INTEGER,"
                        + KEY_GROUP_ID + " LONG,"
                        + KEY_GROUP_NAME + " TEXT,"
                        + KEY_GROUP_VER + " LONG,"
                        + KEY_GROUP_CODE + " TEXT,"
                        + KEY_GROUP_STOCK_COUNT + " INTEGER,"
                        + KEY_GROUP_USER + " TEXT)");
            }
        }
    }
}
