/*
 * Recomputes the order amount whenever the quantity text changes, from the current price and the
 * new quantity, and shows it as "¥" followed by the value.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.android.dazhihui.ui.delegate.timing.TradeTimingManager;
import com.android.dazhihui.ui.delegate.timing.TradeTimingManager.EditAction;
import com.android.dazhihui.util.AppConfig;

final class MarginGeneralEntrustCountWatcher implements TextWatcher {
    final MarginGeneralEntrust entrust;

    MarginGeneralEntrustCountWatcher(MarginGeneralEntrust activity) {
        entrust = activity;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // The amount is hidden when the quantity or price is empty or the price is only ".", since
        // no number can be formed; for example, price "10.5" with quantity "100" passes both
        // strings to calculateAmount.
        if (s.length() == 0 || entrust.priceInput.length() == 0
                || entrust.priceInput.getText().toString().equals(".")) {
            entrust.amountText.setVisibility(View.INVISIBLE);
        } else {
            String amount = entrust.calculateAmount(entrust.priceInput.getText().toString(), s.toString()).toString();
            entrust.amountText.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder();
            sb.append('¥');
            sb.append(amount);
            entrust.amountText.setText(sb.toString());
        }
        // Read-only mode hides the amount even right after it was computed and shown.
        if (entrust.isReadOnlyMode()) {
            entrust.amountText.setVisibility(View.INVISIBLE);
        }
        // Only non-empty text counts as a quantity edit for trade timing, so clearing the field is
        // not reported.
        if (AppConfig.isSupportTradeTiming() && !TextUtils.isEmpty(s.toString())) {
            TradeTimingManager.getInstance().onEditTextChanged(EditAction.ACTION_KIND_PUTONG_COUNT_EDITTEXT);
        }
    }

    @Override
    public final void afterTextChanged(Editable editable) {}
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}
}
