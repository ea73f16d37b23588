package com.android.dazhihui.ui.delegate.screen.technology;

import android.text.Selection;
import android.view.View;

import com.android.dazhihui.util.NumberUtils;

/**
 * Fills a quarter of the available volume, rounded by the keyboard's rounder, and writes the result into the quantity
 * field.
 */
final class PriceQuarterClickListener implements View.OnClickListener {
    private final TechnologyEntrust entrust;

    PriceQuarterClickListener(TechnologyEntrust entrust) {
        this.entrust = entrust;
    }

    @Override
    public final void onClick(View v) {
        int iAvailableNum = NumberUtils.toInt(entrust.availableVolume);
        // Nothing happens while the available volume reads as 0.
        if (iAvailableNum != 0) {
            entrust.quantityEdit.setText(new StringBuilder(String.valueOf(entrust.quantityKeyboard.rounder.roundQuarter(iAvailableNum))).toString());
            // Moves the cursor to the end of the new text.
            Selection.setSelection(entrust.quantityEdit.getText(), entrust.quantityEdit.getText().length());
        }
    }
}
