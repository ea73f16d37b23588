package com.android.dazhihui.ui.delegate.model;

import com.android.dazhihui.ui.delegate.account.TradeConstants;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 交易会话: 登录后的账户信息与会话字段, 以及交易请求的创建.
 * <p>
 * The login hands the session fields (token 21010 and the fields the server wants in every request)
 * to {@link #setAccountResult}; each request made by {@link #createRequest} carries them. A session
 * is logged in while it holds them.
 */
public final class TradeSession {
    public static final int SESSION_TYPE_OPTION = 2;

    /** Shareholder accounts: {market (1021), account (1019), default flag (1394)}. */
    public static String[][] accountList;
    public static String[][] shareholderAccounts;
    public static String[][] shareholders;
    public static String[][] accounts;
    public static String[][] accountTypes;

    /** Type of the login account (0 资金账户, 1 客户号 ...). */
    public static int accountType;
    /** Account logged in: 0 普通账户, 1 信用账户 (融资融券), 2 期权账户; set by the login. */
    public static int tradeType;
    public static String tradeTypeName;
    public static int sessionType;
    public static int sessionState;
    public static int tabIndex;
    public static int loginType;
    public static int marketType;
    public static int accountMode;
    public static int currentAccountId;
    public static int type;
    public static int sessionMode;
    public static int sessionFlag;
    public static int queryMode;
    public static int riskTestMode;
    public static boolean secureMode;

    public static boolean loggedIn;
    public static boolean loginDone;
    public static boolean switchFlag;
    public static boolean pageHandled;
    public static boolean gotoHandled;
    public static boolean pendingSwitch;
    public static boolean isFromSynchronous;

    public static String pendingUrl;
    public static String riskLevel;
    public static String riskInfo;
    public static String userId;
    public static String savedAccount;
    public static String lastWinningAccount;
    public static String financialMallUrl;
    public static String tipFlag;
    public static String pendingAccount;
    public static String mallMessage;
    public static String fromSynchronousName;
    public static String cacheKey;
    public static String accountNo;
    public static String fundList;
    public static Object pendingItem;
    /** Key the accounts are saved under, set by the login. */
    public static String savedAccountKey;

    // Fields of the logged-in session, put into every request
    private static TradeResult sessionFields;

    private TradeSession() {
    }

    // ---------------------------------------------------------------- session

    /** Sets the session fields after a login, or ends the session with null. */
    public static void setAccountResult(TradeResult fields) {
        sessionFields = fields;
        loggedIn = fields != null;
        if (fields == null) {
            loginDone = false;
        }
    }

    public static void setTradeResult(TradeResult fields) { setAccountResult(fields); }

    public static void setLastResult(TradeResult fields) { setAccountResult(fields); }

    public static void setResult(TradeResult fields) { setAccountResult(fields); }

    public static boolean isLoggedIn() {
        return sessionFields != null;
    }

    public static boolean isActive() { return isLoggedIn(); }

    public static boolean isLoginSuccess() { return isLoggedIn(); }

    public static boolean isSessionValid() { return isLoggedIn(); }

    public static boolean isLogin() { return isLoggedIn(); }

    /** Ends the session: its fields, accounts and keys are dropped. */
    public static void clearSession() {
        setAccountResult(null);
        accountList = null;
        shareholderAccounts = null;
        shareholders = null;
        accounts = null;
        Packet2.reset();
    }

    public static void logout() { clearSession(); }

    /** A change of the privacy agreement ends the trade session: the user logs in again. */
    public static void onPrivacyAgreementChanged() { clearSession(); }

    /** Whether a table of the database has the column (for upgrades that add columns). */
    public static boolean hasColumn(android.database.sqlite.SQLiteDatabase db, String table, String column) {
        android.database.Cursor cursor = null;
        try {
            cursor = db.query(table, null, null, null, null, null, null, "0");
            return cursor.getColumnIndex(column) != -1;
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void clearSessionData() { clearSession(); }

    public static void clearLoginState() { clearSession(); }

    /**
     * Opens the trade login screen, handing it the trade type, the stock code (or null) and the
     * id of the trade screen to go to after the login.
     */
    public static void openTrade(android.content.Context context, int type, String code, int screenId) {
        android.content.Intent intent = new android.content.Intent();
        intent.setClassName(context, "com.android.dazhihui.ui.delegate.screen.TradeLogin");
        intent.putExtra("type", type);
        intent.putExtra("code", code);
        intent.putExtra("screenId", screenId);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the trade login screen with no trade screen to go to after it. */
    public static void openLogin(android.content.Context context) {
        openLogin(context, 0);
    }

    /** Opens the trade login screen for the trade type (0 普通, 1 信用). */
    public static void openLogin(android.content.Context context, int type) {
        openTrade(context, type, null, 0);
    }

    public static void openLoginPage(android.content.Context context) {
        openLogin(context, 0);
    }

    /** Opens the trade login screen from the activity in front. */
    public static void openLoginPage() {
        openLogin(com.android.dazhihui.notification.AppContext.getInstance().getCurrentActivity(), 0);
    }

    /** Key the trade accounts were saved under by the last login, or null when none was saved. */
    public static String getSavedAccountKey() {
        return savedAccountKey;
    }

    /** Key of the trade accounts: the saved one, else the device's key. */
    public static String getAccountKey() {
        String saved = getSavedAccountKey();
        return saved == null ? com.android.dazhihui.database.AccountCache.defaultAccountKeys[0] : saved;
    }

    /** The account of the session (1203 of the login), or the account logged in. */
    public static String getSessionCode() {
        String code = sessionFields == null ? null : sessionFields.getRequestValue("1203");
        return code == null ? TradeConstants.currentAccount : code;
    }

    public static void resetLogin() {
        setAccountResult(null);
    }

    public static boolean isNormalLogin() {
        return tradeType == 0;
    }

    public static boolean isCreditLogin() {
        return tradeType == 1;
    }

    /** Token of the session (21010), or null. */
    public static String getSessionToken() {
        return sessionFields == null ? null : sessionFields.getRequestValue("21010");
    }

    public static String getSessionId() { return getSessionToken(); }

    /** Whether clientId is the account logged in. */
    public static boolean isTradeAccount(String clientId) {
        return isLoggedIn() && clientId != null && clientId.equals(TradeConstants.currentAccount);
    }

    // ---------------------------------------------------------------- requests

    /** A request of the protocol with the session's fields. */
    public static TradeResult createRequest(String protocol) {
        TradeResult request = new TradeResult(protocol);
        request.putAll(sessionFields);
        return request;
    }

    public static TradeResult newRequest(String protocol) { return createRequest(protocol); }

    public static TradeResult create(String protocol) { return createRequest(protocol); }

    public static TradeResult buildRequest(String protocol) { return createRequest(protocol); }

    public static TradeResult createResult(String protocol) { return createRequest(protocol); }

    public static TradeResult newResult(String protocol) { return createRequest(protocol); }

    // ---------------------------------------------------------------- accounts

    /** Market (type) name of an account type code, e.g. "3" 上海A股; the code itself if unknown. */
    public static String getMarketName(String code) {
        if (code != null) {
            for (String[] pair : TradeConstants.accountTypeTable) {
                if (pair[0].equals(code.trim())) {
                    return pair[1];
                }
            }
        }
        return code == null ? "" : code;
    }

    public static String getAccountTypeName(String code) { return getMarketName(code); }

    public static String getTypeName(String code) { return getMarketName(code); }

    public static String marketName(String code) { return getMarketName(code); }

    public static boolean hasShareholderAccount() {
        return accountList != null && accountList.length > 0;
    }

    /** Shareholder account of a market: its default account, else the last one listed; null if none. */
    public static String getAccountForMarket(String market) {
        String found = null;
        if (accountList != null && market != null) {
            for (String[] row : accountList) {
                if (market.equals(row[0])) {
                    if ("1".equals(row[2])) {
                        return row[1];
                    }
                    found = row[1];
                }
            }
        }
        return found;
    }

    // ---------------------------------------------------------------- dates

    /** yyyyMMdd of today moved by offset days. */
    public static String getDate(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(calendar.getTime());
    }

    public static String getDateByOffset(int offset) { return getDate(offset); }

    public static String getDateString(int offset) { return getDate(offset); }

    public static String getOffsetDate(int offset) { return getDate(offset); }

    public static String offsetDate(int offset) { return getDate(offset); }

    public static String dateOffset(int offset) { return getDate(offset); }

    public static String getToday() { return getDate(0); }

    public static String getCurrentDate() { return getDate(0); }

    public static String today() { return getDate(0); }

    public static String getTodayDate() { return getDate(0); }

    public static String currentDate() { return getDate(0); }

    /** Two digits of a month, day or hour, e.g. 5 gives "05". */
    public static String pad(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    public static String formatDatePart(int value) { return pad(value); }

    public static String twoDigits(int value) { return pad(value); }

    /** The phone's IMEI, or null when it can't be read (no permission, no phone). */
    @android.annotation.SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei() {
        try {
            android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) com.android.dazhihui.DzhApplication
                    .getAppContext().getSystemService(android.content.Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    /** The SIM's IMSI, or null when it can't be read. */
    @android.annotation.SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImsi() {
        try {
            android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) com.android.dazhihui.DzhApplication
                    .getAppContext().getSystemService(android.content.Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getSubscriberId();
        } catch (Exception e) {
            return null;
        }
    }

    /** The Wi-Fi MAC address, or null when it can't be read. */
    @android.annotation.SuppressLint("HardwareIds")
    public static String getMacAddress() {
        try {
            android.net.wifi.WifiManager wm = (android.net.wifi.WifiManager) com.android.dazhihui.DzhApplication
                    .getAppContext().getApplicationContext().getSystemService(android.content.Context.WIFI_SERVICE);
            return wm == null || wm.getConnectionInfo() == null ? null : wm.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return null;
        }
    }

    /** The second device id: the system's ANDROID_ID. */
    @android.annotation.SuppressLint("HardwareIds")
    public static String getSecondaryDeviceId() {
        return android.provider.Settings.Secure.getString(com.android.dazhihui.DzhApplication.getAppContext()
                .getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    /** The application's label as the launcher shows it. */
    public static String getAppName(android.content.Context context) {
        android.content.pm.ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }
}
