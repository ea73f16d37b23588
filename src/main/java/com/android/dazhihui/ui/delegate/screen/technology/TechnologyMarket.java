/*
 * Holds one quote snapshot and turns its integer prices into display text by passing them, with
 * decimalDigits, to PriceFormatter. A zero in lastPrice, or in preClose for the change, means no
 * value, and the getters then return "--".
 */
package com.android.dazhihui.ui.delegate.screen.technology;

import android.text.TextUtils;

import com.android.dazhihui.util.PriceFormatter;

import java.util.List;

public final class TechnologyMarket {
    int decimalDigits;

    String buyPrice;
    String sellPrice;

    List<int[]> tradeList;

    boolean showUnit;

    int openPrice;
    int preClose;
    int highPrice;
    int lastPrice;

    public final String getChangeRate() {
        String ret = "--";
        if (!(this.preClose == 0 || this.lastPrice == 0)) {
            StringBuilder sb;
            if (this.preClose == this.lastPrice) {
                // No change: "0." followed by one zero per decimal digit
                int digits = this.decimalDigits;
                sb = new StringBuilder("0.");
                while (digits > 0) {
                    sb.append("0");
                    digits--;
                }
            } else {
                sb = new StringBuilder(PriceFormatter.formatChange(this.lastPrice, this.preClose, this.decimalDigits));
            }
            String chg = sb.toString();
            if (!TextUtils.isEmpty(chg)) {
                try {
                    // Example: with decimalDigits 2 and equal prices the text is "0.00", which
                    // parses to zero and gets no plus sign. If formatChange yields 0.15, the
                    // result is "+0.15". If the text fails to parse, the empty catch falls through
                    // to "--".
                    if (Double.valueOf(Double.parseDouble(chg)).doubleValue() > 0.0d) {
                        return "+" + chg;
                    }
                    return chg;
                } catch (Exception e) {
                }
            }
        }
        return ret;
    }

    public final String getPriceText() {
        if (this.lastPrice == 0) {
            return "--";
        }
        return PriceFormatter.formatPrice(this.lastPrice, this.decimalDigits);
    }
}
