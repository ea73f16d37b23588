/*
 * Keeps one process-wide set of named boolean switches and stores each in the
 * "ShortThreadPreferences" SharedPreferences file. Apart from the master switch, each key is the
 * switch name followed by the user name. The constructor loads every switch once through
 * loadSwitches. The setters then write one key and update the matching public field, and
 * buildFlags packs the fields into one integer bitmask. The ydmp, mdfd, dbmr and dbmc switches
 * stay off unless the user is logged in and hasLimitRight holds. Static helpers turn a signal type
 * code into a formatted value, a color int or a name.
 */
package com.android.dazhihui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.PriceFormatter;

public class ShortThreadSwitches {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * to an instance that is not fully built.
     */
    private static volatile ShortThreadSwitches instance;
    /**
     * Public and unsynchronized, so callers read them directly. loadSwitches or a setter refreshes
     * each one, and buildFlags gives each its own bit or pair of bits.
     */
    public boolean hjfsSwitch;
    public boolean jsxdSwitch;
    public boolean dbmrSwitch;
    public boolean dbmcSwitch;
    public boolean ydmpBuySwitch;
    public boolean ydmpSellSwitch;
    public boolean jgchSwitch;
    public boolean jgthSwitch;
    public boolean jgchChartSwitch;
    public boolean jgthChartSwitch;
    public boolean fzdtbSwitch;
    public boolean dkzdtbSwitch;
    public boolean mdfdBuySwitch;
    public boolean mdfdSellSwitch;
    public boolean lszsSwitch;
    public boolean dyzsSwitch;
    /**
     * The master switch, stored under the key "ShortThreadSwitch" with no user suffix, so all
     * users of the device share it; isEnabled also requires AppConfig support.
     */
    private boolean enabled = false;
    /**
     * Scratch value that buildFlags resets to zero and rebuilds on every call; it holds the result
     * of the most recent call.
     */
    private int flagBits = 0;
    /**
     * Context used for every preference read and write and for the broadcast in setEnabled;
     * getInstance passes in the application context.
     */
    public Context context;

    private ShortThreadSwitches(Context context) {
        this.context = context;
        loadSwitches();
    }

