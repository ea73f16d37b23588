package com.android.dazhihui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.android.dazhihui.database.AppDatabase;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ScreenMode;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.crypto.PasswordEncryptor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The app's configuration in this process: the screen, the look, the device and channel, the
 * server addresses, the push switches and the time spent on each page (sent to the server as
 * statistics by {@link UserManager}). Settings that the user changes are kept in the
 * "APP_CONFIG" shared preferences.
 */
public class AppConfig2 extends AppSettings implements ResponseListener {
    private static final String PREFS = "APP_CONFIG";
    private static volatile AppConfig2 instance;

    /** The pages whose use time is counted. */
    public static final class PageStat {
        public static final int HOME = 0;
        public static final int MARKET = 1;
        public static final int NEWS = 2;
        public static final int TRADE = 3;
        public static final int MINE = 4;
        public static final int STOCK_CHART = 5;
        public static final int NEWS_DETAIL = 6;

        private PageStat() {
        }
    }

    /** A statistics request kept until the server answers it, so it can be sent again. */
    public class StatEntry {
        public String timestamp;
        public PacketRequest request;
    }

    /** When a news item was read and for how long. */
    public static class NewsReadRecord {
        public String newsId;
        public long startTime;
        public long duration;
    }

    /** Fields (1090, 1800, 1115) of a cash-reserve appointment handed to the appointment list, or null. */
    public java.util.Hashtable<String, String> cashBaoAppointData;
    public String noticeMessage;
    public String noticeContent;
    /** The version name of the latest release the server told of. */
    public String newVersion = "";
    /** The client check of the quote server: its status code, whether it passed and why not. */
    public int status;
    public boolean verified;
    public String reason;
    /** Quote sessions opened since the start. */
    public int sessionCount;
    public String deviceId;
    public String deviceCode = "";
    public String clientId = "";
    public String userToken = "";
    public String userId = "";
    public String uid = "";
    public String channelId = "";
    public String firstChannelId = "";
    public int latestChannelId;
    public int versionCode;
    public boolean debug;
    /** Whether the app's own pages are shown (read when a market page refreshes). */
    public boolean showFlag;
    public int autoLogin;
    public boolean pushOpen;
    public boolean refusePush;
    public boolean pushCommonMsg = true;
    public boolean pushPriceAlert = true;
    public boolean pushSelfStock = true;
    /** The browse history is to be refreshed when the server next sends it. */
    public boolean needRefresh;
    public boolean pushStrategy = true;
    /** The message centre's push switches of the kinds beyond warnings and self stocks. */
    public boolean systemNewsPush = true;
    public boolean investmentSecretaryPush = true;
    public boolean tradingAssistantPush = true;
    public boolean newTipsPush = true;
    public boolean newStockPush = true;
    /** Self-stock warnings (needs a logged-in session) and lottery notices of the message centre. */
    public boolean zixuanWarnOn;
    public boolean lotteryOn = true;
    public boolean appointmentFlag;
    public boolean appointmentNotice;
    public int fundListMode;
    public int screenOnMode;
    /** The power saving setting. */
    public boolean powerSaving;
    public boolean selfStockHighLight = true;
    public boolean selfStockBgAnimate = true;
    public ViewMode queryStyle = ViewMode.ORIGINAL;
    public ViewMode displayMode = ViewMode.ORIGINAL;
    public String hqAddress;
    public int hqPort;
    /** Quote packets: sent encrypted, and the extra packets a session request carries. */
    public boolean encryptPackets;
    public boolean attachStockQuery;
    public boolean attachMarketType;
    public int stockQueryStart;
    public int stockQueryCount;
    public int marketType;
    public String tradeAddress;
    public int tradePort;
    public String tradeSuffix;
    public String[] serverAddresses;
    /** Tell the user by a notification when the app goes to the background from the trade login. */
    public boolean backgroundNotify = true;
    public String loginAccount;
    public String tradeAccount;
    public String account;
    public String serverFlag;
    /** The update offered when the home page is static (no dispatch server). */
    public String updateVersion = "";
    public String updateContent = "";
    /** When the device's location was last taken ("yyyy-MM-dd HH:mm:ss"); null until one is. */
    public String locationTime;

