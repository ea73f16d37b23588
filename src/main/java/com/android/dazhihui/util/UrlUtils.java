/*
 * String helpers for URLs and HTML: finding a URL's directory, testing for digits, counting
 * visible HTML text, hex-encoding bytes and removing element 13 from arrays. htmlEntities and
 * htmlChars are parallel arrays, and entry i of the first is replaced by entry i of the second.
 */
package com.android.dazhihui.util;

import java.util.Locale;
import java.util.regex.Pattern;

public final class UrlUtils {
    private static String[] htmlEntities = new String[]{"&quot;", "&lt;", "&gt;", "&nbsp;", "&ldquo;", "&rdquo;", "&amp;"};
    private static String[] htmlChars = new String[]{"\"", "<", ">", "", "“", "”", "&"};

    public static String getUrlDirectory(String url) {
        if (url == null) {
            return "";
        }
        String tmpstr = url;
        if (!(url.startsWith("http://") || url.startsWith("https://"))) {
            tmpstr = "http://" + url;
        }
        int pos = tmpstr.indexOf("?");
        if (pos > 0) {
            tmpstr = tmpstr.substring(0, pos);
        }
        int start = tmpstr.length();
        char ch = 0;
        int i = start - 1;
        while (i >= 0) {
            ch = tmpstr.charAt(i);
            // 92 is the backslash character.
            if (ch == '/' || ch == 92) {
                break;
            }
            i--;
        }
        tmpstr = tmpstr.substring(0, i + 1);
        if (tmpstr.equals("http://")) {
            return url + "/";
        }
        return tmpstr;
    }

    /**
     * The pattern also matches the empty string, so "" returns true; a null value throws.
     */
    public static boolean isDigits(String value) {
        if (Pattern.compile("[0-9]*").matcher(value).matches()) {
            return true;
        }
        return false;
    }

    /**
     * Counts visible characters. "<p>a b</p>&amp;" becomes "ab&", length 3. Flag 2 is
     * CASE_INSENSITIVE.
     */
    public static int getPlainTextLength(String htmlStr) {
        // Script and style blocks are removed first, contents included, because the general tag
        // rule would leave their inner text behind to be counted.
        htmlStr = Pattern.compile("<script[^>]*?>[\\s\\S]*?<\\/script>", 2).matcher(htmlStr).replaceAll("");
        htmlStr = Pattern.compile("<style[^>]*?>[\\s\\S]*?<\\/style>", 2).matcher(htmlStr).replaceAll("");
        htmlStr = Pattern.compile("<[^>]+>", 2).matcher(htmlStr).replaceAll("");
        htmlStr = Pattern.compile("\\s*|\t|\r|\n", 2).matcher(htmlStr).replaceAll("");
        // Entities are decoded after tag stripping, so "&lt;b&gt;" counts as the text "<b>";
        // "&nbsp;" counts as nothing.
        for (int i = 0; i < htmlEntities.length; i++) {
            // &amp; is last in the array, so "&amp;lt;" becomes the text "&lt;" rather than "<".
            htmlStr = htmlStr.replaceAll(htmlEntities[i], htmlChars[i]);
        }
        return htmlStr.trim().length();
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 255 drops sign extension, so byte -1 becomes "ff" rather than
            // "ffffffff". Single digits are padded, 10 giving "0a", so every byte gives two
            // characters.
            String tempStr = Integer.toHexString(bytes[i] & 255);
            if (tempStr.length() == 1) {
                tempStr = "0" + tempStr;
            }
            sb.append(tempStr);
        }
        return sb.toString().toLowerCase(Locale.getDefault()).trim();
    }

    // Returns a copy without the element at index 13, or the input if it is too short.
    public static String[] deleteIndex(String[] aa) {
        String[] bb = aa;
        try {
            if (aa != null && 13 <= aa.length - 1) {
                String[] strings = new String[(aa.length - 1)];
                int i = 0;
                int tmp = 0;
                // Past index 13, tmp trails i by one: for a 15-element input, aa[14] lands at
                // strings[13].
                while (i < aa.length) {
                    if (i != 13) {
                        strings[tmp] = aa[i];
                        tmp++;
                    }
                    i++;
                }
                return strings;
            }
        } catch (Exception e) {
            new StringBuilder("deleteIndex - 删除指定位置元素出错:").append(e.toString());
            Functions.logError();
        }
        return bb;
    }

    // Returns a copy without the element at index 13, or the input if it is too short.
    public static int[] deleteIndex(int[] aa) {
        int[] bb = aa;
        try {
            if (aa != null && 13 <= aa.length - 1) {
                int[] strings = new int[(aa.length - 1)];
                int tmp = 0;
                int i = 0;
                while (i < aa.length) {
                    if (i != 13) {
                        strings[tmp] = aa[i];
                        tmp++;
                    }
                    i++;
                }
                return strings;
            }
        } catch (Exception e) {
            new StringBuilder("deleteIndex - 删除指定位置元素出错:").append(e.toString());
            Functions.logError();
        }
        return bb;
    }
}
