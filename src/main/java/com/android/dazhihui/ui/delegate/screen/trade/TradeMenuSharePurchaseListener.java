package com.android.dazhihui.ui.delegate.screen.trade;

import com.android.dazhihui.ui.delegate.screen.threetrade.ThreeTradeSharePurchase;
import com.android.dazhihui.ui.widget.BaseDialog;

/**
 * Dialog action that opens the three-board share purchase screen.
 */
final class TradeMenuGpNew$10 implements BaseDialog.DialogListener {
    final TradeMenuGpNew this$0;

    TradeMenuGpNew$10(TradeMenuGpNew this$0) {
        this.this$0 = this$0;
    }

    public final void onListener() {
        this.this$0.startActivity(ThreeTradeSharePurchase.class, null);
    }
}
