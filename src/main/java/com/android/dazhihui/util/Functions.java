package com.android.dazhihui.util;

import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shared helpers: null-safe strings, number parsing and decimal arithmetic on strings, number
 * formatting with the Chinese units (万 / 亿), logging of caught exceptions and the counting of
 * user actions for the statistics report.
 */
public final class Functions {
    private static final String TAG = "Functions";

    /** Counts of user actions since the last report: key "id" or "id:code" -> times. */
    private static final Map<String, Integer> ACTION_COUNTS = new LinkedHashMap<>();

    private Functions() {
    }

    /**
     * Logs that an exception was caught, with the stack of the place that caught it.
     */
    public static void logException() {
        Log.w(TAG, "exception caught", new Throwable());
    }

    public static void logError() {
        logException();
    }

    public static void logDebug() {
        logException();
    }

    public static void debugLog() {
        logException();
    }

    public static void log() {
        logException();
    }

    public static void handleException() {
        logException();
    }

    public static void trace() {
        logException();
    }

    public static void reportError() {
        logException();
    }

    public static void logWriteError() {
        logException();
    }

    /** Notes in the debug log that a view left its window. */
    public static void onViewDetached() {
        Log.d(TAG, "view detached");
    }

    /**
     * Whether an entry of the server's function list can be shown: only one with a function id,
     * the id its screen is opened by.
     */
    public static boolean isFunctionEnabled(String funId) {
        return nonNull(funId).trim().length() > 0;
    }

    /** A null string reads as "". */
    public static String nonNull(String s) {
        return s == null ? "" : s;
    }

    public static String safeString(String s) {
        return nonNull(s);
    }

    public static String nullToEmpty(String s) {
        return nonNull(s);
    }

    public static String toSafeString(String s) {
        return nonNull(s);
    }

    public static String emptyIfNull(String s) {
        return nonNull(s);
    }

    public static String orEmpty(String s) {
        return nonNull(s);
    }

    public static String normalize(String s) {
        return nonNull(s);
    }

    public static String clean(String s) {
        return nonNull(s);
    }

    public static String sanitize(String s) {
        return nonNull(s);
    }

    public static String normalizeText(String s) {
        return nonNull(s);
    }