    /**
     * The singleton is created lazily on first call with the application context, so switch values
     * are loaded only then. Nothing in this class reloads them afterwards, which is why
     * loadSwitches is public.
     */
    public static ShortThreadSwitches getInstance() {
        if (instance == null) {
            synchronized (ShortThreadSwitches.class) {
                if (instance == null) {
                    instance = new ShortThreadSwitches(DzhApplication.getInstance().getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Silently does nothing when the user is logged out or hasLimitRight is false: neither the
     * stored key nor the field changes. Otherwise commit writes the key synchronously and ignores
     * its boolean result, then updates the field.
     */
    public final void setYdmpBuySwitch(boolean switchOn) {
        SharedPreferences pr = context.getSharedPreferences("ShortThreadPreferences", 0);
        if (!UserManager.getInstance().isLogin() || !hasLimitRight()) {
            return;
        }
        SharedPreferences.Editor editor = pr.edit();
        editor.putBoolean(new StringBuilder("ShortThreadSwitchYDMPBuy")
                .append(UserManager.getInstance().getUserName())
                .toString(), switchOn).commit();
        ydmpBuySwitch = switchOn;
    }

    /**
     * Same gate and order as setYdmpBuySwitch; without login and limit rights the call is a no-op.
     */
    public final void setYdmpSellSwitch(boolean switchOn) {
        SharedPreferences pr = context.getSharedPreferences("ShortThreadPreferences", 0);
        if (!UserManager.getInstance().isLogin() || !hasLimitRight()) {
            return;
        }
        SharedPreferences.Editor editor = pr.edit();
        editor.putBoolean(new StringBuilder("ShortThreadSwitchYDMPSell")
                .append(UserManager.getInstance().getUserName())
                .toString(), switchOn).commit();
        ydmpSellSwitch = switchOn;
    }

    /**
     * Same gate and order as setYdmpBuySwitch; without login and limit rights the call is a no-op.
     */
    public final void setMdfdBuySwitch(boolean switchOn) {
        SharedPreferences pr = context.getSharedPreferences("ShortThreadPreferences", 0);
        if (!UserManager.getInstance().isLogin() || !hasLimitRight()) {
            return;
        }
        SharedPreferences.Editor editor = pr.edit();
        editor.putBoolean(new StringBuilder("ShortThreadSwitchMDFDBuy")
                .append(UserManager.getInstance().getUserName())
                .toString(), switchOn).commit();
        mdfdBuySwitch = switchOn;
    }

    /**
     * Same gate and order as setYdmpBuySwitch; without login and limit rights the call is a no-op.
     */
    public final void setMdfdSellSwitch(boolean switchOn) {
        SharedPreferences pr = context.getSharedPreferences("ShortThreadPreferences", 0);
        if (!UserManager.getInstance().isLogin() || !hasLimitRight()) {
            return;
        }
        SharedPreferences.Editor editor = pr.edit();
        editor.putBoolean(new StringBuilder("ShortThreadSwitchMDFDSell")
                .append(UserManager.getInstance().getUserName())
                .toString(), switchOn).commit();
        mdfdSellSwitch = switchOn;
    }

    /**
     * Unlike the ydmp and mdfd setters, it always writes, with no login or rights check. The key
     * suffix is whatever getUserName returns at that moment.
     */
    public final void setLszsSwitch(boolean switchOn) {
        SharedPreferences pr = context.getSharedPreferences("ShortThreadPreferences", 0);
        SharedPreferences.Editor editor = pr.edit();
        editor.putBoolean(new StringBuilder("ShortThreadSwitchLSZS")
                .append(UserManager.getInstance().getUserName())
                .toString(), switchOn).commit();
        lszsSwitch = switchOn;
    }

    /**
     * Ungated like setLszsSwitch; writes the key for the current user name, then updates the
     * field.
     */
    public final void setDyzsSwitch(boolean switchOn) {
        SharedPreferences pr = context.getSharedPreferences("ShortThreadPreferences", 0);
        SharedPreferences.Editor editor = pr.edit();
        editor.putBoolean(new StringBuilder("ShortThreadSwitchDYZS")
                .append(UserManager.getInstance().getUserName())
                .toString(), switchOn).commit();
        dyzsSwitch = switchOn;
    }

    /**
     * Ungated; affects buildFlags bit 4 only when chartPage is false.
     */
    public final void setJgchSwitch(boolean switchOn) {
        SharedPreferences pr = context.getSharedPreferences("ShortThreadPreferences", 0);
        SharedPreferences.Editor editor = pr.edit();
        editor.putBoolean(new StringBuilder("ShortThreadSwitchJGCH")
                .append(UserManager.getInstance().getUserName())
                .toString(), switchOn).commit();
        jgchSwitch = switchOn;
    }

    public final void setJgthSwitch(boolean switchOn) {
        SharedPreferences pr = context.getSharedPreferences("ShortThreadPreferences", 0);
        SharedPreferences.Editor editor = pr.edit();
        editor.putBoolean(new StringBuilder("ShortThreadSwitchJGTH")
                .append(UserManager.getInstance().getUserName())
                .toString(), switchOn).commit();
        jgthSwitch = switchOn;
    }

    /**
     * Chart-page counterpart of setJgchSwitch; used by buildFlags for bit 4 only when chartPage is
     * true.
     */
    public final void setJgchChartSwitch(boolean switchOn) {
        SharedPreferences pr = context.getSharedPreferences("ShortThreadPreferences", 0);
        SharedPreferences.Editor editor = pr.edit();
        editor.putBoolean(new StringBuilder("ShortThreadSwitchJGCHCHART")
                .append(UserManager.getInstance().getUserName())
                .toString(), switchOn).commit();
        jgchChartSwitch = switchOn;
    }

    /**
     * Chart-page counterpart of setJgthSwitch; used by buildFlags for bit 8 only when chartPage is
     * true.
     */
    public final void setJgthChartSwitch(boolean switchOn) {
        SharedPreferences pr = context.getSharedPreferences("ShortThreadPreferences", 0);
        SharedPreferences.Editor editor = pr.edit();
        editor.putBoolean(new StringBuilder("ShortThreadSwitchJGTHCHART")
                .append(UserManager.getInstance().getUserName())
                .toString(), switchOn).commit();
        jgthChartSwitch = switchOn;
    }

    /**
     * Ungated; when on, buildFlags adds two bits at once (3072 = 1024 + 2048).
     */
    public final void setFzdtbSwitch(boolean switchOn) {
        SharedPreferences pr = context.getSharedPreferences("ShortThreadPreferences", 0);
        SharedPreferences.Editor editor = pr.edit();
        editor.putBoolean(new StringBuilder("ShortThreadSwitchFZDTB")
                .append(UserManager.getInstance().getUserName())
                .toString(), switchOn).commit();
        fzdtbSwitch = switchOn;
    }

    /**
     * Ungated; when on, buildFlags adds two bits at once (12288 = 4096 + 8192).
     */
    public final void setDkzdtbSwitch(boolean switchOn) {
        SharedPreferences pr = context.getSharedPreferences("ShortThreadPreferences", 0);
        SharedPreferences.Editor editor = pr.edit();
        editor.putBoolean(new StringBuilder("ShortThreadSwitchDKZDTB")
                .append(UserManager.getInstance().getUserName())
                .toString(), switchOn).commit();
        dkzdtbSwitch = switchOn;
    }

    /**
     * Reads the master switch, then every per-user switch. When logged out the suffix stays empty,
     * so values are read from keys that carry no user name.
     */
    public final void loadSwitches() {
        SharedPreferences pr = context.getSharedPreferences("ShortThreadPreferences", 0);
        enabled = pr.getBoolean("ShortThreadSwitch", false);
        String suffix = "";
        if (UserManager.getInstance().isLogin()) suffix = UserManager.getInstance().getUserName();
        // Users with limit rights get stored values. The ones with no stored value default to true
        // for dbmr, dbmc, ydmp, mdfd and both chart switches, and to false for the rest.
        if (UserManager.getInstance().isLogin() && hasLimitRight()) {
            hjfsSwitch = pr.getBoolean("ShortThreadSwitchHJFS" + suffix, false);
            jsxdSwitch = pr.getBoolean("ShortThreadSwitchJSXD" + suffix, false);
            dbmrSwitch = pr.getBoolean("ShortThreadSwitchDBMR" + suffix, true);
            dbmcSwitch = pr.getBoolean("ShortThreadSwitchDBMC" + suffix, true);
            ydmpBuySwitch = pr.getBoolean("ShortThreadSwitchYDMPBuy" + suffix, true);
            ydmpSellSwitch = pr.getBoolean("ShortThreadSwitchYDMPSell" + suffix, true);
            mdfdBuySwitch = pr.getBoolean("ShortThreadSwitchMDFDBuy" + suffix, true);
            mdfdSellSwitch = pr.getBoolean("ShortThreadSwitchMDFDSell" + suffix, true);
            jgchSwitch = pr.getBoolean("ShortThreadSwitchJGCH" + suffix, false);
            jgthSwitch = pr.getBoolean("ShortThreadSwitchJGTH" + suffix, false);
            jgchChartSwitch = pr.getBoolean("ShortThreadSwitchJGCHCHART" + suffix, true);
            jgthChartSwitch = pr.getBoolean("ShortThreadSwitchJGTHCHART" + suffix, true);
            fzdtbSwitch = pr.getBoolean("ShortThreadSwitchFZDTB" + suffix, false);
            dkzdtbSwitch = pr.getBoolean("ShortThreadSwitchDKZDTB" + suffix, false);
            lszsSwitch = pr.getBoolean("ShortThreadSwitchLSZS" + suffix, false);
            dyzsSwitch = pr.getBoolean("ShortThreadSwitchDYZS" + suffix, false);
            return;
        }
        // Users without login or limit rights default every readable switch to true, so a new user
        // sees all of them on.
        hjfsSwitch = pr.getBoolean("ShortThreadSwitchHJFS" + suffix, true);
        jsxdSwitch = pr.getBoolean("ShortThreadSwitchJSXD" + suffix, true);
        // These six are forced off whatever is stored, so a stored true from a period with rights
        // has no effect until rights return and loadSwitches runs again.
        dbmrSwitch = false;
        dbmcSwitch = false;
        ydmpBuySwitch = false;
        ydmpSellSwitch = false;
        mdfdBuySwitch = false;
        mdfdSellSwitch = false;
        jgchSwitch = pr.getBoolean("ShortThreadSwitchJGCH" + suffix, true);
        jgthSwitch = pr.getBoolean("ShortThreadSwitchJGTH" + suffix, true);
        jgchChartSwitch = pr.getBoolean("ShortThreadSwitchJGCHCHART" + suffix, true);
        jgthChartSwitch = pr.getBoolean("ShortThreadSwitchJGTHCHART" + suffix, true);
        fzdtbSwitch = pr.getBoolean("ShortThreadSwitchFZDTB" + suffix, true);
        dkzdtbSwitch = pr.getBoolean("ShortThreadSwitchDKZDTB" + suffix, true);
        lszsSwitch = pr.getBoolean("ShortThreadSwitchLSZS" + suffix, true);
        dyzsSwitch = pr.getBoolean("ShortThreadSwitchDYZS" + suffix, true);
    }

    /**
     * Both conditions must hold: a stored true is ignored while AppConfig.isSupportDxjl() returns
     * false.
     */
    public final boolean isEnabled() {
        return AppConfig.isSupportDxjl() && enabled;
    }

    /**
     * Writes the master key with a synchronous commit, then announces the change through
     * LocalBroadcastManager. Only receivers in this process registered for that action hear it.
     */
    public final void setEnabled(boolean enable) {
        enabled = enable;
        context.getSharedPreferences("ShortThreadPreferences", 0).edit().putBoolean("ShortThreadSwitch", enabled).commit();
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.android.dazhihui.action.SHORT_THREAD_SWITCH_CHANGED"));
        }
    }

    /**
     * The values added are disjoint bit masks, so addition equals bitwise OR. Bits 16, 32, 128 and
     * 256 are never set, and the largest result is 1048143. Example: chartPage true with only
     * dbmrSwitch and jgchChartSwitch on gives 1 + 4 = 5.
     */
    public final int buildFlags(boolean chartPage) {
        flagBits = 0;
        if (dbmrSwitch) {
            ++flagBits;
        }
        if (dbmcSwitch) flagBits += 2;
        // The chart page and the other page share bits 4 and 8 but draw them from different switch
        // pairs.
        if (chartPage) {
            if (jgchChartSwitch) flagBits += 4;
            if (jgthChartSwitch) flagBits += 8;
        } else {
            if (jgchSwitch) flagBits += 4;
            if (jgthSwitch) flagBits += 8;
        }
        if (hjfsSwitch) flagBits += 64;
        if (jsxdSwitch) flagBits += 512;
        if (fzdtbSwitch) flagBits += 3072;
        if (dkzdtbSwitch) flagBits += 12288;
        if (ydmpBuySwitch) flagBits += 32768;
        if (ydmpSellSwitch) flagBits += 16384;
        if (lszsSwitch) flagBits += 65536;
        if (dyzsSwitch) flagBits += 131072;
        if (mdfdBuySwitch) flagBits += 262144;
        if (mdfdSellSwitch) flagBits += 524288;
        return flagBits;
    }

    /**
     * Any type not listed returns v as a plain decimal string.
     */
    public static String formatByType(int v, int dataType) {
        String ret = String.valueOf(v);
        switch (dataType) {
            case 9:
            case 6:
                // Passes v unchanged with 1 as the decimals argument, then appends a percent sign.
                ret = (PriceFormatter.formatWithDecimals(v, 1)) + "%";
                break;
            case 10:
                // pass through
            case 11:
                // pass through
            case 12:
                // pass through
            case 13:
                // Integer division drops the last digit toward zero, for example 12345 becomes
                // 1234 and -12345 becomes -1234, before formatting with 2 decimals.
                ret = PriceFormatter.formatWithDecimals(v / 10, 2);
                break;
            case 16:
                // pass through
            case 17:
                // Adding 5 before dividing rounds the last digit half up for non-negative v: 12345
                // becomes 1235 and 12344 becomes 1234. A fixed one-character suffix is then
                // appended.
                ret = (PriceFormatter.formatWithDecimals((v + 5) / 10, 2)) + "\u70b9";
                break;
            case 18:
                // pass through
            case 19:
                // Splits v into its top byte and low 24 bits. Masking with 0xff keeps the first
                // part between 0 and 255 even for negative v. For example, (3 << 24) + 500 =
                // 50332148 gives "3*500".
                ret = ((v >> 24) & 0xff) + "*" + (v & 0xffffff);
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * The first two groups return a fixed value whatever the face. Every other type returns
     * -16777216 unless the face is BLACK, and ret is never changed, so the -1 results are literal.
     */
    public static int getTrendColor(int type, LookFace face) {
        int ret = -1;
        switch (type) {
            case 0:
            case 2:
            case 6:
            case 10:
            case 12:
            case 15:
                return -1099463;
            case 1:
            case 3:
            case 9:
            case 11:
            case 13:
            case 14:
                return -11753174;
            // Only this group has a BLACK-face value different from -1; on other faces it falls
            // through to -16777216.
            case 4:
            case 5:
            case 18:
            case 19:
                if (face == LookFace.BLACK) return -256;
                break;
            // Behaves exactly like the default branch.
            case 7:
            case 8:
            case 16:
            case 17:
            case 20:
            case 21:
            case 22:
            case 23:
                if (face == LookFace.BLACK) return ret;
                break;
            default:
                if (face == LookFace.BLACK) return ret;
                break;
        }
        return -16777216;
    }

    // Requires both right bits 7 and 8 of the user's limit rights.
    public static boolean hasLimitRight() {
        // getLimitRight is read twice and shifted with >>>, and bits are counted from 0. For
        // example, rights of 384 (128 + 256) pass, while 128 alone or 256 alone fail.
        return (int) (UserManager.getInstance().getLimitRight() >>> 7 & 1L) == 1
                && (int) (UserManager.getInstance().getLimitRight() >>> 8 & 1L) == 1;
    }

    /**
     * Maps each code from 0 to 23 to a fixed display string. Any other code, including negatives,
     * returns the empty string.
     */
    public static String getSignalName(int type) {
        String name = "";
        switch (type) {
            case 0:
                name = "\u5927\u7b14\u4e70\u5165";
                return name;
            case 1:
                name = "\u5927\u7b14\u5356\u51fa";
                return name;
            case 2:
                name = "\u673a\u6784\u5403\u8d27";
                return name;
            case 3:
                name = "\u673a\u6784\u5410\u8d27";
                return name;
            case 4:
                name = "\u673a\u6784\u59d4\u4e70";
                return name;
            case 5:
                name = "\u673a\u6784\u59d4\u5356";
                return name;
            case 6:
                name = "\u706b\u7bad\u53d1\u5c04";
                return name;
            case 7:
                name = "\u5feb\u901f\u53cd\u5f39";
                return name;
            case 8:
                name = "\u9ad8\u53f0\u8df3\u6c34";
                return name;
            case 9:
                name = "\u52a0\u901f\u4e0b\u8dcc";
                return name;
            case 10:
                name = "\u5c01\u6da8\u505c\u677f";
                return name;
            case 11:
                name = "\u5c01\u8dcc\u505c\u677f";
                return name;
            case 12:
                name = "\u6253\u5f00\u6da8\u505c";
                return name;
            case 13:
                name = "\u6253\u5f00\u8dcc\u505c";
                return name;
            case 14:
                name = "\u6709\u5927\u5356\u76d8";
                return name;
            case 15:
                name = "\u6709\u5927\u4e70\u76d8";
                return name;
            case 16:
                name = "\u62c9\u5347\u6307\u6570";
                return name;
            case 17:
                name = "\u6253\u538b\u6307\u6570";
                return name;
            case 18:
                name = "\u4e70\u5355\u5206\u5355";
                return name;
            case 19:
                name = "\u5356\u5355\u5206\u5355";
                return name;
            case 20:
                name = "\u4e70\u5165\u64a4\u5355";
                return name;
            case 21:
                name = "\u5356\u51fa\u64a4\u5355";
                return name;
            case 22:
                name = "\u4e70\u5165\u65b0\u5355";
                return name;
            case 23:
                name = "\u5356\u51fa\u65b0\u5355";
                return name;
            default:
                return name;
        }
    }
}
