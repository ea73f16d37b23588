/*
 * Dialog listener that starts TransferMenuNew from the menu with no extras bundle.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.widget.BaseDialog;

final class TradeMenuTransferListener implements BaseDialog.DialogListener {
    final TradeMenuGpNew menu;

    TradeMenuTransferListener(TradeMenuGpNew menu) {
        this.menu = menu;
    }

    public final void onListener() {
        this.menu.startActivity(TransferMenuNew.class, null);
    }
}
