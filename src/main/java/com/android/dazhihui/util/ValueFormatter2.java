package com.android.dazhihui.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The standard number display: values of ten thousand and more are shown in 万 (10^4) or 亿
 * (10^8) with two decimals; smaller ones as they are.
 */
public final class ValueFormatter2 {
    private static final BigDecimal WAN = new BigDecimal(10000);
    private static final BigDecimal YI = new BigDecimal(100000000);

    private ValueFormatter2() {
    }

    private static String plain(BigDecimal v, boolean stripZeros) {
        if (stripZeros && v.scale() > 0) {
            v = v.stripTrailingZeros();
            if (v.scale() < 0) {
                v = v.setScale(0);
            }
        }
        return v.toPlainString();
    }

    /**
     * text as a number with 万 or 亿. stripZeros drops zeros after the decimal point; withDecimals
     * keeps two decimals on values below ten thousand (else they are whole). Text that isn't a
     * number comes back as it is.
     */
    public static String formatWithUnit(String text, boolean stripZeros, boolean withDecimals) {
        String t = Functions.nonNull(text).trim();
        BigDecimal v;
        try {
            v = new BigDecimal(t);
        } catch (NumberFormatException e) {
            return t;
        }
        BigDecimal abs = v.abs();
        if (abs.compareTo(YI) >= 0) {
            return plain(v.divide(YI, 2, RoundingMode.HALF_UP), stripZeros) + "亿";
        }
        if (abs.compareTo(WAN) >= 0) {
            return plain(v.divide(WAN, 2, RoundingMode.HALF_UP), stripZeros) + "万";
        }
        return plain(v.setScale(withDecimals ? 2 : 0, RoundingMode.HALF_UP), stripZeros);
    }

    public static String formatAmountText(String text) {
        return formatWithUnit(text, false, true);
    }

    public static String formatString(String text) {
        return formatWithUnit(text, true, true);
    }

    public static String formatPlainText(String text) {
        return Functions.nonNull(text).trim();
    }

    public static String formatLongWithUnit(long value) {
        return formatWithUnit(String.valueOf(value), true, false);
    }

    public static String formatLong(long value) {
        return formatLongWithUnit(value);
    }

    public static String formatLongPlain(long value) {
        return String.valueOf(value);
    }

    /** A volume in lots (手) with 万 or 亿. */
    public static String formatVolumeWithUnit(long value) {
        return formatWithUnit(String.valueOf(value), true, false);
    }
}
