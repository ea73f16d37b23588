package com.android.dazhihui.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.DzhApplication;
import com.google.gson.Gson;

import java.lang.reflect.Field;

/**
 * 交易账户缓存: the trade accounts kept on this device.
 * <p>
 * The cache is held in the static fields below. Each field belongs to a numbered slot; save(slot)
 * (called also saveItem, saveData, sync, update, sendRequest and dispatch by the screens) stores
 * that slot's fields in the "ACCOUNTCACHE" database, and getInstance() reads all slots back on
 * first use. The same database holds the trade dictionary (table trade_dict) that the trade login
 * brings. Names in one group of a slot stand for one value: the screens use several names for
 * it, so storing the slot hands the changed value to every name of the group.
 */
public final class AccountCache extends SQLiteOpenHelper {
    /** Keys the accounts are kept under when the login saved none: the device's key. */
    public static String[] defaultAccountKeys = {AppConfig2.getAccountKey()};

    // Slot 19: the one-key login's account and its decoded password.
    public static String[] accountData;
    // Slot 25: the trade accounts the phone login brought: {market, account, password}.
    public static String[][] tradeAccounts;
    // Slot 34: the login's account code and the phone fields.
    public static String accountCode;
    public static String[] fieldCodes;
    // Slot 39: the trade accounts that logged in: {type, branch, account, type code, branch abbr, ?, label}.
    public static String[][] cachedRows;
    public static String[][] accounts;
    public static String[][] records;
    public static String[][] accountRows;
    public static String[][] presetAccounts;
    public static String[] savedLoginInfo;
    // Slot 43: the phone login: {phone, password or verify code}.
    public static String[] mobileAccount;
    public static String[] mobileInfo;
    public static String[] cachedAccount;
    public static String[] phoneArgs;
    public static String[] ACCOUNT_INFO;
    public static String[] loginInfo;
    public static String[] phones;
    public static String[] phoneNumbers;
    public static String[] mobileNumbers;
    public static String[] accountList;
    public static String[] accountIds;
    public static String[] userInfo;
    public static String[] userCodes;
    public static String[] commInfo;
    // Slot 47: minutes the trade login stays on line (保持在线), also read as idleLimit: minutes without use before the trade session ends (0: never).
    public static int onlineTime;
    public static int idleLimit;
    // Slot 48: the login state.
    public static int loginState;
    // Slots 56 and 57: fund records {code, market, info, flag} and {code, market, info}.
    public String[][] fundSearchRecords;
    public String[][] fundHistoryRecords;
    public String[][] searchHistory;
    public String[][] publicFundCompanies;
    public static String[][] fundRecords;
    public static String[][] fundShortRecords;
    // Slot 58: the current trade account and client id.
    public static String currentAccount;
    public static String clientId;
    // Slot 59: the branch list as the server sent it, and as a table.
    public static String branchData;
    public static String[][] branchTable;
    // Slot 60: the keys whose sign prompt was shown, comma separated.
    public static String signPromptRecords;
    // Slot 62: saved shareholder accounts {type, account, password, name}.
    public static String[][] accountTable;
    public String[][] savedRecords;
    public static String[][] entries;
    // Slots 63 to 67: the trade and margin menus the user arranged, and the account key.
    public static String[] tradeCommonFunctions;
    public static String[] tradeMainFunctions;
    public static String[] tradeFunctionIds;
    public static String[] commonMenuNames;
    public static String[] marginMainFunctions;
    public static String[] mainFunctionNames;
    public static String[] marginFunctionIds;
    public static String accountKey;
    // Slots 49 to 51: caches the trade login drops when it clears.
    public static String[][] cache1;
    public static String[][] cache2;
    public static String[][] cache3;

    /** slot -> groups of names that stand for one value (the first name is the stored one). */
    private static final Object[][] SLOTS = {
            {19, new String[]{"accountData"}},
            {25, new String[]{"tradeAccounts"}},
            {34, new String[]{"accountCode"}, new String[]{"fieldCodes"}},
            {39, new String[]{"accounts", "cachedRows", "records", "accountRows", "presetAccounts"},
                    new String[]{"savedLoginInfo"}},
            {43, new String[]{"mobileAccount", "mobileInfo", "cachedAccount", "phoneArgs", "ACCOUNT_INFO",
                    "loginInfo", "phones", "phoneNumbers", "mobileNumbers", "accountList", "accountIds",
                    "userInfo", "commInfo"}, new String[]{"userCodes"}},
            {47, new String[]{"onlineTime", "idleLimit"}},
            {48, new String[]{"loginState"}},
            {56, new String[]{"fundRecords", "fundSearchRecords"}},
            {57, new String[]{"fundShortRecords", "fundHistoryRecords", "searchHistory"}},
            {58, new String[]{"currentAccount"}, new String[]{"clientId"}},
            {59, new String[]{"branchData"}, new String[]{"branchTable"}},
            {60, new String[]{"signPromptRecords"}},
            {62, new String[]{"accountTable", "savedRecords", "entries"}},
            {63, new String[]{"tradeCommonFunctions"}},
            {64, new String[]{"tradeMainFunctions"}, new String[]{"tradeFunctionIds"}},
            {65, new String[]{"commonMenuNames"}, new String[]{"marginMainFunctions"}},
            {66, new String[]{"mainFunctionNames"}, new String[]{"marginFunctionIds"}},
            {67, new String[]{"accountKey"}},
            {49, new String[]{"cache1"}},
            {50, new String[]{"cache2"}},
            {51, new String[]{"cache3"}},
    };

    private static AccountCache instance;
    /** The database a caller opened through getWritableDatabase, for its own statements. */
    public SQLiteDatabase database;
    private final Gson gson = new Gson();
    /** The JSON last stored or read for each group, to see which name of a group has changed. */
    private final java.util.Map<String, String> synced = new java.util.HashMap<String, String>();

