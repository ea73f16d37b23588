package com.android.dazhihui.util;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.ui.screen.LookFace;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

/**
 * Formats the quote server's numbers: prices come as integers with a number of decimals
 * (12345 with 2 decimals shows as "123.45"), large amounts come packed into an int
 * (see {@link #decodeAmount}), and colours follow the Chinese market: red up, green down, and the
 * look's plain text colour when unchanged.
 */
public final class PriceFormatter {
    public static final int COLOR_UP = 0xFFFF2D2D;
    public static final int COLOR_DOWN = 0xFF00B05A;
    public static final int COLOR_EQUAL_BLACK = 0xFFFFFFFF;
    public static final int COLOR_EQUAL_WHITE = 0xFF333333;
    /** Unchanged on the trade forms, white in either look: gray, as their own five-level prices. */
    public static final int COLOR_EQUAL_TRADE = 0xFF888888;
    /** The charts' text size in pixels when nothing else is set. */
    public static int defaultTextSize = 20;

    private PriceFormatter() {
    }

    /** value / 10^decimals with exactly decimals places. */
    public static String formatPrice(long value, int decimals) {
        return BigDecimal.valueOf(value, Math.max(decimals, 0)).toPlainString();
    }

    /** The closing price that the after-hours fixed-price session trades at (two decimals). */
    public static String formatLatestClose(int price) {
        return formatPrice(price, 2);
    }

    /** value with decimals places, half-up. */
    public static String formatDecimal(float value, int decimals) {
        return format(value, decimals);
    }

    public static String formatDecimal(int value, int decimals) {
        return BigDecimal.valueOf(value, Math.max(decimals, 0)).toPlainString();
    }

    /** A packet's whole-number value with decimals implied: value / 10^decimals (as {@link #formatPrice}). */
    public static String format(int value, int decimals) {
        return formatPrice(value, decimals);
    }

