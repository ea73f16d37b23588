package com.android.dazhihui.ui.mall;

import com.android.dazhihui.AppConfig2;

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
    public int sessionId;
    public int requestId;
    public int packetSequence;
    public int messageSessionId;
    public int lastMessageId;
    public int stockIndex;
    /** The user's mark (nickname) kept with the login. */
    public String markName = "";
    /** The user-action ranges gathered since the last statistics upload. */
    public final List<RangeInfo> statList = new ArrayList<>();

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

    public int getRefreshSeconds() {
        return refreshPeriod;
    }
}
