/*
 * Static formatting entry points that pass each call straight on to PriceFormatter, Functions,
 * ValueFormatter2 or KChartParamView, so callers have a single place to format floats, ints,
 * codes, strings, longs, amounts and volumes.
 */
package com.android.dazhihui.util;

import com.android.dazhihui.ui.widget.stockchart.KChartParamView;

public final class ValueFormatter {
    private static final ValueFormatter INSTANCE = new ValueFormatter();

    private ValueFormatter() {
    }

    public static String formatFloat(float f) {
        return PriceFormatter.format(f, 1);
    }

    /**
     * An int is returned as plain decimal text, for example 42 gives "42".
     */
    public static String formatInt(int i) {
        return String.valueOf(i);
    }

    public static String formatCode(int i) {
        return Functions.formatCode(i);
    }

    public static String formatString(String str) {
        return ValueFormatter2.formatString(str);
    }

    public static String formatLong(long j) {
        return ValueFormatter2.formatLong(j);
    }

    public static String formatTextAlt(String str) {
        return Functions.formatText(str);
    }

    public static String formatText(String str) {
        return Functions.formatText(str);
    }

    public static String formatAmount(String str) {
        return Functions.formatAmount(str);
    }

    public static String formatVolume(long j) {
        return KChartParamView.formatVolume(j);
    }
}
