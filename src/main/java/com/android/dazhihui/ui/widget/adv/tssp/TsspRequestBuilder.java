/*
 * Builds the JSON body for a bid request and writes SSP log lines. buildBidRequest copies device
 * fields from the shared TsspRequestContext and adds one impression chosen by slot code. It then
 * adds app, user and test fields and serializes with Gson. Slot 112 gets a 640x96 banner. Slots
 * 138 and 105 get a 640x246 native impression from buildNativeImp, and 105 overrides its id,
 * location and request text. Unsupported codes return null before the app and user parts are
 * built.
 */
package com.android.dazhihui.ui.widget.adv.tssp;

import android.text.format.DateFormat;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.cache.AppFileCache;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.widget.adv.tssp.bean.App;
import com.android.dazhihui.ui.widget.adv.tssp.bean.Banner;
import com.android.dazhihui.ui.widget.adv.tssp.bean.BidRequest;
import com.android.dazhihui.ui.widget.adv.tssp.bean.Device;
import com.android.dazhihui.ui.widget.adv.tssp.bean.Geo;
import com.android.dazhihui.ui.widget.adv.tssp.bean.Imp;
import com.android.dazhihui.ui.widget.adv.tssp.bean.ImpExt;
import com.android.dazhihui.ui.widget.adv.tssp.bean.Location;
import com.android.dazhihui.ui.widget.adv.tssp.bean.Native;
import com.android.dazhihui.ui.widget.adv.tssp.bean.NativeExt;
import com.android.dazhihui.ui.widget.adv.tssp.bean.Publisher;
import com.android.dazhihui.ui.widget.adv.tssp.bean.User;
import com.android.dazhihui.util.Functions;
import com.google.gson.Gson;

import java.util.UUID;

public final class TsspRequestBuilder {
    /**
     * Holds the context instance taken at class initialization. Its field values are read again on
     * each buildBidRequest call.
     */
    private static TsspRequestContext requestContext = TsspRequestContext.getInstance();

    public static String buildBidRequest(int pcode) {
        Imp[] imps;
        BidRequest request = new BidRequest();
        // A new random id for each request. The banner branch draws its own id as well.
        request.id = UUID.randomUUID().toString();
        Device device = new Device();
        device.geo = new Geo();
        device.ip = requestContext.ip;
        device.ipv6 = requestContext.ipv6;
        device.make = requestContext.make;
        device.model = requestContext.model;
        device.os = requestContext.os;
        device.osv = requestContext.osv;
        device.hwv = requestContext.hwv;
        device.h = requestContext.h;
        device.w = requestContext.w;
        device.ppi = requestContext.ppi;
        device.pxratio = requestContext.pxratio;
        device.carrier = requestContext.carrier;
        device.connectiontype = requestContext.connectiontype;
        device.didmd5 = requestContext.didmd5;
        device.dpidmd5 = requestContext.dpidmd5;
        device.macmd5 = requestContext.macmd5;
        request.device = device;
        // Each supported code builds exactly one impression, so imp always has length one when not
        // null.
        switch (pcode) {
            case 112:
                Imp imp = new Imp();
                imp.id = "112";
                Banner banner = new Banner();
                banner.h = 96;
                banner.w = 640;
                banner.id = UUID.randomUUID().toString();
                imp.banner = banner;
                ImpExt ext = new ImpExt();
                Location location = new Location();
                location.loc = "_adb_14653_10147238";
                location.loid = "2";
                ext.location = location;
                imp.ext = ext;
                imps = new Imp[]{imp};
                break;
            case 138:
                // buildNativeImp already sets id "138" and its location, so this slot uses it
                // unchanged.
                Imp imp2 = buildNativeImp();
                imps = new Imp[]{imp2};
                break;
            case 105:
                Imp imp3 = buildNativeImp();
                imp3.id = "105";
                imp3.ext.location.loc = "_adb_14653_10147240";
                // Slot 105 is the news feed's native slot.
                imp3.Native.request = "android资讯底信息流";
                imps = new Imp[]{imp3};
                break;
            default:
                new StringBuilder("pcode is ").append(pcode).append(", not support");
                Functions.logDebug();
                imps = null;
                break;
        }
        // Callers must handle a null return for any code other than 112, 138 or 105.
        request.imp = imps;
        if (request.imp == null) {
            return null;
        }
        App app = new App();
        app.name = TradeSession.getAppName(DzhApplication.getAppContext());
        app.ver = requestContext.ver;
        app.publisher = new Publisher();
        request.app = app;
        request.user = new User();
        // Read at call time, so a login change shows up in the next request.
        request.user.id = AppConfig2.getInstance().userId;
        request.test = requestContext.test;
        // the field is called Native because native is a Java keyword; the protocol expects lower case
        return new Gson().toJson(request).replace("\"Native\":", "\"native\":");
    }

    /**
     * Builds new objects on each call, so the edits made for slot 105 never affect slot 138's
     * impression.
     */
    private static Imp buildNativeImp() {
        Imp imp = new Imp();
        imp.id = "138";
        imp.ext = new ImpExt();
        Location location = new Location();
        location.loc = "_adb_14653_10147236";
        location.loid = "201";
        imp.ext.location = location;
        imp.Native = new Native();
        imp.Native.request = "android股吧信息流";
        NativeExt nativeExt = new NativeExt();
        int h = 246;
        nativeExt.h = h;
        int w = 640;
        nativeExt.w = w;
        imp.Native.ext = nativeExt;
        return imp;
    }

    /**
     * Labels each message with the current day as yyyy-MM-dd and the category "SSP". Messages from
     * the same day therefore share one date string.
     */
    public static void saveLog(String msg) {
        String dateString = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
        AppFileCache.getInstance(DzhApplication.getInstance()).saveText(dateString, "SSP", msg);
    }
}
