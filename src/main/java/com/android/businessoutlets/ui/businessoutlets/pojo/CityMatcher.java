package com.android.businessoutlets.ui.businessoutlets.pojo;

import java.nio.charset.Charset;

/**
 * Groups city names by the initial of their first character's pinyin (A-G, H-N, ...): for a
 * Chinese character the initial comes from its place in the GB2312 table, whose first-level
 * characters are ordered by pinyin; a Latin letter is its own initial.
 */
public final class CityMatcher {
    /** GB2312 codes (high byte * 256 + low byte) where each pinyin initial A..Z begins (I, U, V have none). */
    private static final int[] LETTER_STARTS = {
            0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7, 0xBBF7, 0xBFA6, 0xC0AC,
            0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCDDA, 0xCDDA, 0xCEF4,
            0xD1B9, 0xD4D1, 0xD7FA};
    private static final char[] LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    /** Whether the initial of the city's first character lies between begin and end (inclusive). */
    public static boolean matchesRange(String city, char begin, char end) {
        char initial = initialOf(city);
        return initial != 0 && initial >= Character.toUpperCase(begin) && initial <= Character.toUpperCase(end);
    }

    /** The upper-case pinyin initial of the first character, 0 when it has none. */
    static char initialOf(String text) {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        char c = text.charAt(0);
        if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
            return Character.toUpperCase(c);
        }
        byte[] bytes = String.valueOf(c).getBytes(Charset.forName("GB2312"));
        if (bytes.length < 2) {
            return 0;
        }
        int code = ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
        if (code < LETTER_STARTS[0] || code >= LETTER_STARTS[LETTER_STARTS.length - 1]) {
            return 0;
        }
        for (int i = LETTER_STARTS.length - 2; i >= 0; i--) {
            if (code >= LETTER_STARTS[i] && LETTER_STARTS[i] != LETTER_STARTS[i + 1]) {
                return LETTERS[i];
            }
        }
        return 0;
    }
}
