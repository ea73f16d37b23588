/*
 * Switches the price box between an entered order price and a protective limit price when the
 * drop-down selection changes. Position 0 puts back a price saved on the page and hides the
 * keyboard. Any other position saves the current price into the page's cachedPrice, clears the box
 * and forces the keyboard open. cachedPrice on ThreeTradeEntrustNew is the state the two branches
 * share. On screen 0, both branches also reset the available-quantity text to "--" and call
 * replaceWithBusinessName.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.Context;
import android.text.TextUtils;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.android.dazhihui.ui.widget.DropDownEditTextView;

final class PriceTypeListener implements DropDownEditTextView.OnItemChangeListener {
    private final ThreeTradeEntrustNew entrustPage;

    PriceTypeListener(ThreeTradeEntrustNew entrustPage) {
        this.entrustPage = entrustPage;
    }

    @Override
    public final void onItemChange(String item, int pos) {
        ThreeTradeEntrustNew page = entrustPage;
        // A null item ignores the change entirely, including the screen-0 reset below.
        if (item != null) {
            if (pos == 0) {
                // The keyboard is hidden when returning to the entrusted-price mode.
                page.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                if (TextUtils.isEmpty(page.cachedPrice)) {
                    page.priceEdit.setText("");
                } else {
                    page.priceEdit.setText(page.cachedPrice);
                    // Clearing the saved price after restoring it lets the next switch away save a
                    // fresh value.
                    page.cachedPrice = "";
                }
                page.priceEdit.setHint("委托价格");
                // Keeps the cursor at the end of whatever text was set.
                page.priceEdit.setSelection(page.priceEdit.getText().length());
            } else {
                String currentPrice = page.priceEdit.getText().toString();
                // Saves only a real price, meaning not empty and not "--", and only when nothing
                // is saved yet. For example, "10.5" is saved on the first switch and is not
                // overwritten by an empty box on a later switch.
                if (!(TextUtils.isEmpty(currentPrice) || currentPrice.equals("--") || !TextUtils.isEmpty(page.cachedPrice))) {
                    page.cachedPrice = currentPrice;
                }
                page.priceEdit.setHint("保护限价");
                page.priceEdit.setText("");
                page.priceEdit.setSelection(page.priceEdit.getText().length());
                page.priceEdit.requestFocus();
                // Together with the toggle below this forces the keyboard open for the cleared
                // field.
                page.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                ((InputMethodManager) page.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
            if (page.screenId == 0) {
                page.canNumText.setText("--");
                page.replaceWithBusinessName();
            }
        }
    }
}
