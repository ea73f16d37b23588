/*
 * Dialog listener that starts ThreeTradeSharePurchase from the menu with no extras bundle.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import com.android.dazhihui.ui.delegate.screen.threetrade.ThreeTradeSharePurchase;
import com.android.dazhihui.ui.widget.BaseDialog;

final class TradeMenuSharePurchaseListener implements BaseDialog.DialogListener {
    final TradeMenuGpNew menu;

    TradeMenuSharePurchaseListener(TradeMenuGpNew menu) {
        this.menu = menu;
    }

    public final void onListener() {
        this.menu.startActivity(ThreeTradeSharePurchase.class, null);
    }
}