    /** Text that isn't a number reads as 0. */
    public static float toFloat(String s) {
        try {
            return Float.parseFloat(nonNull(s).trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    public static float parseFloat(String s) {
        return toFloat(s);
    }

    public static double parseDouble(String s) {
        try {
            return Double.parseDouble(nonNull(s).trim());
        } catch (NumberFormatException e) {
            return 0d;
        }
    }

    /** Integer text, or a decimal cut to its whole part; anything else reads as 0. */
    public static int parseInt(String s) {
        String t = nonNull(s).trim();
        try {
            return Integer.parseInt(t);
        } catch (NumberFormatException e) {
            return (int) parseDouble(t);
        }
    }

    public static int toInt(String s) {
        return parseInt(s);
    }

    /** Seconds from the yyyyMMddHHmmss time earlier to later; an unreadable time counts as long ago. */
    public static long timeDiff(String later, String earlier) {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.US);
        try {
            return (format.parse(later).getTime() - format.parse(earlier).getTime()) / 1000;
        } catch (java.text.ParseException e) {
            return Long.MAX_VALUE;
        }
    }

    public static double toDouble(String s) {
        return parseDouble(s);
    }

    public static double parseNumber(String s) {
        return parseDouble(s);
    }

    /** A whole number; a decimal is cut to its whole part, anything else reads as 0. */
    public static long toLong(String s) {
        String t = nonNull(s).trim();
        try {
            return Long.parseLong(t);
        } catch (NumberFormatException e) {
            return (long) parseDouble(t);
        }
    }

    public static long toNumber(String s) {
        return toLong(s);
    }

    private static BigDecimal decimal(String s) {
        try {
            return new BigDecimal(nonNull(s).trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /** Exact decimal arithmetic on number text; text that isn't a number counts as 0. */
    public static BigDecimal add(String a, String b) {
        return decimal(a).add(decimal(b));
    }

    public static BigDecimal subtract(String a, String b) {
        return decimal(a).subtract(decimal(b));
    }

    public static BigDecimal multiply(String a, String b) {
        return decimal(a).multiply(decimal(b));
    }

    /** a / b rounded half-up to scale places; a zero divisor gives 0. */
    public static BigDecimal divide(String a, String b, int scale) {
        BigDecimal d = decimal(b);
        if (d.signum() == 0) {
            return BigDecimal.ZERO.setScale(scale);
        }
        return decimal(a).divide(d, scale, RoundingMode.HALF_UP);
    }

    public static BigDecimal divide(String a, String b) {
        return divide(a, b, 10);
    }

    /** value with the given number of decimals, half-up. */
    public static String formatDecimal(float value, int decimals) {
        return new BigDecimal(Float.toString(value)).setScale(Math.max(decimals, 0), RoundingMode.HALF_UP).toPlainString();
    }

    /** A link as a full URL: trimmed, with "http://" put in front when it has no scheme. */
    public static String formatUrl(String url) {
        String fullUrl = nonNull(url).trim();
        if (fullUrl.length() > 0 && !fullUrl.contains("://")) {
            fullUrl = (fullUrl.startsWith("//") ? "http:" : "http://") + fullUrl;
        }
        return fullUrl;
    }

    /** Large numbers with 万 (10^4) or 亿 (10^8) and two decimals; smaller ones as they are. */
    public static String formatWithUnit(String text) {
        String t = nonNull(text).trim();
        BigDecimal v;
        try {
            v = new BigDecimal(t);
        } catch (NumberFormatException e) {
            return t;
        }
        BigDecimal abs = v.abs();
        if (abs.compareTo(new BigDecimal("100000000")) >= 0) {
            return v.divide(new BigDecimal("100000000"), 2, RoundingMode.HALF_UP).toPlainString() + "亿";
        }
        if (abs.compareTo(new BigDecimal("10000")) >= 0) {
            return v.divide(new BigDecimal("10000"), 2, RoundingMode.HALF_UP).toPlainString() + "万";
        }
        return t;
    }

    public static String formatNumber(long value) {
        return formatWithUnit(String.valueOf(value));
    }

    public static String formatNumber(String value) {
        return formatWithUnit(value);
    }

    public static String formatAmount(long value) {
        return formatWithUnit(String.valueOf(value));
    }

    public static String formatVolume(long value) {
        return formatWithUnit(String.valueOf(value));
    }

    public static String formatVolume(String value) {
        return formatWithUnit(value);
    }

    /** The legacy display: the number as it is, grouped by thousands. */
    public static String formatLegacyAmount(String text) {
        try {
            return new DecimalFormat("#,##0.##").format(new BigDecimal(nonNull(text).trim()));
        } catch (NumberFormatException e) {
            return nonNull(text);
        }
    }

    /** Text for display: "" for null, without surrounding blanks. */
    public static String formatText(String text) {
        return nonNull(text).trim();
    }

    /** A stock code without its two-letter market prefix ("SH600000" gives "600000"). */
    public static String formatCode(String code) {
        String c = nonNull(code);
        if (c.length() > 2 && Character.isLetter(c.charAt(0)) && Character.isLetter(c.charAt(1))) {
            return c.substring(2);
        }
        return c;
    }

    public static String stripMarketPrefix(String code) {
        return formatCode(code);
    }

    public static String removeMarketPrefix(String code) {
        return formatCode(code);
    }

    public static String getDisplayCode(String code) {
        return formatCode(code);
    }

    /** Extended status bit of a STAR Market (科创板) stock. */
    public static boolean isStarStatus(long extendedStatus) {
        return (extendedStatus & 1L) != 0;
    }

    /** Volumes of a STAR Market stock (extended status of its 2939 packet) count in shares and are shown with 万/亿 units. */
    public static boolean getShowUnit(long extendedStatus) {
        return isStarStatus(extendedStatus);
    }

    public static boolean isKeChuangStatus(long extendedStatus) {
        return isStarStatus(extendedStatus);
    }

    /** A ChiNext stock with after-hours fixed-price trading (extended status bit 3). */
    public static boolean isAfterHoursStatus(long extendedStatus) {
        return (extendedStatus & (1L << 3)) != 0;
    }

    /** A Beijing Stock Exchange stock (extended status bit 16). */
    public static boolean isBjStock(long extendedStatus) {
        return (extendedStatus >>> 16 & 1L) != 0;
    }

    /** The cost-distribution button of the landscape chart's bar serves Shanghai and Shenzhen stocks only. */
    public static boolean isSupportedStockType(int type, int marketType) {
        return isMinTimeLinkSupported(type, marketType);
    }

    /** The charts head their volume pane with 量/现手 for the stocks (not indexes) of the markets that send the last trade's volume (as the minute chart does). */
    public static boolean isVolumeRowMarket(int type, int marketType) {
        return type != 0 && (marketType == 0 || marketType == 1 || marketType == 11 || marketType == 12 || marketType == 13);
    }

    /** The minute chart's time links to the deal lists for Shanghai and Shenzhen stocks only. */
    public static boolean isMinTimeLinkSupported(int type, int marketType) {
        return type != 0 && (marketType == 1 || marketType == 2);
    }

    /** The user name as sent to the self-group server by brokers that want it encoded: Base64 of its UTF-8 bytes. */
    public static String encodeUserName(String userName) {
        if (userName == null) {
            return null;
        }
        return android.util.Base64.encodeToString(userName.getBytes(java.nio.charset.StandardCharsets.UTF_8), android.util.Base64.NO_WRAP);
    }

    /** The browse history is being refreshed from the server: clears the flag and tells the self-stock screens. */
    public static void onBrowseRefresh() {
        com.android.dazhihui.AppConfig2.getInstance().needRefresh = false;
        android.support.v4.content.LocalBroadcastManager.getInstance(com.android.dazhihui.DzhApplication.getAppContext())
                .sendBroadcast(new android.content.Intent("com.android.dazhihui.action.SELF_STOCK_CHANGED"));
    }

    /** The market of a quote code, by its first two letters: SH 1, SZ 2, HK 3, others 0. */
    public static int getCodeType(String code) {
        if (code == null || code.length() < 2) {
            return 0;
        }
        String m = code.substring(0, 2);
        return "SH".equals(m) ? 1 : "SZ".equals(m) ? 2 : "HK".equals(m) ? 3 : 0;
    }

    /** The place of the price warning set on a stock in the listed warnings, -1 when it has none. */
    public static int getMarketIndex(String code) {
        java.util.List<com.android.dazhihui.ui.model.stock.WarningItem> items = com.android.dazhihui.ui.mall.AppState.getInstance().getWarningItems();
        for (int i = 0; code != null && items != null && i < items.size(); i++) {
            if (code.equals(items.get(i).getmWarningCode())) {
                return i;
            }
        }
        return -1;
    }

    /** Drops the price warnings set on a stock from the listed ones. */
    public static void removeWarning(String code) {
        java.util.List<com.android.dazhihui.ui.model.stock.WarningItem> items = com.android.dazhihui.ui.mall.AppState.getInstance().getWarningItems();
        if (items == null || code == null) {
            return;
        }
        for (int i = items.size() - 1; i >= 0; i--) {
            if (code.equals(items.get(i).getmWarningCode())) {
                items.remove(i);
            }
        }
    }

    /** A stock of a board with after-hours fixed-price trading: STAR (bit 0) or ChiNext (bit 3). */
    public static boolean isExtendedStatus(long extendedStatus) {
        return (extendedStatus & (1L | 1L << 3)) != 0;
    }

    public static String formatVolumeText(String value) {
        return formatWithUnit(value);
    }

    public static String formatMoney(long value) {
        return formatWithUnit(String.valueOf(value));
    }

    public static String formatLargeNumber(String value) {
        return formatWithUnit(value);
    }

    public static String formatLargeNumber(long value) {
        return formatWithUnit(String.valueOf(value));
    }

    /** A trade field value for display: "" for null, without surrounding blanks. */
    public static String formatValue(String value) {
        return nonNull(value).trim();
    }

    /**
     * The quote code of a trade stock code; without a trade market the market follows the code
     * (Shanghai codes start with 5, 6 or 9, the others are Shenzhen).
     */
    public static String formatStockCode(String code, String marketCode) {
        if (marketCode == null) {
            String c = nonNull(code);
            marketCode = c.startsWith("5") || c.startsWith("6") || c.startsWith("9") ? "1" : "2";
        }
        return buildMarketCode(code, marketCode);
    }

    /**
     * The quote code of a trade stock code: trade markets "1", "3", "5", "7" (or none) are
     * Shanghai, "2", "4", "6", "8", "9", "10" Shenzhen; other markets leave the code as it is.
     */
    public static String buildMarketCode(String code, String marketCode) {
        String m = nonNull(marketCode).trim();
        if (m.isEmpty() || m.equals("1") || m.equals("3") || m.equals("5") || m.equals("7")) {
            return "SH" + nonNull(code);
        }
        if (m.equals("2") || m.equals("4") || m.equals("6") || m.equals("8") || m.equals("9") || m.equals("10")) {
            return "SZ" + nonNull(code);
        }
        return nonNull(code);
    }

    /** Hides the soft keyboard of the screen in front. */
    public static void hideSoftKeyboard() {
        android.app.Activity activity = com.android.dazhihui.notification.AppContext.getInstance().getTopActivity();
        if (activity == null) {
            return;
        }
        android.view.View focus = activity.getCurrentFocus();
        if (focus != null) {
            android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Shows the loading dialog of the screen in front. */
    public static void showLoading() {
        com.android.dazhihui.ui.screen.BaseActivity activity = com.android.dazhihui.notification.AppContext.getInstance().getTopActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.getLoadingDialog().show();
        }
    }

    /** Hides the loading dialog of the screen in front. */
    public static void hideLoading() {
        com.android.dazhihui.ui.screen.BaseActivity activity = com.android.dazhihui.notification.AppContext.getInstance().getTopActivity();
        if (activity != null) {
            activity.getLoadingDialog().dismiss();
        }
    }

    /** A value counted in units of 10^4 shown in the next unit up (divided by 10^4, two decimals). */
    public static String toTenThousandUnit(String value) {
        try {
            return new BigDecimal(nonNull(value).trim()).divide(new BigDecimal("10000"), 2, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return nonNull(value);
        }
    }

    /** A date such as "20261214" or "2026-12-14" as the number 20261214, so dates compare; 0 if none. */
    public static long toDate(String date) {
        String digits = nonNull(date).replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0L : Long.parseLong(digits);
    }

    /** Days from start to end, both yyyyMMdd (negative when end is earlier); 0 if one can't be read. */
    public static int daysBetween(String start, String end) {
        try {
            java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US);
            long millis = format.parse(end).getTime() - format.parse(start).getTime();
            return (int) Math.round(millis / (1000d * 3600 * 24));
        } catch (Exception e) {
            return 0;
        }
    }

    /** Whether a process of this app is in the foreground (one of its screens is shown). */
    public static boolean isAppForeground(Context context) {
        android.app.ActivityManager manager = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        java.util.List<android.app.ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (android.app.ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())) {
                return process.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /** A phone number for display with its middle digits hidden, such as 138****5678. */
    public static String formatPhone(String phone) {
        String p = nonNull(phone).trim();
        if (p.length() <= 7) {
            return p;
        }
        StringBuilder sb = new StringBuilder(p.substring(0, 3));
        for (int i = 3; i < p.length() - 4; i++) {
            sb.append('*');
        }
        return sb.append(p.substring(p.length() - 4)).toString();
    }

    /** The hour of the day now (0-23). */
    public static int getCurrentHour() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY);
    }

    /** A numeric code as six digits. */
    public static String formatCode(int code) {
        return String.format(java.util.Locale.US, "%06d", code);
    }

    public static String formatAmount(String value) {
        return formatWithUnit(value);
    }

    public static String formatLegacyInt(int value) {
        return new DecimalFormat("#,##0").format(value);
    }

    public static String formatLegacyString(String text) {
        return formatLegacyAmount(text);
    }

    /** True when version a (dotted numbers) is lower than b. */
    public static boolean isVersionLower(String a, String b) {
        String[] x = nonNull(a).trim().split("\\.");
        String[] y = nonNull(b).trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parseInt(x[i]) : 0;
            int q = i < y.length ? parseInt(y[i]) : 0;
            if (p != q) {
                return p < q;
            }
        }
        return false;
    }

    public static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dip) {
        return dipToPx(context, dip);
    }

    /** Counts one user action (id) on a stock or item (code, may be empty) for the statistics report. */
    public static void statisticsCount(String code, int id) {
        String key = nonNull(code).length() == 0 ? String.valueOf(id) : id + ":" + code;
        synchronized (ACTION_COUNTS) {
            Integer n = ACTION_COUNTS.get(key);
            ACTION_COUNTS.put(key, n == null ? 1 : n + 1);
        }
    }

    public static void recordUserAction(String code, int id) {
        statisticsCount(code, id);
    }

    public static void recordAction(String code, int id) {
        statisticsCount(code, id);
    }

    public static void statisticsUserAction(String code, int id) {
        statisticsCount(code, id);
    }

    public static void reportCount(String code, int id) {
        statisticsCount(code, id);
    }

    public static void countUserAction(String code, int id) {
        statisticsCount(code, id);
    }

    public static void recordEvent(String code, int id) {
        statisticsCount(code, id);
    }

    public static void trackEvent(String code, int id) {
        statisticsCount(code, id);
    }

    public static void reportError(String code, int id) {
        statisticsCount(code, id);
    }

    /** The counts gathered since the last call, which clears them (for sending in a report). */
    public static Map<String, Integer> takeActionCounts() {
        synchronized (ACTION_COUNTS) {
            Map<String, Integer> m = new LinkedHashMap<>(ACTION_COUNTS);
            ACTION_COUNTS.clear();
            return m;
        }
    }

    /**
     * Whether the big-order flow of a code is asked for as the ratios of entrusted big orders with
     * the amount traded: so for indexes and plates (SH000..., SZ399..., BI...), which place no
     * orders of their own; stocks get their big-order buy and sell amounts.
     */
    public static boolean usesBigOrderRatioFields(String code) {
        String c = nonNull(code);
        return c.startsWith("SH000") || c.startsWith("SZ399") || c.startsWith("BI");
    }

    /** Whether a trade market code (1021) is one of the three-board markets, 股转A ("9") or 股转B ("10"). */
    public static boolean isSupportedThreeBoardMarket(String market) {
        String m = nonNull(market).trim();
        return m.equals("9") || m.equals("10");
    }

    /**
     * Whether orders of a three-board transfer mode (the quote's board code) may be of any number
     * of shares rather than whole lots: negotiated transfers ('T', 84) and continuous auction ('B', 66).
     */
    public static boolean isOddLotType(int boardCode) {
        return boardCode == 84 || boardCode == 66;
    }

    /**
     * Whether a three-board transfer mode (the quote's board code) trades continuously, so that
     * five levels of quotes are shown: 'B' (66) auction plus continuous trading, 'M' (77) market
     * making; 'C' (67) call auction, 'T' (84) negotiated and others are not.
     */
    public static boolean isFiveLevelBoard(int boardCode) {
        return boardCode == 66 || boardCode == 77;
    }

    /**
     * Parts of a server address "host:port[:flag]": {host, port, flag}, a missing part null
     * ("1.2.3.4" gives {"1.2.3.4", null, null}).
     */
    public static String[] splitAddress(String address) {
        String[] parts = address == null ? new String[0] : address.trim().split(":");
        String[] result = new String[3];
        for (int i = 0; i < result.length && i < parts.length; i++) {
            result[i] = parts[i].length() > 0 ? parts[i] : null;
        }
        return result;
    }

    /** One of the addresses, picked at random so that the clients spread over the servers. */
    public static String selectAddress(String[] addresses) {
        return addresses[new java.util.Random().nextInt(addresses.length)];
    }

    /**
     * The kinds of stock the chart's bottom bar trades, by the quote's type (0 index, 1 stock, 2
     * fund, 12 forex) and market (1 Shanghai, 2 Shenzhen, 3 Hong Kong, 14
     * three-board). The quotes have no type for B shares, O32 products, the growth board, repos,
     * the Shenzhen connect or transfer funds and bonds, so no stock is of those kinds.
     */
    public static boolean isShanghaiA(int type, int marketType) {
        return type == 1 && marketType == 1;
    }

    /** A stock not of Shanghai (the bar asks isShanghaiA first) nor of Hong Kong nor of the US (NS / NY, as the search names them). */
    public static boolean isShenzhenA(int type, int marketType, String code) {
        return type == 1 && marketType != 3 && !code.matches("N[SY].*");
    }

    public static boolean isExchangeFund(int type, int marketType) {
        return type == 2 && (marketType == 1 || marketType == 2);
    }

    public static boolean isShHkConnect(int type, int marketType) {
        return type == 1 && marketType == 3;
    }

    public static boolean isSzHkConnect(int type, int marketType) {
        return false;
    }

    public static boolean isO32(int type, int marketType) {
        return false;
    }

    public static boolean isShanghaiB(int type) {
        return false;
    }

    public static boolean isGrowthBoard(int type, int marketType) {
        return false;
    }

    public static boolean isRepo(int type, int marketType) {
        return false;
    }

    public static boolean isTransferFund(int type, int marketType, int transferWay) {
        return false;
    }

    public static boolean isTransferBond(int type, int marketType) {
        return false;
    }

    /** A three-board stock traded by negotiated transfer ('T', 84; see isOddLotType). */
    public static boolean isNegotiatedTransfer(int transferWay) {
        return transferWay == 84;
    }

    /** The quote market type of the three-board (新三板) stocks. */
    public static boolean isSanBanMarket(int marketType) {
        return marketType == 14;
    }

    /** A Beijing Stock Exchange stock: its volumes count in shares and it trades after hours. */
    public static boolean isExtendedStock(com.android.dazhihui.ui.model.stock.StockVo stock) {
        return stock != null && isBjStock(stock.getStockExtendedStatus());
    }

    public static boolean isAltVolumeStock(com.android.dazhihui.ui.model.stock.StockVo stock) {
        return isExtendedStock(stock);
    }

    public static boolean isKeChuangStock(com.android.dazhihui.ui.model.stock.StockVo stock) {
        return stock != null && isKeChuangStatus(stock.getStockExtendedStatus());
    }

    /** An index (type 0) of the Hong Kong market has no average price, so its minute chart draws no average line. */
    public static boolean hidesAverageLine(com.android.dazhihui.ui.model.stock.StockVo stock) {
        return stock.getType() == 0 && stock.getMarketType() == 3;
    }

    /** A volume label ("量:") for the stock: "量(股):" where volumes count in shares (STAR, Beijing), as is for lots. */
    public static String formatVolumeLabel(String label, com.android.dazhihui.ui.model.stock.StockVo stock) {
        if (stock == null || !(isKeChuangStock(stock) || isExtendedStock(stock)) || label.contains("(股)")) {
            return label;
        }
        int colon = label.lastIndexOf(':');
        return colon < 0 ? label + "(股)" : label.substring(0, colon) + "(股)" + label.substring(colon);
    }

    /** Volumes that count in shares (Beijing, Hong Kong) are shown with 万/亿 units. */
    public static boolean needsVolumeFormat(com.android.dazhihui.ui.model.stock.StockVo stock) {
        return stock != null && (isExtendedStock(stock) || stock.getMarketType() == 3);
    }

    /** A moving average kept at ten times the price (as the K charts keep them) as the price, rounded. */
    public static long toPrice(long maValue) {
        return (maValue + 5) / 10;
    }

    /**
     * A news time "yyyy-MM-dd HH:mm[:ss]" as shown in lists: "HH:mm" for today, "MM-dd HH:mm"
     * otherwise; any other text is shown as it is.
     */
    public static String formatTime(String time) {
        if (time == null || time.length() < 16 || time.charAt(4) != '-' || time.charAt(10) != ' ') {
            return time == null ? "" : time;
        }
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date());
        return time.startsWith(today) ? time.substring(11, 16) : time.substring(5, 16);
    }

    /** The time of a minute-period K-line bar (yyMMddHHmm) as "MM-dd HH:mm". */
    public static String formatDateTime(int dateTime) {
        int v = dateTime % 100000000;
        return String.format(java.util.Locale.US, "%02d-%02d %02d:%02d", v / 1000000, v / 10000 % 100, v / 100 % 100, v % 100);
    }

    /** The time of a minute-period K-line bar (its last four digits HHmm) as "HH:MM". */
    public static String formatTime(int time) {
        time %= 10000;
        return String.format(java.util.Locale.US, "%02d:%02d", time / 100, time % 100);
    }

    /** The parts of text between the separators (empty ones kept), in order. */
    public static java.util.ArrayList<String> split(String text, String separator) {
        java.util.ArrayList<String> parts = new java.util.ArrayList<String>();
        int start = 0;
        for (int end; (end = text.indexOf(separator, start)) != -1; start = end + separator.length()) {
            parts.add(text.substring(start, end));
        }
        parts.add(text.substring(start));
        return parts;
    }
}