    public static String format(double value, int decimals) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return "--";
        }
        return new BigDecimal(Double.toString(value)).setScale(Math.max(decimals, 0), RoundingMode.HALF_UP).toPlainString();
    }

    public static String formatWithDecimals(int value, int decimals) {
        return formatDecimal(value, decimals);
    }

    /** The look's colour for an unchanged value. */
    public static int equalColor() {
        return AppConfig2.getInstance().lookFace == LookFace.WHITE ? COLOR_EQUAL_WHITE : COLOR_EQUAL_BLACK;
    }

    /** Red above the base, green below, the plain colour equal or without a price. */
    public static int getPriceColor(int price, int base) {
        if (price == 0 || price == base) {
            return equalColor();
        }
        return price > base ? COLOR_UP : COLOR_DOWN;
    }

    /** The trade forms' prices (text from the trade server): as above, gray when equal or without a price. */
    public static int getPriceColor(String price, String base) {
        int c = new BigDecimal(num(price)).compareTo(new BigDecimal(num(base)));
        if (Functions.toFloat(price) == 0f || c == 0) {
            return COLOR_EQUAL_TRADE;
        }
        return c > 0 ? COLOR_UP : COLOR_DOWN;
    }

    public static int getColor(int price, int base) {
        return getPriceColor(price, base);
    }

    public static int getCompareColor(int price, int base) {
        return getPriceColor(price, base);
    }

    public static int compareColor(int price, int base) {
        return getPriceColor(price, base);
    }

    public static int getUpDownColor(int price, int base) {
        return getPriceColor(price, base);
    }

    /** Red for a positive value, green for a negative one. */
    public static int getSignColor(long value) {
        if (value == 0) {
            return equalColor();
        }
        return value > 0 ? COLOR_UP : COLOR_DOWN;
    }

    private static String num(String s) {
        String t = Functions.nonNull(s).trim();
        try {
            new BigDecimal(t);
            return t;
        } catch (NumberFormatException e) {
            return "0";
        }
    }

    /** (price - base) / base as a percentage with two decimals, without its "%" (callers add it); "--" without a price. */
    public static String formatChangePercent(int price, int base) {
        if (price == 0 || base == 0) {
            return "--";
        }
        return format((price - base) * 100.0 / base, 2);
    }

    /** As {@link #formatChangePercent}, with the "%". */
    public static String formatPercent(int price, int base) {
        String percent = formatChangePercent(price, base);
        return "--".equals(percent) ? percent : percent + "%";
    }

    public static String formatChangeRate(int price, int base) {
        return formatPercent(price, base);
    }

    /** change (an integer with two implied decimals) against a price given as text, in percent without "%" (the callers add it). */
    public static String formatChangeRate(int change, String price) {
        float p = Functions.toFloat(price);
        if (p == 0f) {
            return "--";
        }
        return format(change / 100.0 / p * 100.0, 2);
    }

    /** formatChangeRate with its "%" (the 涨速 of the quote tables); "--" without a price. */
    public static String formatSpeed(int change, String price) {
        String rate = formatChangeRate(change, price);
        return "--".equals(rate) ? rate : rate + "%";
    }

    /** price - base with decimals places, without a "+" (callers that show one add it); "--" without a price. */
    public static String formatChange(int price, int base, int decimals) {
        if (price == 0) {
            return "--";
        }
        return BigDecimal.valueOf(price - base, Math.max(decimals, 0)).toPlainString();
    }

    /**
     * The server packs large amounts into an int: the low 30 bits are the digits and the top two
     * bits n multiply them by 16^n.
     */
    public static long decodeAmount(int packed) {
        int n = packed >>> 30;
        long digits = packed & 0x3FFFFFFFL;
        return digits << (4 * n);
    }

    public static long decodeLong(int packed) {
        return decodeAmount(packed);
    }

    public static long decodeVolume(int packed) {
        return decodeAmount(packed);
    }

    /** A price field of a packet (an unsigned 4-byte value). */
    public static long toPrice(int value) {
        return value & 0xFFFFFFFFL;
    }

    /** (price - base) / base in 1/10000, 0 without a price or base. */
    public static int calcRatio(int price, int base) {
        if (price == 0 || base == 0) {
            return 0;
        }
        return (int) ((price - base) * 10000L / base);
    }

    /** Undoes the compact form of PacketReader.readCompactLong. */
    public static long decodeNumber(int packed) {
        return decodeAmount(packed);
    }

    public static long toLongValue(int packed) {
        return decodeAmount(packed);
    }

    public static long unpackVolume(int packed) {
        return decodeAmount(packed);
    }

    /** Large numbers with 万 or 亿, as {@link Functions#formatWithUnit}. */
    public static String formatLong(long value) {
        return Functions.formatWithUnit(String.valueOf(value));
    }

    public static String formatAmount(long value) {
        return formatLong(value);
    }

    public static String formatNumber(long value) {
        return formatLong(value);
    }

    public static String formatInt(long value) {
        return formatLong(value);
    }

    public static String formatCount(long value) {
        return formatLong(value);
    }

    public static String formatVolume(String value) {
        return Functions.formatWithUnit(value);
    }

    /** An HHmm (or HHmmss) time as "HH:mm". */
    public static String formatTime(int time) {
        if (time > 9999) {
            time /= 100;
        }
        return String.format(Locale.US, "%02d:%02d", time / 100, time % 100);
    }

    /** A yyyyMMdd date as "yyyy-MM-dd". */
    public static String formatDate(int date) {
        return String.format(Locale.US, "%04d-%02d-%02d", date / 10000, date / 100 % 100, date % 100);
    }

    /** A value with two implied decimals shown as a percentage. */
    public static String formatTurnover(int value) {
        return formatDecimal(value, 2) + "%";
    }

    public static String formatScaled(int value) {
        return formatDecimal(value, 2);
    }

    /** part / whole as a percentage with two decimals. */
    public static String formatRatio(long part, long whole) {
        if (whole == 0) {
            return "--";
        }
        return format(part * 100.0 / whole, 2) + "%";
    }

    public static String formatRate(long price, long base) {
        if (price == 0 || base == 0) {
            return "--";
        }
        return format((price - base) * 100.0 / base, 2) + "%";
    }

    /** The client's id for the statistics: its address, card, device and the time of day. */
    public static String formatTimestamp(String ip, String mac, String imei, int hours, int minutes, int seconds) {
        return Functions.nonNull(ip) + "_" + Functions.nonNull(mac) + "_" + Functions.nonNull(imei) + "_"
                + String.format(Locale.US, "%02d%02d%02d", hours, minutes, seconds);
    }

    /** An axis label: the price with its decimals, like formatPrice. */
    public static String formatAxisPrice(int price, int decimals) {
        return formatPrice(price, decimals);
    }

    /**
     * Draws text with DrawUtils.secondaryTextPaint (its colour as set) at the given size. The anchor
     * is a point of the text's box: 4 left, 8 right, 1 centre; 16 top (also when no vertical
     * bit is given), 32 bottom, 2 middle, 64 baseline; e.g. 36 = bottom left.
     */
    public static void drawText(android.graphics.Canvas canvas, String text, int x, int y, int anchor, int size) {
        if (text == null) {
            return;
        }
        android.graphics.Paint paint = DrawUtils.secondaryTextPaint;
        paint.setTextSize(size);
        if ((anchor & 8) != 0) {
            paint.setTextAlign(android.graphics.Paint.Align.RIGHT);
        } else if ((anchor & 1) != 0) {
            paint.setTextAlign(android.graphics.Paint.Align.CENTER);
        } else {
            paint.setTextAlign(android.graphics.Paint.Align.LEFT);
        }
        android.graphics.Paint.FontMetrics fm = paint.getFontMetrics();
        float baseline;
        if ((anchor & 32) != 0) {
            baseline = y - fm.descent;
        } else if ((anchor & 64) != 0) {
            baseline = y;
        } else if ((anchor & 2) != 0) {
            baseline = y - (fm.ascent + fm.descent) / 2;
        } else {
            baseline = y - fm.ascent;
        }
        canvas.drawText(text, x, baseline, paint);
    }

    public static void drawPrice(android.graphics.Canvas canvas, String price, int x, int y, int anchor, int size) {
        drawText(canvas, price, x, y, anchor, size);
    }

    public static void drawPriceText(android.graphics.Canvas canvas, String text, int x, int y, int anchor, int size) {
        drawText(canvas, text, x, y, anchor, size);
    }

    /** Like drawPriceText, with the size made smaller until the text fits in maxWidth. */
    public static void drawPriceTextScaled(android.graphics.Canvas canvas, String text, int x, int y, int anchor, int size, int maxWidth) {
        if (text == null) {
            return;
        }
        int fitted = size;
        while (fitted > 1 && DrawUtils.measureTextWidthBySize(text, fitted) > maxWidth) {
            fitted--;
        }
        drawText(canvas, text, x, y, anchor, fitted);
    }

    /** 1 when price a is above price b, -1 when below, 0 when equal or either is no number. */
    public static int compareTrend(String a, String b) {
        try {
            return Integer.signum(Double.compare(Double.parseDouble(a.trim()), Double.parseDouble(b.trim())));
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
