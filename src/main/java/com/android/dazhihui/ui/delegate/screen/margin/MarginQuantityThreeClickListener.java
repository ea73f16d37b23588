package com.android.dazhihui.ui.delegate.screen.margin;

import android.text.Selection;
import android.view.View;

import com.android.dazhihui.util.NumberUtils;

/**
 * Fills the quantity with three quarters of the position computed from the amount field.
 */
final class MarginQuantityThreeClickListener implements View.OnClickListener {
    private final MarginGeneralEntrust entrust;

    MarginQuantityThreeClickListener(MarginGeneralEntrust entrust) {
        this.entrust = entrust;
    }

    @Override
    public final void onClick(View v) {
        MarginGeneralEntrust entrust = this.entrust;
        int intMoney = NumberUtils.toInt(entrust.amountEdit);
        // An amount that parses to zero leaves the quantity field untouched.
        if (intMoney != 0) {
            entrust.quantityEdit.setText(entrust.calculator.position.threeQuarters(intMoney) + "");
            // The cursor moves to the end so further typing appends to the filled quantity.
            Selection.setSelection(entrust.quantityEdit.getText(), entrust.quantityEdit.getText().length());
        }
    }
}
