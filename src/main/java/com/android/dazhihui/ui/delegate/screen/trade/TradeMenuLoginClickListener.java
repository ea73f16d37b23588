package com.android.dazhihui.ui.delegate.screen.trade;

import android.view.View;

import com.android.dazhihui.ui.delegate.model.TradeSession;

/**
 * Any click on this view asks for a login with mode 0.
 */
final class TradeMenuGpNew$18 implements View.OnClickListener {
    final TradeMenuGpNew this$0;

    TradeMenuGpNew$18(TradeMenuGpNew this$0) {
        this.this$0 = this$0;
    }

    public final void onClick(View v) {
        TradeSession.handleNotLogin(0);
    }
}
