/*
 * Gathers the device, screen, network and app facts for bid requests into one shared instance that
 * is built lazily. getInstance builds it on the first call, under the class lock. The constructor
 * reads Build, the display metrics, TradeSession and NetworkManager, and hashes the device
 * identifiers with md5. It then fills the IP fields through readAddresses. Nothing here refreshes
 * the fields after construction, so later network or screen changes are not reflected.
 */
package com.android.dazhihui.ui.widget.adv.tssp;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.delegate.model.TradeSession;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Locale;

/**
 * The device and app facts that every TSSP bid request carries, read once from the system.
 */
public final class TsspRequestContext {
    /** The TSSP bid address; a setting may point it at another server (tests: this machine). */
    public static String URL = "http://tssp.example/bid";

    private static TsspRequestContext instance;

    public String ip;
    public String ipv6;
    public String make;
    public String model;
    public String os = "android";
    public String osv;
    public String hwv;
    public int h;
    public int w;
    public int ppi;
    public float pxratio;
    public String carrier;
    public int connectiontype;
    public String didmd5;
    public String dpidmd5;
    public String macmd5;
    public String ver;
    public boolean test;

    private TsspRequestContext() {
        Context context = DzhApplication.getAppContext();
        make = Build.MANUFACTURER;
        model = Build.MODEL;
        osv = Build.VERSION.RELEASE;
        // Joins the hardware name, "android" and the release with spaces, e.g. release "9" gives
        // "<hardware> android 9".
        hwv = Build.HARDWARE + " " + os + " " + osv;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        w = dm.widthPixels;
        h = dm.heightPixels;
        ppi = dm.densityDpi;
        pxratio = dm.density;
        String imsi = TradeSession.getImsi();
        // Keeps the first five characters only when the IMSI is longer than five; a five-character
        // IMSI gives null.
        carrier = imsi != null && imsi.length() > 5 ? imsi.substring(0, 5) : null;
        connectiontype = NetworkManager.getInstance().networkState.type;
        didmd5 = md5(TradeSession.getImei());
        dpidmd5 = md5(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        macmd5 = md5(TradeSession.getMacAddress());
        ver = AppConfig2.getVersionName();
        // Runs last; a failure while listing interfaces is swallowed there, leaving ip and ipv6
        // null.
        readAddresses();
    }

    /**
     * Synchronized so that concurrent first calls cannot build two instances.
     */
    public static synchronized TsspRequestContext getInstance() {
        if (instance == null) {
            instance = new TsspRequestContext();
        }
        return instance;
    }

    /** The first non-loopback IPv4 and IPv6 addresses of this device. */
    private void readAddresses() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address.isLoopbackAddress()) {
                        continue;
                    }
                    // Only the first non-loopback address of each family is kept, across all
                    // interfaces, since each branch checks that its field is still null.
                    if (ip == null && address instanceof Inet4Address) {
                        ip = address.getHostAddress();
                    } else if (ipv6 == null && address instanceof Inet6Address) {
                        String v6 = address.getHostAddress();
                        int zone = v6.indexOf('%');
                        // Strips the scope suffix after '%', e.g. "fe80::1%wlan0" becomes
                        // "fe80::1".
                        ipv6 = zone < 0 ? v6 : v6.substring(0, zone);
                    }
                }
            }
        } catch (Exception e) {
            // no interface list: the addresses stay unset
        }
    }

    /** Lower-case hex MD5 of the text, or null for no text. */
    private static String md5(String text) {
        // Empty input gives null rather than a hash, and so does any digest or encoding failure.
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0..255, so -1 prints as "ff"; %02x
                // pads, e.g. 10 becomes "0a", giving 32 characters for the 16-byte digest.
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
