package com.android.dazhihui.ui.mall;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.ui.model.stock.MarketMenuVo;
import com.android.dazhihui.ui.model.stock.WarningItem;

import com.android.dazhihui.util.RangeInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The running app's state shared by the screens: the device's address, card and id (sent to
 * identify the client), the quote refresh period and the ids the quote server gave to the current
 * session, request and message streams.
 */
public class AppState {
    private static AppState instance;

    public String ip = "";
    public String mac = "";
    public String imei = "";
    /** Seconds between automatic quote refreshes. */
    public int refreshPeriod = 5;
    /** 1 once the self-stock screen's first-use note was handled (kept as SHOW_MINE_STOCK_POP). */
    public int showMineStockPop;
    /** The market tab's menu last read (from the file cache or the menu address). */
    public MarketMenuVo marketMenuVo;
    public int sessionId;
    public int requestId;
    public int packetSequence;
    public int messageSessionId;
    public int lastMessageId;
    public int stockIndex;
    /** The stocks a chart screen pages through; stockIndex is the one shown. */
    public final java.util.Vector<com.android.dazhihui.ui.model.stock.StockVo> stockList = new java.util.Vector<>();
    /** Video settings of the account opening pages (a NumberUtils.MediaConfigInfo; the web page hands them on). */
    public Object mediaConfig;
    /** The user's mark (nickname) kept with the login. */
    public String markName = "";
    /** The user-action ranges gathered since the last statistics upload. */
    public final List<RangeInfo> statList = new ArrayList<>();
    /** The price warnings the user has set, as the warning server last listed them. */
    public List<WarningItem> warningItems = new ArrayList<>();
    /** The warning opened for editing. */
    public WarningItem selectedWarning;
    /** The list (name, title values..., code) a chart screen steps through, and its entry shown. */
    public java.util.Vector<String[]> pages;
    public int pageIndex;
    /** The guide is to be shown before the main screen (first start of this version). */
    public boolean showLeadScreen;

    private AppState() {
        imei = AppConfig2.getDeviceId();
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (ni.isLoopback() || !ni.isUp()) {
                    continue;
                }
                byte[] hw = ni.getHardwareAddress();
                if (hw != null && mac.length() == 0) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : hw) {
                        sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02X", b));
                    }
                    mac = sb.toString();
                }
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (ip.length() == 0 && a.getAddress().length == 4) {
                        ip = a.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // No network interfaces to read: the fields stay empty.
        }
    }

    public static synchronized AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    public List<WarningItem> getWarningItems() {
        return warningItems;
    }

    public List<WarningItem> getWarningList() {
        return warningItems;
    }

    public void clearWarningItems() {
        if (warningItems != null) {
            warningItems.clear();
        }
    }

    public int getRefreshSeconds() {
        return refreshPeriod;
    }
}
