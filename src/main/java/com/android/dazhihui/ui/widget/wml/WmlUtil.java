/*
 * Cuts a URL down to its directory part; the static pool fields hold preset capacities and
 * indexes.
 */
package com.android.dazhihui.ui.widget.wml;

/**
 * wml工具类
 */
public final class WmlUtil {
    public static int hashIndex = -1;
    public static int intCapacity = 16;
    public static int stringIndex = -1;
    public static int stringCapacity = 16;
    public static int freeIndex = -1;
    public static int[] intPool = new int[16];
    public static String[] stringPool = new String[16];

    public static String getBaseUrl(String arg) {
        if (arg == null) {
            return "";
        }

        String url = arg;
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }

        int index = url.indexOf("?");
        if (index > 0) {
            url = url.substring(0, index);
        }
        // Backslashes count as separators as well as slashes.
        for (index = url.length() - 1; index >= 0
                && url.charAt(index) != '/' && url.charAt(index) != '\\'; index--) {
            ;
        }

        url = url.substring(0, index + 1);
        if (url.equals("http://")) {
            url = arg + "/";
        }
        return url;
    }

}
