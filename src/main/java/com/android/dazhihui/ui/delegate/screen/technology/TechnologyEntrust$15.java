package com.android.dazhihui.ui.delegate.screen.technology;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Price filter: at most five integer digits and at most priceDigits decimals.
 */
final class TechnologyEntrust$15 implements InputFilter {
    final TechnologyEntrust this$0;

    TechnologyEntrust$15(TechnologyEntrust entrust) {
        this.this$0 = entrust;
    }

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int dotIndex;
        if((dotIndex = dest.toString().indexOf(".")) >= 0) {
            // Editing before the dot is rejected once there are five integer digits.
            if(dstart < 5) {
                if(dotIndex >= 5) {
                    return "";
                }
            } else if(dstart >= 5 && dest.length() - dotIndex >= this.this$0.priceDigits + 1) {
                return "";
            }
        } else if(dstart == 5 && !source.equals(".")) {
            return "";
        }

        // Returning null accepts the input unchanged.
        return null;
    }
}
