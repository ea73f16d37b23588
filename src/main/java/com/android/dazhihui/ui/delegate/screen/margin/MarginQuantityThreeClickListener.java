package com.android.dazhihui.ui.delegate.screen.margin;

import android.text.Selection;
import android.view.View;

import com.android.dazhihui.util.NumberUtils;

/**
 * Fills the quantity with a third of what the account can trade (amountEdit), in whole lots.
 */
final class MarginQuantityThreeClickListener implements View.OnClickListener {
    private final MarginGeneralEntrust entrust;

    MarginQuantityThreeClickListener(MarginGeneralEntrust entrust) {
        this.entrust = entrust;
    }

    @Override
    public final void onClick(View v) {
        int intMoney = NumberUtils.toInt(entrust.amountEdit);
        // A tradable quantity that parses to zero leaves the quantity field untouched.
        if (intMoney != 0) {
            entrust.countInput.setText(entrust.quantityKeypad.rounder.roundThird(intMoney) + "");
            // The cursor moves to the end so further typing appends to the filled quantity.
            Selection.setSelection(entrust.countInput.getText(), entrust.countInput.getText().length());
        }
    }
}
