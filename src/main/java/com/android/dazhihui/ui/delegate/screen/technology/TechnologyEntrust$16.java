package com.android.dazhihui.ui.delegate.screen.technology;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * Price watcher: refreshes the amount shown and drives the price refresh.
 */
final class TechnologyEntrust$16 implements TextWatcher {
    final TechnologyEntrust this$0;

    TechnologyEntrust$16(TechnologyEntrust entrust) {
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
        // When securityType is "1", the amount is left to the quantity watcher, which uses a
        // price-free formula.
        if(TextUtils.isEmpty(this.this$0.securityType) || !this.this$0.securityType.equals("1")) {
            // Empty input or a lone "." cannot be parsed, so the amount is hidden.
            if(text.length() == 0 || text.toString().equals(".") || this.this$0.quantityEdit.length() == 0) {
                // 4 is View.INVISIBLE; it keeps the layout space.
                this.this$0.availableAmountText.setVisibility(4);
            } else {
                String amount = TechnologyEntrust.access$7300(this.this$0, text.toString(), this.this$0.quantityEdit.getText().toString()).toString();
                this.this$0.availableAmountText.setVisibility(0);
                this.this$0.availableAmountText.setText("\u00a5" + amount);
            }
        }

        // While priceNeedsInit is set, price edits go to onPriceChanged and the price thread is
        // not restarted.
        if(this.this$0.priceNeedsInit) {
            this.this$0.onPriceChanged();
        } else if(this.this$0.entrustType == 0) {
            // For entrustType 0, a manual edit resets the thread's count and tells it to restart.
            this.this$0.priceThread.count = 0;
            this.this$0.priceThread.restart = true;
        }

    }
}