    private AccountCache(Context context) {
        super(context, "ACCOUNTCACHE", null, 1);
    }

    public static synchronized AccountCache getInstance() {
        if (instance == null) {
            instance = new AccountCache(DzhApplication.getInstance().getApplicationContext());
            instance.load();
        }
        return instance;
    }

    /** Makes sure the stored slots have been read into the fields. */
    public static void refresh() {
        getInstance();
    }

    private Field field(String name) {
        try {
            return AccountCache.class.getDeclaredField(name);
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object get(String name) {
        try {
            Field f = field(name);
            return f.get(java.lang.reflect.Modifier.isStatic(f.getModifiers()) ? null : this);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private void set(String name, Object value) {
        try {
            Field f = field(name);
            f.set(java.lang.reflect.Modifier.isStatic(f.getModifiers()) ? null : this, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object[] slot(int id) {
        for (Object[] s : SLOTS) {
            if ((Integer) s[0] == id) {
                return s;
            }
        }
        return null;
    }

    private synchronized void load() {
        Cursor c = null;
        try {
            c = getReadableDatabase().query(TABLE, new String[]{"name", "value"}, null, null, null, null, null);
            while (c.moveToNext()) {
                String name = c.getString(0);
                String json = c.getString(1);
                for (Object[] s : SLOTS) {
                    for (int i = 1; i < s.length; i++) {
                        String[] group = (String[]) s[i];
                        if (group[0].equals(name)) {
                            Object value = gson.fromJson(json, field(name).getGenericType());
                            for (String n : group) {
                                set(n, value);
                            }
                            synced.put(name, json);
                        }
                    }
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** Stores the fields of the slot; a group takes the value of its name that changed. */
    public synchronized void save(int id) {
        Object[] s = slot(id);
        if (s == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        for (int i = 1; i < s.length; i++) {
            String[] group = (String[]) s[i];
            String before = synced.containsKey(group[0]) ? synced.get(group[0]) : gson.toJson(null);
            Object value = get(group[0]);
            String json = gson.toJson(value);
            for (String n : group) {
                String j = gson.toJson(get(n));
                if (!j.equals(before)) {
                    value = get(n);
                    json = j;
                    break;
                }
            }
            for (String n : group) {
                set(n, value);
            }
            ContentValues cv = new ContentValues();
            cv.put("slot", id);
            cv.put("name", group[0]);
            cv.put("value", json);
            db.insertWithOnConflict(TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            synced.put(group[0], json);
        }
    }

    public void saveItem(int id) {
        save(id);
    }

    public void saveData(int id) {
        save(id);
    }

    public void sync(int id) {
        save(id);
    }

    public void update(int id) {
        save(id);
    }

    public void sendRequest(int id) {
        save(id);
    }

    public void dispatch(int id) {
        save(id);
    }

    public void updateState(int id) {
        save(id);
    }

    /** Forgets every slot, in the fields and in the store (the trade dictionary stays). */
    public synchronized void clear() {
        for (Object[] s : SLOTS) {
            for (int i = 1; i < s.length; i++) {
                for (String n : (String[]) s[i]) {
                    set(n, field(n).getType() == int.class ? (Object) 0 : null);
                }
            }
        }
        synced.clear();
        getWritableDatabase().delete(TABLE, null, null);
    }

    /** Adds one row to the table, the values in the order of its columns. */
    public synchronized void insertRows(String table, String[] row) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.query(table, null, null, null, null, null, null, "0");
        String[] columns = c.getColumnNames();
        c.close();
        ContentValues cv = new ContentValues();
        for (int i = 0; i < row.length && i < columns.length; i++) {
            cv.put(columns[i], row[i]);
        }
        db.insert(table, null, cv);
    }

    /** Forgets the phone login (slot 43), in the fields and in the store. */
    public synchronized void clearLogin() {
        Object[] s = slot(43);
        for (int i = 1; i < s.length; i++) {
            for (String n : (String[]) s[i]) {
                set(n, null);
            }
            synced.remove(((String[]) s[i])[0]);
        }
        getWritableDatabase().delete(TABLE, "slot=?", new String[]{"43"});
    }

    /** The trade dictionary rows of the trade type, on the first (columns trade_mode, dict_key, dict_code, dict_types, dict_names). */
    public synchronized Cursor query(String tradeType) {
        Cursor c = getReadableDatabase().query(DICT_TABLE, null,
                "trade_mode=?", new String[]{String.valueOf(tradeType)}, null, null, null);
        c.moveToFirst();
        return c;
    }

    /** The names (column titles) and types (field keys), comma separated, of one dictionary entry, or null when the cache has none. */
    public synchronized String[] query(String tradeType, String code) {
        Cursor c = getReadableDatabase().query(DICT_TABLE, new String[]{"dict_names", "dict_types"},
                "trade_mode=? AND dict_code=?", new String[]{String.valueOf(tradeType), String.valueOf(code)}, null, null, null);
        try {
            if (c.moveToFirst()) {
                return new String[]{c.isNull(0) ? "" : c.getString(0), c.isNull(1) ? "" : c.getString(1)};
            }
            return null;
        } finally {
            c.close();
        }
    }

    /** Closes the database; the next use opens it again. */
    @Override
    public synchronized void close() {
        super.close();
    }

    private static final String TABLE = "slots";
    private static final String DICT_TABLE = "trade_dict";

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (slot INTEGER, name TEXT PRIMARY KEY, value TEXT)");
        db.execSQL("CREATE TABLE " + DICT_TABLE + " (trade_mode TEXT, dict_key TEXT, dict_code TEXT, dict_types TEXT, dict_names TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
