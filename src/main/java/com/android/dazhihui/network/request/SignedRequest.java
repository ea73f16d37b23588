/*
 * Collects request parameters in a map with preset defaults, and buildUrl turns them into a signed
 * URL. buildUrl writes the map as JSON, pads it with spaces to a 16-byte multiple, and
 * AES-encrypts it. The key comes from ByteEncoder applied to the current date and time. The
 * formatted time and the URL-encoded ciphertext are then appended to baseUrl. Values set through
 * putParam before buildUrl replace the defaults with the same name.
 */
package com.android.dazhihui.network.request;

import android.os.Build;
import android.text.TextUtils;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.fund.AesEncryptor;
import com.android.dazhihui.util.crypto.ByteEncoder;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class SignedRequest extends ParamRequest {

    private String baseUrl = "";
    private Map<String, String> params3 = new HashMap<>();

    /**
     * The mobile number is left empty when funcId is empty; otherwise it comes from getMobile.
     * op_station joins the IP address, the mobile number with the OS release, the hardware info
     * and the device id.
     */
    public SignedRequest(String funcId) {
        this.params3.put("version", "1.0.0");
        this.params3.put("function_id", funcId);
        this.params3.put("passkey", "");
        this.params3.put("mobile", funcId.equals("") ? "" : SignedRequest.getMobile());
        this.params3.put("app_id", "");
        this.params3.put("chanel_id", "1");
        this.params3.put("op_station", "" + TradeSession.getIpAddress(DzhApplication.getAppInstance().getApplicationContext()) + "," + SignedRequest.getMobile() + "" + Build.VERSION.RELEASE + "," + AppConfig2.getHardwareInfo() + "," + AppConfig2.getDeviceId());
    }

    /**
     * Uses the first cached number only when the array exists, is non-empty and its first entry is
     * not empty; otherwise it returns an empty string.
     */
    private static String getMobile() {
        return AccountCache.mobileNumbers != null && AccountCache.mobileNumbers.length > 0 && !TextUtils.isEmpty(AccountCache.mobileNumbers[0]) ? AccountCache.mobileNumbers[0] : "";
    }

    @Override
    protected final boolean onResult(int errorType, Object errorReason) {
        return false;
    }

    /**
     * HashMap.put replaces an existing entry, so putParam("version", ...) overrides "1.0.0".
     */
    public final void putParam(String name, String value) {
        this.params3.put(name, value);
    }

    public final String buildUrl() {
        // Both strings are formatted from this one Date, so the key and the time sent in the URL
        // come from the same instant.
        Date date = new Date();
        String dateTmp = new SimpleDateFormat("").format(date);
        String timeTmp = new SimpleDateFormat("").format(date);
        String key = ByteEncoder.encode(dateTmp + timeTmp);
        String json = SignedRequest.toJson(this.params3);
        // Pad the JSON with spaces to a multiple of the 16-byte cipher block.
        int remainder = json.getBytes().length % 16;
        if (remainder > 0) {
            int i = 0;
            while (i < 16 - remainder) {
                json = json + " ";
                ++i;
            }
        }
        // The ByteEncoder result must have at least 16 characters, or substring throws
        // StringIndexOutOfBoundsException.
        String content = AesEncryptor.encrypt(key.substring(0, 16), json);
        String url;
        try {
            url = this.baseUrl + "" + URLEncoder.encode(timeTmp, "utf-8") + "&secret=" + URLEncoder.encode(content, "utf-8");
        }
        catch (UnsupportedEncodingException e) {
            ThrowableExtension.printStackTrace(e);
            url = "";
        }
        return url;
    }

    /**
     * Entries follow HashMap key order, which is not fixed. A comma goes before every entry but
     * the first, because status counts the entries already visited, including any whose formatting
     * threw.
     */
    private static String toJson(Map<String, String> map) {
        int status = 0;
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        for (String key : map.keySet()) {
            if (status > 0) {
                sb.append(",");
            }
            try {
                sb.append(String.format("", "\"" + key + "\"", map.get(key)));
            }
            catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            ++status;
        }
        sb.append("}");
        return sb.toString();
    }
}
