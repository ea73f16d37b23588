package com.android.dazhihui.ui.delegate.screen.technology;

import android.text.Selection;
import android.view.View;

import com.android.dazhihui.util.NumberUtils;

/**
 * Fills the quantity field with all of the available volume, rounded by the keyboard's rounder, and writes the result into the quantity
 * field.
 */
final class PriceAddClickListener implements View.OnClickListener {
    private final TechnologyEntrust entrust;

    PriceAddClickListener(TechnologyEntrust technologyEntrust) {
        this.entrust = technologyEntrust;
    }

    @Override
    public final void onClick(View v) {
        TechnologyEntrust technologyEntrust = this.entrust;
        int iAvailableNum = NumberUtils.toInt(technologyEntrust.availableVolume);
        // Unset or zero volume, which toInt turns into 0, leaves the field untouched.
        if (iAvailableNum != 0) {
            technologyEntrust.quantityEdit.setText(new StringBuilder(String.valueOf(technologyEntrust.quantityKeyboard.rounder.roundToHundred(iAvailableNum))).toString());
            // Moves the cursor to the end of the new text.
            Selection.setSelection(technologyEntrust.quantityEdit.getText(), technologyEntrust.quantityEdit.getText().length());
        }
    }
}
