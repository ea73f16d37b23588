/*
 * Helpers for signed HTTP request parameters, plus two small lookups. createBaseParams seeds a map
 * with a timestamp and a nonce, sortEntries turns a map into a key-ordered entry list, and
 * buildSignString hashes that list. The hash follows list order, so the same parameters must be
 * sorted the same way for signatures to match. getErrorMessage maps server result codes to Chinese
 * messages, and convertDate reformats date strings.
 */
package com.android.dazhihui.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public final class RequestParamUtil {

    /**
     * Pairs with an empty key or an empty value are skipped, each kept pair adds "key:value,", and
     * a fixed key segment closes the string. For entries a=1, b="", c=3 the hashed text begins
     * "a:1,c:3,key:". Any exception, such as a null list, yields the empty string.
     */
    public static String buildSignString(List<Entry<String, String>> infoIds) {
        try {
            StringBuilder signSource = new StringBuilder();
            for (Entry<String, String> infoId : infoIds) {
                if (!TextUtils.isEmpty(infoId.getKey())) {
                    String key = infoId.getKey();
                    String value = infoId.getValue();
                    if (!TextUtils.isEmpty(value)) {
                        signSource.append(key);
                        signSource.append(":");
                        signSource.append(value);
                        signSource.append(",");
                    }
                }
            }
            signSource.append("key:SIGN_KEY_PLACEHOLDER");
            // md5Hex gives 32 lowercase hex digits; upper-casing them gives the final signature.
            return org.apache.commons.codec.digest.DigestUtils.md5Hex(signSource.toString()).toUpperCase();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Codes outside 100001 to 100007 give the empty string; a null code throws
     * NullPointerException from the string switch.
     */
    public static String getErrorMessage(String code) {
        String error = "";
        switch (code) {
            case "100001":
                error = "签名错误";
                break;
            case "100002":
                error = "参数错误";
                break;
            case "100003":
                error = "无数据";
                break;
            case "100004":
                error = "解密失败";
                break;
            case "100005":
                error = "登陆委托失败";
                break;
            case "100006":
                error = "适当性判断，不符合要求";
                break;
            case "100007":
                error = "没有配股额度";
                break;
        }
        return error;
    }

    public static Map<String, String> createBaseParams() {
        Map<String, String> params = new HashMap<>();
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        params.put("nonce", CaptchaGenerator.generate());
        return params;
    }

    public static List<Entry<String, String>> sortEntries(Map<String, String> params) {
        List<Entry<String, String>> infoIds = new ArrayList<>(params.entrySet());
        // Keys are compared ignoring case, so "Sign" and "sign" tie. Collections.sort is stable,
        // so tied keys keep HashMap iteration order, which is unspecified.
        Collections.sort(infoIds, new Comparator<Object>() {
            public final int compare(Object o1, Object o2) {
                Entry<String, String> e1 = (Entry) o1;
                Entry<String, String> e2 = (Entry) o2;
                return (e1.getKey()).compareToIgnoreCase(e2.getKey());
            }
        });
        return infoIds;
    }

    /**
     * Both formats use the default locale. A parse failure prints the stack trace and returns the
     * empty string, while an invalid pattern throws IllegalArgumentException before the try.
     */
    public static String convertDate(String dateStr, String fromFormatStr, String toFormatStr) {
        SimpleDateFormat fromFormat = new SimpleDateFormat(fromFormatStr);
        SimpleDateFormat toFormat = new SimpleDateFormat(toFormatStr);
        try {
            return toFormat.format(fromFormat.parse(dateStr));
        } catch (ParseException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            return "";
        }
    }
}
