/*
 * Builds and holds, as one shared instance, the parts of an SSP ad request that stay the same
 * between requests: media (app version and channel), device (OS version, brand, model, screen size
 * and density, and three device ids) and an empty client. The constructor fills these parts once
 * from the application context. SSPPostRequest reads the fields directly and calls buildNetwork
 * and buildLocation, which build new objects on each call. The shared Gson instance serializes
 * request bodies. The user agent is read on demand from a temporary web view and cached.
 */
package com.android.dazhihui.ui.widget.adv.ssp.control;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.widget.MyWebVeiw;
import com.android.dazhihui.ui.widget.adv.ssp.bean.App;
import com.android.dazhihui.ui.widget.adv.ssp.bean.Client;
import com.android.dazhihui.ui.widget.adv.ssp.bean.Device;
import com.android.dazhihui.ui.widget.adv.ssp.bean.Device_Id;
import com.android.dazhihui.ui.widget.adv.ssp.bean.Location;
import com.android.dazhihui.ui.widget.adv.ssp.bean.Media;
import com.android.dazhihui.ui.widget.adv.ssp.bean.Network;
import com.android.dazhihui.ui.widget.adv.ssp.bean.Size;
import com.android.dazhihui.ui.widget.adv.ssp.bean.Version;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class AdRequestContext {
    /**
     * Parses AppConfig2.locationTime in buildLocation. The string must match this pattern exactly
     * or the timestamp stays unset.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Marked volatile so that a thread passing the unsynchronized first check in getInstance sees
     * a fully constructed object, not one still being built.
     */
    private static volatile AdRequestContext instance;
    /**
     * These four fields are package-private so SSPPostRequest can read them straight into each
     * RequestJSON.
     */
    Media media;
    Device device;
    Client client;
    Gson gson;
    private Context context;
    private String userAgent;
    private Version appVersion;
    private Version osVersion;
    /**
     * Cached on first use. The null check below means the display metrics are read for the size
     * only once.
     */
    private Size screenSize;

    private AdRequestContext() {
        this.gson = new GsonBuilder().create();
        this.context = DzhApplication.getAppContext();
        // All fields are null in a new instance, so this block and the two below run once, inside
        // the single construction.
        if (this.media == null) {
            Media media = new Media();
            media.type = 1;
            App app = new App();
            app.app_version = getAppVersion();
            app.channel_id = String.valueOf(AppConfig2.getInstance().channelId);
            media.app = app;
            this.media = media;
        }
        if (this.device == null) {
            Device device = new Device();
            device.type = 1;
            device.os_version = getOsVersion();
            device.brand = Build.BRAND;
            device.model = Build.MODEL;
            if (this.screenSize == null) {
                this.screenSize = new Size();
                DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
                this.screenSize.height = dm.heightPixels;
                this.screenSize.width = dm.widthPixels;
            }
            device.screen_size = this.screenSize;
            DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
            device.screen_density = displayMetrics.density;
            // The list always holds three entries in this order: type 1 from the IMEI, type 2 from
            // the Wi-Fi MAC, and type 4 from createDeviceIdEntry.
            List<Device_Id> ids = new ArrayList<>();
            Device_Id imei = new Device_Id();
            imei.type = 1;
            imei.id = TradeSession.getImei();
            ids.add(imei);
            Device_Id wifiMac = new Device_Id();
            wifiMac.type = 2;
            wifiMac.id = TradeSession.getMacAddress();
            ids.add(wifiMac);
            ids.add(createDeviceIdEntry());
            device.ids = ids;
            this.device = device;
        }
        if (this.client == null) {
            this.client = new Client();
        }
    }

    /**
     * Double-checked locking on the volatile instance.
     */
    public static AdRequestContext getInstance() {
        if (instance == null) {
            synchronized (AdRequestContext.class) {
                if (instance == null) {
                    instance = new AdRequestContext();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the type 4 entry even when the lookup throws. The exception is printed and id stays
     * unset, so the device id list keeps its three entries.
     */
    private static Device_Id createDeviceIdEntry() {
        Device_Id deviceId = new Device_Id();
        deviceId.type = 4;
        try {
            deviceId.id = TradeSession.getSecondaryDeviceId();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return deviceId;
    }

    private Version getAppVersion() {
        // A cached version is reused only when its major part is nonzero. A version whose first
        // part failed to parse is rebuilt on the next call.
        if (this.appVersion != null && this.appVersion.major != 0) {
            return this.appVersion;
        }
        this.appVersion = new Version();
        String av = AppConfig2.getInstance().getVersionName();
        if (!TextUtils.isEmpty(av)) {
            // The dot is escaped because split takes a regular expression. For example, "8.3.1"
            // splits into 8, 3 and 1.
            String[] appVersionSplitted = av.split("\\.");
            if (appVersionSplitted != null) {
                try {
                    if (appVersionSplitted.length > 0) {
                        this.appVersion.major = Integer.parseInt(appVersionSplitted[0]);
                    }
                    if (appVersionSplitted.length > 1) {
                        this.appVersion.minor = Integer.parseInt(appVersionSplitted[1]);
                    }
                    if (appVersionSplitted.length > 2) {
                        this.appVersion.micro = Integer.parseInt(appVersionSplitted[2]);
                    } else {
                        // With only two parts, micro comes from versionCode. For example, "8.3"
                        // with versionCode 830 gives 8, 3, 830.
                        this.appVersion.micro = AppConfig2.getInstance().versionCode;
                    }
                } catch (NumberFormatException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
        return this.appVersion;
    }

    /**
     * Cached after the first call whatever the outcome. Each part is parsed in its own try, so one
     * bad part does not stop the others. "7.1.2" gives 7, 1, 2, and "9" gives 9, 0, 0.
     */
    private Version getOsVersion() {
        if (this.osVersion == null) {
            this.osVersion = new Version();
            String osv = Build.VERSION.RELEASE;
            String[] verSplitted = osv.split("\\.");
            int verLength = verSplitted.length;
            if (verLength > 0) {
                if (verLength > 0) {
                    try {
                        this.osVersion.major = Integer.parseInt(verSplitted[0]);
                    } catch (NumberFormatException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                if (verLength > 1) {
                    try {
                        this.osVersion.minor = Integer.parseInt(verSplitted[1]);
                    } catch (NumberFormatException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                if (verLength > 2) {
                    try {
                        this.osVersion.micro = Integer.parseInt(verSplitted[2]);
                    } catch (NumberFormatException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        }
        return this.osVersion;
    }

    /**
     * Built anew on every call, so each request carries the current network type and IMSI.
     */
    static Network buildNetwork() {
        Network network = new Network();
        network.type = NetworkManager.getInstance().networkState.type;
        String imsi = TradeSession.getImsi();
        network.imsi = imsi;
        // IMSIs of five characters or fewer, or null, leave cellular_operator unset. For example,
        // "123456789" gives 12345.
        if (imsi != null && imsi.length() > 5) {
            // the first five digits of the IMSI identify the operator
            String mnc = imsi.substring(0, 5);
            try {
                network.cellular_operator = Integer.parseInt(mnc);
            } catch (NumberFormatException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return network;
    }

    /**
     * Converts the stored time string to whole seconds since the epoch in an int. A null or
     * unparsable value leaves timestamp at its default.
     */
    static Location buildLocation() {
        Location location = new Location();
        try {
            String loc = AppConfig2.getInstance().locationTime;
            if (loc != null) {
                location.timestamp = (int) (timeFormat.parse(loc).getTime() / 1000);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return location;
    }

    /**
     * Creates a web view on the application context only while no user agent is cached, reads its
     * default user-agent string, then destroys it. If creation throws, the null or empty value is
     * returned and the next call tries again.
     */
    public final String getUserAgent() {
        if (TextUtils.isEmpty(this.userAgent)) {
            try {
                MyWebVeiw webView = new MyWebVeiw(DzhApplication.getAppContext());
                this.userAgent = webView.getSettings().getUserAgentString();
                webView.destroy();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return this.userAgent;
    }
}
