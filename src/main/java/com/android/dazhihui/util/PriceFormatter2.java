/*
 * Formats prices, amounts and volumes in one of two styles, chosen by a mode held in a shared
 * singleton. setFormatMode stores the mode. Each static format method asks isStandardFormat
 * whether to use the standard formatters (PriceFormatter, ValueFormatter2) or the legacy ones
 * (Functions, the plain ValueFormatter2 variants, KChartParamView). When AppConfig.getFlag()
 * returns 8671 the stored mode is ignored, and every method takes its legacy branch.
 */
package com.android.dazhihui.util;

import com.android.dazhihui.ui.widget.stockchart.KChartParamView;

public final class PriceFormatter2 {
    private static final PriceFormatter2 INSTANCE;
    /**
     * 0 selects standard formatting and 1 selects legacy; the mode starts at 0.
     */
    private int formatMode;

    static {
        INSTANCE = new PriceFormatter2();
    }

    private PriceFormatter2() {
        this.formatMode = 0;
    }

    public final void setFormatMode(String mode) {
        int i;
        // The mapping is inverted: the string "1" selects mode 0 (standard), and any other value
        // selects mode 1 (legacy). mode must not be null, because equals is called on it.
        if (mode.equals("1")) {
            i = 0;
        } else {
            i = 1;
        }
        this.formatMode = i;
    }

    public static PriceFormatter2 getInstance() {
        return INSTANCE;
    }

    private static boolean isStandardFormat() {
        if (AppConfig.getFlag() == 8671) {
            return false;
        }
        return INSTANCE.formatMode == 0;
    }

    /**
     * Returns true only when the flag is not 8671 and the mode is 1; under 8671 this method and
     * isStandardFormat both return false.
     */
    public static boolean isLegacyFormat() {
        if (AppConfig.getFlag() == 8671) {
            return false;
        }
        return INSTANCE.formatMode == 1;
    }

    public static String formatFloat(float value) {
        if (isStandardFormat()) {
            // Standard input is in hundredths: 1234f is passed on as 12.34 with two decimals,
            // while legacy passes 1234 with one decimal.
            return PriceFormatter.formatDecimal(value / 100.0f, 2);
        }
        return PriceFormatter.formatDecimal(value, 1);
    }

    public static String formatText(String text) {
        if (isStandardFormat()) {
            return ValueFormatter2.formatAmountText(text);
        }
        return Functions.formatLegacyAmount(text);
    }

    public static String formatInt(int value) {
        if (isStandardFormat()) {
            return ValueFormatter2.formatWithUnit(String.valueOf(value), true, false);
        }
        return Functions.formatLegacyInt(value);
    }

    public static String formatSymbol(String code) {
        if (isStandardFormat()) {
            return ValueFormatter2.formatWithUnit(code, true, false);
        }
        return ValueFormatter2.formatPlainText(code);
    }

    public static String formatLong(long value) {
        if (isStandardFormat()) {
            return ValueFormatter2.formatLongWithUnit(value);
        }
        return ValueFormatter2.formatLongPlain(value);
    }

    public static String formatString(String text, boolean isStripZeros) {
        if (isStandardFormat()) {
            return ValueFormatter2.formatWithUnit(text, isStripZeros, true);
        }
        return Functions.formatLegacyString(text);
    }

    public static String formatVolume(long value) {
        if (isStandardFormat()) {
            return ValueFormatter2.formatVolumeWithUnit(value);
        }
        return KChartParamView.formatVolume(value);
    }

    public static String formatHundredths(int value) {
        if (isStandardFormat()) {
            if (value == 0) {
                return "0";
            }
            return PriceFormatter.formatDecimal(((float) value) / 100.0f, 2);
        } else if (value == 0) {
            // Legacy keeps the raw integer, so 250 becomes "250"; the standard branch would pass
            // 2.5 with two decimals.
            return String.valueOf(value);
        } else {
            return String.valueOf(value);
        }
    }
}
