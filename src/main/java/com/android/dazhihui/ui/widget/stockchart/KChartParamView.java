package com.android.dazhihui.ui.widget.stockchart;

/**
 * The K-line chart's parameter line: here only its volume text, which the number formatters of
 * the legacy display reuse.
 */
public final class KChartParamView {
    private KChartParamView() {
    }

    /** A volume with 万 from ten thousand and 亿 from a hundred million, one decimal; whole below. */
    public static String formatVolume(long value) {
        long abs = Math.abs(value);
        if (abs >= 100000000L) {
            return String.format(java.util.Locale.US, "%.1f亿", value / 100000000d);
        }
        if (abs >= 10000L) {
            return String.format(java.util.Locale.US, "%.1f万", value / 10000d);
        }
        return String.valueOf(value);
    }
}
