/*
 * Click listener that hands every click to TradeSession.handleNotLogin with argument 0, whichever
 * view was clicked.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.view.View;

import com.android.dazhihui.ui.delegate.model.TradeSession;

final class TradeMenuLoginClickListener implements View.OnClickListener {
    final TradeMenuGpNew menu;

    TradeMenuLoginClickListener(TradeMenuGpNew menu) {
        this.menu = menu;
    }

    public final void onClick(View v) {
        TradeSession.handleNotLogin(0);
    }
}
