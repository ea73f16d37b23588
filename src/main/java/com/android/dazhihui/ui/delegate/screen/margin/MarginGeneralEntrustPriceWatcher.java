/*
 * On each price change it keeps the last usable price, updates the shown order amount from price
 * and quantity, and reports the edit for trade timing. It then either refreshes the quote or
 * manages the quantity poll, depending on autoQuote and the entrust mode.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.timing.TradeTimingManager;
import com.android.dazhihui.ui.delegate.timing.TradeTimingManager.EditAction;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

final class MarginGeneralEntrustPriceWatcher implements TextWatcher {
    final MarginGeneralEntrust entrust;

    MarginGeneralEntrustPriceWatcher(MarginGeneralEntrust activity) {
        entrust = activity;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Outside read-only mode, a non-empty price becomes lastPrice, except that "--" never
        // overwrites it.
        if (!entrust.isReadOnlyMode()) {
            String price = entrust.priceInput.getText().toString();
            if (!TextUtils.isEmpty(price) && !price.equals("--")) {
                entrust.lastPrice = price;
            }
        }
        // The amount shows only when the price is non-empty and not just ".", and a quantity
        // exists; a lone "." typed first hides it until a digit follows.
        if (s.length() == 0 || s.toString().equals(".") || entrust.countInput.length() == 0) {
            entrust.amountText.setVisibility(View.INVISIBLE);
        } else {
            String amount = entrust.calculateAmount(s.toString(), entrust.countInput.getText().toString()).toString();
            entrust.amountText.setVisibility(View.VISIBLE);
            TextView textView = entrust.amountText;
            StringBuilder sb = new StringBuilder();
            sb.append('¥');
            sb.append(amount);
            textView.setText(sb.toString());
        }
        if (entrust.isReadOnlyMode()) {
            entrust.amountText.setVisibility(View.INVISIBLE);
        }
        // Empty text and "--" are not reported as price edits.
        if (AppConfig.isSupportTradeTiming() && !TextUtils.isEmpty(s.toString())
                && !s.toString().equals("--")) {
            TradeTimingManager.getInstance().onEditTextChanged(EditAction.ACTION_KIND_PUTONG_PRICE_EDITTEXT);
        }
        // With autoQuote each price asks the quantity at once; the zero-price reset does not run.
        if (!entrust.autoQuote) {
            // In modes 0, 2, 3, 4 and 5, a price that parses to zero resets the inputs and clears
            // the fields. Any other price in those modes zeroes the poll count and activates the
            // poll. Mode 1 does neither.
            if ((entrust.entrustMode == 0 || entrust.entrustMode == 2 || entrust.entrustMode == 5
                            || entrust.entrustMode == 4 || entrust.entrustMode == 3)
                    && Functions.parseDouble(s.toString()) == 0.0d) {
                entrust.resetInputs();
                entrust.clearFields();
            } else if (entrust.entrustMode == 0 || entrust.entrustMode == 2
                    || entrust.entrustMode == 5 || entrust.entrustMode == 4
                    || entrust.entrustMode == 3) {
                // A non-zero price in those modes restarts the quantity's poll.
                entrust.pollState.count = 0;
                entrust.pollState.active = true;
            }
        } else {
            // With autoQuote on, every price change refreshes the quote regardless of mode.
            entrust.refreshQuote();
        }
    }

    @Override
    public final void afterTextChanged(Editable editable) {}
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}
}