    public long homeStatDuration;
    public int homeStatStartTime;
    public long marketStatDuration;
    public int marketStatStartTime;
    public long newsStatDuration;
    public int newsStatStartTime;
    public long tradeStatDuration;
    public int tradeStatStartTime;
    public long mineStatDuration;
    public int mineStatStartTime;
    public long timeshareStatDuration;
    public int timeshareStatStartTime;
    public final List<StatEntry> pendingStats = new ArrayList<>();
    public final Map<String, NewsReadRecord> newsReadMap = new HashMap<>();
    /** The home page's default functions by funid + funname, in the order the list gave them. */
    public final Map<String, com.android.dazhihui.ui.model.stock.FunctionItemInfo> defaultFunctions = new java.util.LinkedHashMap<>();

    private PasswordEncryptor encryptor;
    private String sessionId;

    protected AppConfig2() {
    }

    public static AppConfig2 getInstance() {
        if (instance == null) {
            synchronized (AppConfig2.class) {
                if (instance == null) {
                    AppConfig2 c = new AppConfig2();
                    if (context() != null) {
                        c.init(context());
                    }
                    instance = c;
                }
            }
        }
        return instance;
    }

    /** The same object: the display settings live in the configuration. */
    public static AppConfig2 getSettings() {
        return getInstance();
    }

    private static Context context() {
        return DzhApplication.getInstance() == null ? null : DzhApplication.getInstance().getApplicationContext();
    }

    private static SharedPreferences prefs() {
        Context c = context();
        return c == null ? null : c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Reads the screen size and the saved settings; done when the instance is made. */
    public void init(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
        }
        screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
        screenHeight = Math.max(dm.widthPixels, dm.heightPixels);
        density = dm.density;
        SharedPreferences p = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        viewMode = ViewMode.of(p.getInt("VIEW_MODE", 0));
        fundListMode = p.getInt("FUND_LIST_MODE", 0);
        pushOpen = p.getBoolean("PUSH_OPEN", false);
        pushCommonMsg = p.getBoolean("PUSH_COMMON_MSG", true);
        pushPriceAlert = p.getBoolean("PUSH_PRICE_ALERT", true);
        pushSelfStock = p.getBoolean("PUSH_SELF_STOCK", true);
        pushStrategy = p.getBoolean("PUSH_STRATEGY", true);
        systemNewsPush = p.getBoolean("PUSH_SYSTEM_NEWS", true);
        investmentSecretaryPush = p.getBoolean("PUSH_INVESTMENT_SECRETARY", true);
        tradingAssistantPush = p.getBoolean("PUSH_TRADING_ASSISTANT", true);
        newTipsPush = p.getBoolean("PUSH_NEW_TIPS", true);
        newStockPush = p.getBoolean("PUSH_NEW_STOCK", true);
        zixuanWarnOn = p.getBoolean("PUSH_ZIXUAN_WARN", false);
        lotteryOn = p.getBoolean("PUSH_LOTTERY", true);
        appointmentFlag = p.getBoolean("APPOINTMENT_FLAG", false);
        appointmentNotice = p.getBoolean("APPOINTMENT_NOTICE", false);
        // the look and the font size that the settings screens keep in the app's database
        AppDatabase db = AppDatabase.getInstance();
        lookFace = db.getInt("dzh_look_face", 0) == 1 ? LookFace.WHITE : LookFace.BLACK;
        screenMode = db.getInt("dzh_type_face", 0) == 1 ? ScreenMode.LARGE : ScreenMode.NORMAL;
        homeStatDuration = p.getLong("STAT_HOME", 0);
        marketStatDuration = p.getLong("STAT_MARKET", 0);
        newsStatDuration = p.getLong("STAT_NEWS", 0);
        tradeStatDuration = p.getLong("STAT_TRADE", 0);
        mineStatDuration = p.getLong("STAT_MINE", 0);
        timeshareStatDuration = p.getLong("STAT_TIMESHARE", 0);
        deviceId = p.getString("DEVICE_ID", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            p.edit().putString("DEVICE_ID", deviceId).apply();
        }
        if (deviceCode.length() == 0) {
            deviceCode = deviceId;
        }
    }

    private void putInt(String key, int value) {
        SharedPreferences p = prefs();
        if (p != null) {
            p.edit().putInt(key, value).apply();
        }
    }

    private void putBoolean(String key, boolean value) {
        SharedPreferences p = prefs();
        if (p != null) {
            p.edit().putBoolean(key, value).apply();
        }
    }

    /** Changes the trade query layout and keeps it for the next start. */
    @Override
    public void setViewMode(int mode) {
        super.setViewMode(mode);
        putInt("VIEW_MODE", viewMode.value);
    }

