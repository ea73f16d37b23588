package com.android.dazhihui.ui.delegate.screen.technology;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * Quantity watcher; it mirrors the price watcher for the amount shown.
 */
final class TechnologyEntrust$17 implements TextWatcher {
    final TechnologyEntrust this$0;

    TechnologyEntrust$17(TechnologyEntrust entrust) {
        this.this$0 = entrust;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        String amount;
        // The amount is hidden until both fields hold a value that can be parsed.
        if(text.length() == 0 || this.this$0.priceEdit.length() == 0 || this.this$0.priceEdit.getText().toString().equals(".")) {
            this.this$0.availableAmountText.setVisibility(4);
        } else {
            if(TextUtils.isEmpty(this.this$0.securityType) || !this.this$0.securityType.equals("1")) {
                amount = TechnologyEntrust.access$7300(this.this$0, this.this$0.priceEdit.getText().toString(), text.toString()).toString();
            } else {
                // When securityType is "1", the amount depends on the quantity only.
                amount = TechnologyEntrust.access$7400(this.this$0, text.toString()).toString();
            }

            this.this$0.availableAmountText.setVisibility(0);
            // The yuan sign is put in front of the amount.
            this.this$0.availableAmountText.setText("\u00a5" + amount);
        }

    }
}
