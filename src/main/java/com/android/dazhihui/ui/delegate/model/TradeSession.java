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

    /** Account logged in, as tradeType (0 普通, 1 信用, 2 期权); set by the login with it. */
    public static int accountType;
    /** Account logged in: 0 普通账户, 1 信用账户 (融资融券), 2 期权账户; set by the login. */
    public static int tradeType;
    public static String tradeTypeName;
    public static int sessionType;
    public static int sessionState;
    public static int tabIndex;
    public static int loginType;
    /** Account logged in, as tradeType (0 普通, 1 信用, 2 期权); set by the login with it. */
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
    /** Code of the stock or fund whose trade screen the login opens after it (openTrade), or null. */
    public static String pendingCode;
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

    /** The stock trade's dictionary (the holdings' columns, 11147) is the one the next lookups read. */
    public static void prepareDictionary() {
        tradeTypeName = "trade";
    }

    /** Ends the session: its fields, accounts and keys are dropped; the next login goes to its page (gotoFlag) again. */
    public static void clearSession() {
        setAccountResult(null);
        gotoHandled = false;
        accountList = null;
        shareholderAccounts = null;
        shareholders = null;
        accounts = null;
        Packet2.reset();
    }

    public static void logout() { clearSession(); }

    /** Unified login: the trade tab opens with no session but its last account mode. */
    public static void initSession() {
        if (!isLoggedIn()) {
            tabIndex = Math.max(tabIndex, 0);
        }
    }

    /** The mode (0 normal, 1 margin, 2 options) the next login opens. */
    public static void setEntrustMode(int mode) {
        tabIndex = mode;
    }

    /** A login of another account starts: the session held so far ends. */
    public static void beginLogin() {
        switchFlag = false;
        clearSession();
    }

    /** The logged-in user switches to another account mode: a new login follows. */
    public static void beginSwitch() {
        beginLogin();
        switchFlag = true;
    }

    /** A change of the privacy agreement ends the trade session: the user logs in again. */
    public static void onPrivacyAgreementChanged() { clearSession(); }

    /**
     * After the privacy agreement: while the phone-state permission is not granted, opens the
     * permission notice (FullScreenDialogActivity in agreement mode, which asks for it and then starts
     * the app) and returns true; else false, and the caller starts the app itself.
     */
    public static boolean handlesAgreement(android.app.Activity activity) {
        if (com.android.dazhihui.util.PermissionRequester.hasPermissions(activity,
                new String[] {android.Manifest.permission.READ_PHONE_STATE})) {
            return false;
        }
        android.content.Intent intent = new android.content.Intent(activity,
                com.android.dazhihui.ui.screen.FullScreenDialogActivity.class);
        intent.putExtra("type", "0");
        intent.putExtra("title", activity.getString(com.android.dazhihui.R.string.permission_notice_title));
        intent.putExtra("content", activity.getString(com.android.dazhihui.R.string.permission_notice));
        intent.putExtra("dtqxxy", true);
        activity.startActivity(intent);
        return true;
    }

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
     * id of the trade screen to go to after the login. A stock's 买入, 卖出 or 撤单 (screen 0, 1, 2 with
     * its code; type is then the stock's type) opens the ordinary login, which goes on to that tab of
     * the stock trade (functions 80001 to 80003) with the code filled in; so do a fund chart's 买入 and
     * 卖出 (screen 11, 13 with its quote code, OF and the fund's) to the fund's 申购 and 赎回 (31202,
     * 31203 as EntrustLauncher names them), and the new-stock notice (screen 49) to 新股申购 (80008).
     */
    public static void openTrade(android.content.Context context, int type, String code, int screenId) {
        int page = java.util.Arrays.asList(0, 1, 2, 11, 13, 49).indexOf(screenId);
        pendingCode = page >= 0 && code != null ? code.replaceFirst("^OF", "") : null;
        if (pendingCode != null || screenId == 49) {
            android.os.Bundle bundle = new android.os.Bundle();
            bundle.putString("gotoFlag", new String[] {context.getString(com.android.dazhihui.R.string.trade_function_id_80001),
                    context.getString(com.android.dazhihui.R.string.trade_function_id_80002), context.getString(com.android.dazhihui.R.string.trade_function_id_80003),
                    "31202", "31203", context.getString(com.android.dazhihui.R.string.trade_function_id_80008)}[page]);
            bundle.putInt("entrust_mode", 0);
            com.android.dazhihui.ui.mall.MallManager.getInstance().setNavBundle(bundle);
        }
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

    /** Opens the risk evaluation (风险测评) of the given type (2 the usual test, 7 the OTC one). */
    public static void startRiskTest(android.app.Activity activity, int type) {
        if (activity == null) {
            return;
        }
        android.content.Intent intent = new android.content.Intent();
        intent.setClassName(activity, "com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew");
        intent.putExtra("type", type);
        activity.startActivity(intent);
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

    /** The logged-in fund account (1016) the advisor pages know the user by, or "" without a session. */
    public static String getAppSign() {
        String account = sessionFields == null ? null : sessionFields.getRequestValue("1016");
        return account == null ? "" : account;
    }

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

    /** The rows of accountList whose market code (column 0) is one of markets, in their order. */
    public static String[][] buildOptions(String[] markets) {
        java.util.List<String[]> rows = new java.util.ArrayList<>();
        if (accountList != null) {
            for (String[] row : accountList) {
                if (java.util.Arrays.asList(markets).contains(row[0])) {
                    rows.add(row);
                }
            }
        }
        return rows.toArray(new String[0][]);
    }

    /** Opens the trade login (its tab type in "type") from the screen in front. */
    public static void startLogin(int type) {
        com.android.dazhihui.ui.screen.BaseActivity activity = com.android.dazhihui.notification.AppContext.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putInt("type", type);
        activity.startActivity(com.android.dazhihui.ui.delegate.screen.TradeLogin.class, bundle);
    }

    /** A dotted IPv4 address ("a.b.c.d", each 0-255). */
    public static boolean isIpv4Address(String address) {
        if (address == null) {
            return false;
        }
        String[] parts = address.trim().split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            if (part.isEmpty() || part.length() > 3 || !part.chars().allMatch(Character::isDigit) || Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }

    /** An IPv6 address: hex groups of up to four digits split by ':', with at most one "::". */
    public static boolean isIpv6Address(String address) {
        if (address == null || address.trim().isEmpty()) {
            return false;
        }
        String a = address.trim();
        if (a.startsWith("[") && a.endsWith("]")) {
            a = a.substring(1, a.length() - 1);
        }
        int doubleColon = a.indexOf("::");
        if (doubleColon >= 0 && a.indexOf("::", doubleColon + 1) >= 0) {
            return false;
        }
        String[] groups = a.split(":", -1);
        int filled = 0;
        for (int i = 0; i < groups.length; i++) {
            String g = groups[i];
            if (g.isEmpty()) {
                continue;
            }
            if (g.length() > 4 || !g.matches("[0-9a-fA-F]+")) {
                return false;
            }
            filled++;
        }
        return doubleColon >= 0 ? filled < 8 : filled == 8 && groups.length == 8;
    }

    /**
     * Whether a pushed message is meant for this app's broker: its "bct"/"bcv" pair names the
     * brokers (codes separated by commas); a message naming none is for all.
     */
    public static boolean checkBrokerCode(String codeType, String codeValues) {
        if (codeType == null || codeType.trim().isEmpty() || codeValues == null || codeValues.trim().isEmpty()) {
            return true;
        }
        String flag = String.valueOf(com.android.dazhihui.util.AppConfig.getFlag());
        for (String code : codeValues.split(",")) {
            if (code.trim().equals(flag)) {
                return true;
            }
        }
        return false;
    }

    /** A user's setting (key) kept in the preferences, as a number; one never set reads 1 (on). */
    public static int getConfigInt(String user, String key) {
        String value = com.android.dazhihui.util.PreferenceStore.getInstance(com.android.dazhihui.DzhApplication.getInstance())
                .getString(user + "_" + key);
        try {
            return value.isEmpty() ? 1 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /** Keeps a user's setting (key) in the preferences. */
    public static void setConfig(String user, String key, String value) {
        com.android.dazhihui.util.PreferenceStore.getInstance(com.android.dazhihui.DzhApplication.getInstance())
                .putString(user + "_" + key, value);
    }

    /** Currency names of the trade server's codes (field 1028): "0" 人民币, "1" 美元, "2" 港币. */
    private static final String[] CURRENCY_NAMES = {"人民币", "美元", "港币"};

    /** Opens a document of the trade server (a contract file) at url in the phone's viewer for it. */
    public static void openUrl(android.content.Context context, String url) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            android.widget.Toast.makeText(context, "无法打开该文件", android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    /** Currency name of a currency code (field 1028); the code itself if unknown. */
    public static String getCurrencyName(String code) {
        return formatValue("1028", code);
    }

    /** Currency code (field 1028) of a currency name; the name itself if unknown. */
    public static String getCurrencyCode(String name) {
        for (int i = 0; i < CURRENCY_NAMES.length; i++) {
            if (CURRENCY_NAMES[i].equals(name)) {
                return String.valueOf(i);
            }
        }
        return name;
    }

    /** A field of a trade answer for display: a currency code (1028) as its name, others trimmed. */
    public static String formatValue(String key, String value) {
        if (value == null) {
            return "";
        }
        value = value.trim();
        if ("1028".equals(key)) {
            try {
                int code = Integer.parseInt(value);
                if (code >= 0 && code < CURRENCY_NAMES.length) {
                    return CURRENCY_NAMES[code];
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return value;
    }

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

    /** First day of a history query's default range: the last seven days, today included. */
    public static String getDefaultStartDate() { return getDate(-6); }

    /** Last day of a history query's default range: today. */
    public static String getDefaultEndDate() { return getDate(0); }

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

    /**
     * A price text with the given number of decimals (rounded half up); a negative count or a
     * text that is no number leaves the text as it is.
     */
    public static String formatDecimal(String value, int decimals) {
        String v = value == null ? "" : value.trim();
        if (decimals < 0 || v.length() == 0) {
            return v;
        }
        try {
            return new java.math.BigDecimal(v).setScale(decimals, java.math.RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return v;
        }
    }

    /** A price that is no number or not above zero becomes "" (no price); others are trimmed. */
    public static String normalizePrice(String price) {
        String p = price == null ? "" : price.trim();
        try {
            return Double.parseDouble(p) > 0 ? p : "";
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * The price an entrust screen fills in: for a buy (the action names 买/申购/认购) the best sell
     * price, else the best buy price; when that one is missing the other best price, then the
     * first and second fallback (latest price, reference price ...); "" when none is a price.
     */
    public static String getDefaultPrice(String action, String buy1, String sell1, String fallback1, String fallback2) {
        String a = action == null ? "" : action;
        boolean buy = a.contains("买") || a.contains("申购") || a.contains("认购");
        String[] order = buy ? new String[] {sell1, buy1, fallback1, fallback2}
                : new String[] {buy1, sell1, fallback1, fallback2};
        for (String p : order) {
            String n = normalizePrice(p);
            if (n.length() > 0) {
                return n;
            }
        }
        return "";
    }

    /** Entrust ways (1213) of the three-board markets 股转A/B: a limit order, then the market orders. */
    private static final String[] THREE_BOARD_ENTRUST_NAMES = {"限价委托", "对手方最优价格", "本方最优价格",
            "最优五档即时成交剩余撤销", "最优五档即时成交剩余转限价"};
    private static final String[] THREE_BOARD_ENTRUST_CODES = {"0", "a", "b", "c", "d"};

    /** The names of the entrust ways of a trade market (1021); other markets have the limit order only. */
    public static String[] getEntrustTypeNames(String market) {
        return "9".equals(market) || "10".equals(market) ? THREE_BOARD_ENTRUST_NAMES.clone() : new String[] {"限价委托"};
    }

    /** The codes (1213) of the entrust ways, in the order of {@link #getEntrustTypeNames}. */
    public static String[] getEntrustTypeCodes(String market) {
        return "9".equals(market) || "10".equals(market) ? THREE_BOARD_ENTRUST_CODES.clone() : new String[] {"0"};
    }

    /** Whether text is an e-mail address (name@domain.tld). */
    public static boolean isEmail(String text) {
        return text != null && text.matches("[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}");
    }

    /**
     * Market order types (1213) of a trade market (1021) for a quote market type: Shanghai (odd
     * markets) has the five-level orders and, for the STAR board ("22"), the own-side and
     * counterparty best price; Shenzhen (even markets) all five; the three-board markets theirs.
     */
    public static String[] getMarketOrderTypes(String market, String marketType) {
        return getMarketOrderTypeTable(market, marketType)[1];
    }

    /** The names of {@link #getMarketOrderTypes}, in the same order. */
    public static String[] getMarketOrderTypeNames(String market, String marketType) {
        return getMarketOrderTypeTable(market, marketType)[0];
    }

    private static String[][] getMarketOrderTypeTable(String market, String marketType) {
        String m = market == null ? "" : market.trim();
        if ("9".equals(m) || "10".equals(m)) {
            return new String[][] {java.util.Arrays.copyOfRange(THREE_BOARD_ENTRUST_NAMES, 1, THREE_BOARD_ENTRUST_NAMES.length),
                    java.util.Arrays.copyOfRange(THREE_BOARD_ENTRUST_CODES, 1, THREE_BOARD_ENTRUST_CODES.length)};
        }
        if ("2".equals(m) || "4".equals(m) || "6".equals(m) || "8".equals(m)) {
            return new String[][] {{"对手方最优价格", "本方最优价格", "即时成交剩余撤销", "最优五档即时成交剩余撤销", "全额成交或撤销"},
                    {"a", "b", "c", "d", "e"}};
        }
        if ("22".equals(marketType)) {
            return new String[][] {{"最优五档即时成交剩余撤销", "最优五档即时成交剩余转限价", "对手方最优价格", "本方最优价格"},
                    {"c", "d", "a", "b"}};
        }
        return new String[][] {{"最优五档即时成交剩余撤销", "最优五档即时成交剩余转限价"}, {"c", "d"}};
    }

    /** The STAR-board (科创板) notice added to a buy (type 0) or sell order's confirmation. */
    public static String getKcbTip(android.content.Context context, int type) {
        return context.getString(type == 0 ? com.android.dazhihui.R.string.trade_kcb_buy_tip
                : com.android.dazhihui.R.string.trade_kcb_sell_tip);
    }

    /** The notice for a stock issued under the registration system, added to a buy (0) or sell order's confirmation. */
    public static String getRegistrationTip(android.content.Context context, int type) {
        return context.getString(type == 0 ? com.android.dazhihui.R.string.trade_registration_buy_tip
                : com.android.dazhihui.R.string.trade_registration_sell_tip);
    }

    /**
     * Whether the quote code of a stock of this trade market (1021) has to be looked up (by a
     * stock name query) rather than built from the trade code: every market but the Shanghai and
     * Shenzhen ones ("1" to "10").
     */
    public static boolean needsCodeQuery(String market) {
        String m = market == null ? "" : market.trim();
        for (int i = 1; i <= 10; i++) {
            if (m.equals(String.valueOf(i))) {
                return false;
            }
        }
        return true;
    }

    /** Whether the account type names already call the Beijing exchange account "京A". */
    public static boolean hasBjAccountName() {
        for (String[] pair : TradeConstants.accountTypeTable) {
            if ("京A".equals(pair[1])) {
                return true;
            }
        }
        return false;
    }

    /** Opens the risk evaluation questionnaire; type 1 is the default one, 2 the second one. */
    public static void startRiskEvaluation(android.app.Activity activity, int type) {
        android.content.Intent intent = new android.content.Intent(activity,
                com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    /** Opens the list of fund companies to open a fund account with; kind is handed on as "type". */
    public static void openFundAccount(android.content.Context context, String kind) {
        android.content.Intent intent = new android.content.Intent(context,
                com.android.dazhihui.ui.delegate.screen.fundnew.FundOpenMain.class);
        intent.putExtra("type", kind);
        context.startActivity(intent);
    }

    /**
     * A packed list of the trade server ("a,b,c|d,e|..."): rows split at '|', fields at ','.
     * Empty rows are left out; null or empty data gives no rows.
     */
    public static String[][] splitRows(String data) {
        if (data == null || data.length() == 0) {
            return new String[0][];
        }
        java.util.List<String[]> rows = new java.util.ArrayList<String[]>();
        for (String row : data.split("\\|")) {
            if (row.length() > 0) {
                rows.add(row.split(",", -1));
            }
        }
        return rows.toArray(new String[rows.size()][]);
    }

    /** Row index of a packed list (see splitRows), or null when there is no such row. */
    public static String[] splitValues(String data, int index) {
        String[][] rows = splitRows(data);
        return index >= 0 && index < rows.length ? rows[index] : null;
    }

    /** Whether account is the main shareholder account of market (flag 1394 of the login list). */
    public static boolean isMainAccount(String account, String market) {
        if (accountList == null || account == null) {
            return false;
        }
        for (String[] row : accountList) {
            if (row != null && row.length > 2 && market.equals(row[0]) && account.equals(row[1])) {
                return "1".equals(row[2]);
            }
        }
        return false;
    }

    /** The shareholder account of market: its main account, else the first one; null for none. */
    public static String getAccountNumber(String market) {
        String first = null;
        if (accountList != null) {
            for (String[] row : accountList) {
                if (row != null && row.length > 1 && market.equals(row[0])) {
                    if (row.length > 2 && "1".equals(row[2])) {
                        return row[1];
                    }
                    if (first == null) {
                        first = row[1];
                    }
                }
            }
        }
        return first;
    }

    // ---------------------------------------------------------------- terminal info of the login

    /** Phone model, sent as 6129 with the login. */
    public static String getDeviceModel() {
        return android.os.Build.MODEL == null ? "" : android.os.Build.MODEL;
    }

    /** System version, sent as 6130. */
    public static String getOsVersion() {
        return "Android " + android.os.Build.VERSION.RELEASE;
    }

    /** Device name, sent as 6131. */
    public static String getDeviceName() {
        return android.os.Build.DEVICE == null ? "" : android.os.Build.DEVICE;
    }

    /** Kind of network in use (WIFI, MOBILE, NONE), sent as 6260. */
    public static String getNetworkType() {
        try {
            android.net.ConnectivityManager cm = (android.net.ConnectivityManager) com.android.dazhihui.DzhApplication
                    .getAppContext().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "NONE";
            }
            return info.getType() == android.net.ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
        } catch (Exception e) {
            return "NONE";
        }
    }

    /**
     * Whether quote lists are asked with the 64-bit field mask (3402) rather than the 32-bit one
     * (2990): the SUPPORT_LONG_FIELD_MASK setting.
     */
    public static boolean useLongFieldMask() {
        return com.android.dazhihui.DzhApplication.getInstance().getResources()
                .getBoolean(com.android.dazhihui.R.bool.SUPPORT_LONG_FIELD_MASK);
    }

    /** The phone's IPv4 address on its network ("" without one), sent as the client's IP. */
    public static String getIpAddress(android.content.Context context) {
        try {
            for (java.net.NetworkInterface ni : java.util.Collections.list(java.net.NetworkInterface.getNetworkInterfaces())) {
                for (java.net.InetAddress address : java.util.Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof java.net.Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }

    /** The phone's id (IMEI, else the Android id), sent as 6183. */
    public static String getDeviceId() {
        String imei = getImei();
        if (imei != null && imei.length() > 0) {
            return imei;
        }
        String androidId = android.provider.Settings.Secure.getString(
                com.android.dazhihui.DzhApplication.getAppContext().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    /** Terminal description sent as 1750: "android;model;system;device id". */
    public static String getClientInfo() {
        return "android;" + getDeviceModel() + ";" + getOsVersion() + ";" + getDeviceId();
    }

    /** Version of the app, sent as 2606. */
    public static String getProductVersion() {
        return com.android.dazhihui.AppConfig2.getVersion();
    }

    /** Language of the phone (e.g. zh_CN), sent as 6296. */
    public static String getLanguage() {
        return Locale.getDefault().toString();
    }

    /** Time zone of the phone (e.g. Asia/Shanghai), sent as 6298. */
    public static String getTimeZone() {
        return java.util.TimeZone.getDefault().getID();
    }

    // ---------------------------------------------------------------- session end

    /** Ends the session and opens the trade login screen of the trade type (0 普通, 1 信用). */
    public static void logout(android.content.Context context, int type) {
        clearSession();
        if (context != null) {
            openLogin(context, type);
        }
    }

    /** Back to the trade login after the session ended: opens it and closes the trade screen in front. */
    public static void backToLogin(android.app.Activity activity) {
        if (activity == null) {
            return;
        }
        openLogin(activity, tradeType);
        if (activity instanceof com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity) {
            activity.finish();
        }
    }

    /** Ends the session and closes the trade screen in front. */
    public static void clearAndExit(android.app.Activity activity) {
        clearSession();
        if (activity instanceof com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity) {
            activity.finish();
        }
    }

    /** Server date (1215) and time (1216) of the last login. */
    public static String serverDate;
    public static String serverTime;

    public static void setServerTime(String date, String time) {
        serverDate = date;
        serverTime = time;
    }

    /**
     * Whether a menu group named in the array (R.array.TradeMenuMainIds, MarginMenuMainIds) lists
     * the 适当性 entry: then the login asks for the client's appropriateness fields (6105).
     */
    public static boolean hasMenuIds(int menuIdsArray) {
        android.content.res.Resources res = com.android.dazhihui.DzhApplication.getAppContext().getResources();
        String entry = res.getString(com.android.dazhihui.R.string.TradeMenu_Appropriateness);
        String pkg = com.android.dazhihui.DzhApplication.getAppContext().getPackageName();
        for (String group : res.getStringArray(menuIdsArray)) {
            int id = res.getIdentifier(group, "array", pkg);
            if (id == 0) {
                continue;
            }
            for (String menu : res.getStringArray(id)) {
                if (menu.equals(entry)) {
                    return true;
                }
            }
        }
        return false;
    }
    /** A price with the decimals the server gives (3801 ...); "" or no number of decimals leaves it as it is. */
    public static String formatPrice(String price, String decimals) {
        int n;
        try {
            n = Integer.parseInt(decimals == null ? "" : decimals.trim());
        } catch (NumberFormatException e) {
            n = -1;
        }
        return formatDecimal(price, n);
    }

    /**
     * Tells the user why the trade server refused an order: the error code (6274) 251240 or 251241 (with
     * the CDR menu) asks to sign the depository-voucher or innovative-company agreement first and offers
     * the signing; any other code shows the server's message (21009).
     */
    public static void handleError(String code, android.app.Activity activity, TradeResult result) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        com.android.dazhihui.ui.widget.BaseDialog dialog = new com.android.dazhihui.ui.widget.BaseDialog();
        final String errorCode = code == null ? "" : code.trim();
        final android.app.Activity host = activity;
        if (com.android.dazhihui.util.AppConfig.hasCdrTradeMenu() && ("251240".equals(errorCode) || "251241".equals(errorCode))) {
            dialog.content = activity.getString("251240".equals(errorCode)
                    ? com.android.dazhihui.R.string.trade_cdr_sign_depository_voucher_tip
                    : com.android.dazhihui.R.string.trade_cdr_sign_innovate_stock_tip);
            dialog.setConfirmButton(activity.getString(com.android.dazhihui.R.string.confirm),
                    new com.android.dazhihui.ui.widget.BaseDialog.DialogListener() {
                        @Override
                        public void onListener() {
                            startCdrSign(errorCode, host);
                        }
                    });
            dialog.setCancelButton(activity.getString(com.android.dazhihui.R.string.cancel), null);
        } else {
            dialog.content = result == null ? "" : result.getString("21009");
            dialog.setConfirmButton(activity.getString(com.android.dazhihui.R.string.confirm), null);
        }
        dialog.showIfAttached(activity);
    }

    /**
     * The STAR-board convertible-bond (科创板可转债) tip shown before such a buy, from the "kcbkzz" list of the
     * saved tip settings (TIP_JSON, entry "xzsg"): {title, text, "1" to open it at once, "1" to check the
     * agreement box} when the entry asks for an agreement ("config" 1), else its text; the app's own text
     * when nothing is saved.
     */
    public static Object getKcbkzzTip(android.content.Context context) {
        String text = context.getString(com.android.dazhihui.R.string.kcbkzz_sg_tip);
        String json = com.android.dazhihui.util.PreferenceStore.getInstance(context).getString("TIP_JSON");
        if (json == null || json.length() == 0) {
            return text;
        }
        try {
            org.json.JSONArray list = new org.json.JSONArray(json).getJSONObject(0).getJSONObject("data").getJSONArray("kcbkzz");
            for (int i = 0; i < list.length(); i++) {
                org.json.JSONObject item = list.getJSONObject(i);
                if ("xzsg".equals(item.optString("flag"))) {
                    if ("1".equals(item.optString("config"))) {
                        return new String[] {item.optString("value"), item.optString("info"), item.optString("config"), item.optString("rb")};
                    }
                    text = item.optString("info", text);
                }
            }
        } catch (org.json.JSONException e) {
            return text;
        }
        return text;
    }

    /** The quote market prefix of a trade market (1021): "SH" for 1, 3, 5, 7, "SZ" for 2, 4, 6, 8, 9, 10, else "". */
    public static String getMarketPrefix(int market) {
        String code = com.android.dazhihui.util.Functions.buildMarketCode("", market == 0 ? "-" : String.valueOf(market));
        return code.length() == 2 ? code : "";
    }

    /**
     * The shareholder account of a market that the user chose for new-share subscriptions (saved by the
     * account picker: rows {account id, login account, market, account}); the session's own one if none.
     */
    public static String getSpecialHolderCode(String market) {
        String[][] table = com.android.dazhihui.database.AccountCache.accountTable;
        if (table != null && market != null) {
            for (String[] row : table) {
                if (row != null && row.length > 3 && String.valueOf(currentAccountId).equals(row[0])
                        && row[1] != null && row[1].equals(TradeConstants.currentAccount) && market.equals(row[2])) {
                    return row[3];
                }
            }
        }
        return getAccountForMarket(market);
    }
    /**
     * Opens the CDR permission screen for the agreement an order lacked (error code 6274): 251240 the
     * depository-voucher one, any other the innovative-company one. The screen is named, not linked,
     * so this class builds without the CDR screens.
     */
    public static void startCdrSign(String code, android.app.Activity activity) {
        boolean voucher = "251240".equals(code == null ? "" : code.trim());
        android.content.Intent intent = new android.content.Intent();
        intent.setClassName(activity, "com.android.dazhihui.ui.delegate.screen.cdr.CDRFragmentActivity");
        intent.putExtra("name_Mark", activity.getString(voucher
                ? com.android.dazhihui.R.string.CDRPermission_depository_voucher
                : com.android.dazhihui.R.string.CDRPermission_innovate_stock));
        intent.putExtra("type", voucher ? 4097 : 4098);
        intent.putExtra("mark_type", 2);
        activity.startActivity(intent);
    }

    // ---------------------------------------------------------------- trade menus

    /** Menu functions: code -> {menu name, screen class, extras}; the menus register theirs. */
    private static final java.util.Map<String, Object[]> FUNCTIONS = new java.util.LinkedHashMap<>();

    /** Registers a menu function: its code, its menu name and the screen that it opens. */
    public static void registerFunction(String code, String name, Class<?> screen) {
        registerFunction(code, name, screen, null);
    }

    /** Registers a menu function whose screen opens with extras (such as the tab "type" it shows first). */
    public static void registerFunction(String code, String name, Class<?> screen, android.os.Bundle extras) {
        FUNCTIONS.put(code, new Object[]{name, screen, extras});
    }

    /** Code of the menu function named name; the name itself if none is registered. */
    public static String getFunctionCode(String name) {
        for (java.util.Map.Entry<String, Object[]> e : FUNCTIONS.entrySet()) {
            if (e.getValue()[0].equals(name)) {
                return e.getKey();
            }
        }
        return name;
    }

    /** Opens the screen of the menu function code (a login first when not logged in). */
    public static void openFunction(android.content.Context context, String code) {
        if (!isLoggedIn()) {
            handleNotLogin(accountType);
            return;
        }
        Object[] f = FUNCTIONS.get(code);
        if (f == null || context == null) {
            if (context != null) {
                android.widget.Toast.makeText(context, "暂不支持该功能", android.widget.Toast.LENGTH_SHORT).show();
            }
            return;
        }
        android.content.Intent intent = new android.content.Intent(context, (Class<?>) f[1]);
        if (f[2] != null) {
            intent.putExtras((android.os.Bundle) f[2]);
        }
        if (pendingCode != null) {
            // the stock or fund a login from its chart was opened for (openTrade): the stock's page reads scode, the fund's codes
            intent.putExtra("scode", pendingCode).putExtra("codes", pendingCode);
            pendingCode = null;
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openFunction(android.content.Context context, int code) {
        openFunction(context, String.valueOf(code));
    }

    /** Opens the screen of the menu function named name. */
    public static void openMenuFunction(android.content.Context context, String name) {
        openFunction(context, getFunctionCode(name));
    }

    /**
     * Opens the page a link asked for after the login (gotoFlag: a function code, a menu name, or
     * "customer_check" for the web page of pendingUrl; dynaMenu: a menu name the link names instead).
     */
    public static void openPage(android.content.Context context, String gotoFlag, String dynaMenu) {
        if (!android.text.TextUtils.isEmpty(dynaMenu)) {
            openMenuFunction(context, dynaMenu);
        } else if ("customer_check".equals(gotoFlag)) {
            // 客户账单 asked for before the login: its web page, the address kept in pendingUrl
            if (context != null) {
                android.os.Bundle bundle = new android.os.Bundle();
                bundle.putString("url", pendingUrl);
                pendingUrl = null;
                android.content.Intent intent = com.android.dazhihui.ui.delegate.account.PageRouter.resolveIntent(
                        new com.android.dazhihui.ui.delegate.account.PageRequest(context, bundle, 0, 5016));
                if (!(context instanceof android.app.Activity)) {
                    intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        } else if (!android.text.TextUtils.isEmpty(gotoFlag)) {
            openFunction(context, FUNCTIONS.containsKey(gotoFlag) ? gotoFlag : getFunctionCode(gotoFlag));
        }
    }

    /** A screen that needs a login and has none: opens the trade login of that type (0 普通, 1 信用). */
    public static void handleNotLogin(int type) {
        startLogin(type);
    }

    /** Explanation shown under a menu item (string "<name>_explain" of the app if there is one). */
    public static String getItemDescription(android.content.Context context, String name) {
        if (context == null || name == null) {
            return "";
        }
        int id = context.getResources().getIdentifier(name + "_explain", "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    /** Menu name of the function code id (as the menus registered it); the id itself if none. */
    public static String getFunctionNameById(String id) {
        Object[] f = FUNCTIONS.get(id);
        return f == null ? id : (String) f[0];
    }

    /** Menu names of the functions in the category of code category (array "TradeCategory_Menu_<code>" of the app; none without one). */
    public static String[] getCategoryFunctions(String category) {
        android.content.Context context = com.android.dazhihui.DzhApplication.getInstance();
        int res = context.getResources().getIdentifier("TradeCategory_Menu_" + category, "array", context.getPackageName());
        return res == 0 ? new String[0] : context.getResources().getStringArray(res);
    }

    /** Codes of the functions in the category of code category. */
    public static String[] getCategoryFunctionIds(String category) {
        String[] names = getCategoryFunctions(category);
        String[] codes = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            codes[i] = getFunctionCode(names[i]);
        }
        return codes;
    }

    /** Icon of the function code id: drawable "trade_function_<id>" of the app, else the default menu icon. */
    public static int getFunctionIcon(String id) {
        android.content.Context context = com.android.dazhihui.DzhApplication.getInstance();
        int res = context.getResources().getIdentifier("trade_function_" + id, "drawable", context.getPackageName());
        return res != 0 ? res : com.android.dazhihui.R.drawable.trade_menu_icon_default;
    }

    /** Icon of the menu function named name. */
    public static int getMenuIcon(String name) {
        return getFunctionIcon(getFunctionCode(name));
    }

    /** Explanation of the function code id: that of its menu name. */
    public static String getFunctionTipById(android.content.Context context, String id) {
        return getItemDescription(context, getFunctionNameById(id));
    }

    /** Whether the new-bond (新债) notice is on for the trade type (a user setting, on unless turned off). */
    public static boolean hasPendingNotice(android.content.Context context, int type) {
        return getConfigInt(String.valueOf(type), "newbond_notice") == 1;
    }

    /** Winning-lot reminder (中签提醒) of an account of a trade type: 1 on, 0 off (read). */
    public static int getNewStockFlag(String type, String account) {
        return getConfigInt(type + "_" + account, "winning_remind");
    }

    public static void setNewStockFlag(String type, String account, String value) {
        setConfig(type + "_" + account, "winning_remind", value);
    }

    /** New-stock tip flags of an account: flag "0" (the red dot) and flag "1" (tip shown). */
    public static void setNewStockFlag(String type, String account, String dot, String shown) {
        setConfig(type + "_" + account, "newstock_tip_0", dot);
        setConfig(type + "_" + account, "newstock_tip_1", shown);
    }

    public static int checkNewStockFlag(String type, String account, String which) {
        return getConfigInt(type + "_" + account, "newstock_tip_" + which);
    }

    /** Display of trade answer fields: 1026 direction, 1028 currency, 1214, 1193, 1021 market. */
    public static String formatField(String key, String value) {
        if (value == null) {
            return "";
        }
        value = value.trim();
        if ("1026".equals(key)) {
            return value.equals("0") ? "买入" : value.equals("1") ? "卖出" : value;
        }
        if ("1021".equals(key)) {
            return getMarketName(value);
        }
        return formatValue(key, value);
    }

    public static String formatDate(String value) { return formatField("1026", value); }

    public static String formatAmount(String value) { return formatField("1028", value); }

    public static String formatRate(String value) { return formatField("1214", value); }

    public static String formatPercent(String value) { return formatField("1193", value); }

    public static String formatNumber(String value) { return formatField("1021", value); }
}