    public void saveViewMode(int mode) {
        setViewMode(mode);
    }

    public void setFundListMode(int mode) {
        fundListMode = mode;
        putInt("FUND_LIST_MODE", mode);
    }

    public void setPushCommonMsg(boolean on) {
        pushCommonMsg = on;
        putBoolean("PUSH_COMMON_MSG", on);
    }

    public void setPushPriceAlert(boolean on) {
        pushPriceAlert = on;
        putBoolean("PUSH_PRICE_ALERT", on);
    }

    public void setPushSelfStock(boolean on) {
        pushSelfStock = on;
        putBoolean("PUSH_SELF_STOCK", on);
    }

    public void setPushStrategy(boolean on) {
        pushStrategy = on;
        putBoolean("PUSH_STRATEGY", on);
    }

    public void setmSystemNewsPush(boolean on) {
        systemNewsPush = on;
        putBoolean("PUSH_SYSTEM_NEWS", on);
    }

    public void setmInvestmentSecretaryPush(boolean on) {
        investmentSecretaryPush = on;
        putBoolean("PUSH_INVESTMENT_SECRETARY", on);
    }

    public void setmTradingAssistantPush(boolean on) {
        tradingAssistantPush = on;
        putBoolean("PUSH_TRADING_ASSISTANT", on);
    }

    public void setmNewTipsPush(boolean on) {
        newTipsPush = on;
        putBoolean("PUSH_NEW_TIPS", on);
    }

    public void setmNewStockPush(boolean on) {
        newStockPush = on;
        putBoolean("PUSH_NEW_STOCK", on);
    }

    /** Turns all pushes on (1) or off (0) and keeps it. */
    public void updatePushSwitch(int on) {
        pushOpen = on == 1;
        putBoolean("PUSH_OPEN", pushOpen);
    }

    /** Writes every push switch of the message centre at once. */
    public void updatePushSettings() {
        putBoolean("PUSH_COMMON_MSG", pushCommonMsg);
        putBoolean("PUSH_PRICE_ALERT", pushPriceAlert);
        putBoolean("PUSH_SELF_STOCK", pushSelfStock);
        putBoolean("PUSH_STRATEGY", pushStrategy);
        putBoolean("PUSH_SYSTEM_NEWS", systemNewsPush);
        putBoolean("PUSH_INVESTMENT_SECRETARY", investmentSecretaryPush);
        putBoolean("PUSH_TRADING_ASSISTANT", tradingAssistantPush);
        putBoolean("PUSH_NEW_TIPS", newTipsPush);
        putBoolean("PUSH_NEW_STOCK", newStockPush);
        putBoolean("PUSH_ZIXUAN_WARN", zixuanWarnOn);
        putBoolean("PUSH_LOTTERY", lotteryOn);
    }

    public void setZixuanWarn(boolean on) {
        zixuanWarnOn = on;
        putBoolean("PUSH_ZIXUAN_WARN", on);
    }

    public void setLotteryPush(boolean on) {
        lotteryOn = on;
        putBoolean("PUSH_LOTTERY", on);
    }

    /** Turns the self-stock warnings on (1) or off (0) and keeps it. */
    public void updateZixuanWarn(int on) {
        setZixuanWarn(on == 1);
    }

    /** Turns the new-stock notices on (1) or off (0) and keeps it. */
    public void updateNewStock(int on) {
        setmNewStockPush(on == 1);
    }

    /** Turns the appointment notice on (1) or off (0) and keeps it. */
    public void updateNoticeSwitch(int on) {
        setAppointmentNotice(on == 1);
    }

    public void setAppointmentFlag(boolean on) {
        appointmentFlag = on;
        putBoolean("APPOINTMENT_FLAG", on);
    }

    public void setAppointmentNotice(boolean on) {
        appointmentNotice = on;
        putBoolean("APPOINTMENT_NOTICE", on);
    }

    /** A quote server the user can pick: its address "host:port" and its name. */
    public static class HostEntry {
        public final String address;
        public final String name;

        public HostEntry(String address, String name) {
            this.address = address;
            this.name = name;
        }
    }

    /** The quote servers of serverAddresses, in their order; empty before they are known. */
    public List<HostEntry> getHostList() {
        List<HostEntry> list = new ArrayList<>();
        if (serverAddresses != null) {
            for (String address : serverAddresses) {
                if (address != null && address.trim().length() > 0) {
                    list.add(new HostEntry(address.trim(), null));
                }
            }
        }
        return list;
    }

