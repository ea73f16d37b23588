/*
 * Dialog listener that, when fired, calls the menu's openMore.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import com.android.dazhihui.ui.widget.BaseDialog;

final class TradeMenuMoreListener implements BaseDialog.DialogListener {
    final TradeMenuGpNew menu;

    TradeMenuMoreListener(TradeMenuGpNew menu) {
        this.menu = menu;
    }

    public final void onListener() {
        this.menu.openMore();
    }
}
