/*
 * Button handler that switches the GeneralEntrust order form to its other order type by calling
 * toggleOrderType.
 */
package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import android.view.View;

final class ClickListener implements View.OnClickListener {
    private final GeneralEntrust generalEntrust;

    ClickListener(GeneralEntrust generalEntrust) {
        this.generalEntrust = generalEntrust;
    }

    @Override
    public final void onClick(View view) {
        this.generalEntrust.toggleOrderType();
    }
}