    /**
     * The request that checks a quote server answers (the static data of the Shanghai index),
     * timed by the host screen.
     */
    public PacketRequest createHostRequest(HostEntry entry) {
        com.android.dazhihui.network.request.PacketWriter writer = new com.android.dazhihui.network.request.PacketWriter(2939);
        writer.writeString("SH000001");
        PacketRequest request = new PacketRequest(writer);
        request.data = entry.address;
        return request;
    }

    /** Drops the quote connection's requests and session, before connecting to another server. */
    public static void resetConnection() {
        com.android.dazhihui.network.NetworkManager.getInstance().disconnect();
    }

    public void setServerAddresses(String[] addresses) {
        serverAddresses = addresses;
    }

    /** Keeps the screen on while the activity shows, when the user chose so (screenOnMode 1). */
    public void applyScreenOn(Activity activity) {
        if (screenOnMode == 1) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private static PackageInfo packageInfo() {
        Context c = context();
        if (c == null) {
            return null;
        }
        try {
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
        } catch (Exception e) {
            Functions.logException();
            return null;
        }
    }

    /** The installed version name, "" when unknown. */
    public static String getVersionName() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getVersion() {
        return getVersionName();
    }

    public static String getDeviceId() {
        AppConfig2 c = getInstance();
        return c.deviceId == null ? "" : c.deviceId;
    }

    public static String getToken() {
        return getInstance().userToken;
    }

    public static String getPlatform() {
        return "android";
    }

    /** Maker, model and Android release, as sent at login. */
    public static String getHardwareInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getSystemInfo() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public String getSessionId() {
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString().replace("-", "");
        }
        return sessionId;
    }

    public int getStatus() {
        return status;
    }

    /** The key that the trade accounts are stored under on this device. */
    public static String getAccountKey() {
        return getDeviceId();
    }

    /** The RSA key the server gave for the login password; one per process. */
    public PasswordEncryptor getEncryptor() {
        if (encryptor == null) {
            encryptor = new PasswordEncryptor(context());
        }
        return encryptor;
    }

    public long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public String currentTimeText() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /** Adds time spent on a page to its counter; the first addition sets the page's start time. */
    public void recordDuration(int page, long millis) {
        int now = (int) (System.currentTimeMillis() / 1000);
        switch (page) {
            case PageStat.HOME:
                if (homeStatStartTime == 0) homeStatStartTime = now;
                homeStatDuration += millis;
                break;
            case PageStat.MARKET:
                if (marketStatStartTime == 0) marketStatStartTime = now;
                marketStatDuration += millis;
                break;
            case PageStat.NEWS:
            case PageStat.NEWS_DETAIL:
                if (newsStatStartTime == 0) newsStatStartTime = now;
                newsStatDuration += millis;
                break;
            case PageStat.TRADE:
                if (tradeStatStartTime == 0) tradeStatStartTime = now;
                tradeStatDuration += millis;
                break;
            case PageStat.MINE:
                if (mineStatStartTime == 0) mineStatStartTime = now;
                mineStatDuration += millis;
                break;
            case PageStat.STOCK_CHART:
                if (timeshareStatStartTime == 0) timeshareStatStartTime = now;
                timeshareStatDuration += millis;
                break;
            default:
                break;
        }
    }

    /** Keeps the page times not yet sent, so a restart doesn't lose them. */
    public void saveStatistics() {
        SharedPreferences p = prefs();
        if (p == null) {
            return;
        }
        p.edit().putLong("STAT_HOME", homeStatDuration).putLong("STAT_MARKET", marketStatDuration)
                .putLong("STAT_NEWS", newsStatDuration).putLong("STAT_TRADE", tradeStatDuration)
                .putLong("STAT_MINE", mineStatDuration).putLong("STAT_TIMESHARE", timeshareStatDuration).apply();
    }

    /** Starts a new statistics period: the user-action counts gathered so far are dropped. */
    public void resetStatistics() {
        Functions.takeActionCounts();
    }

    /** The server answered a statistics request: it needn't be sent again. */
    @Override
    public void handleResponse(RequestHandle request, Response response) {
        for (int i = pendingStats.size() - 1; i >= 0; i--) {
            if (pendingStats.get(i).request == request) {
                pendingStats.remove(i);
            }
        }
    }

    @Override
    public void handleTimeout(RequestHandle request) {
    }

    @Override
    public void netException(RequestHandle request, Exception e) {
    }
}
