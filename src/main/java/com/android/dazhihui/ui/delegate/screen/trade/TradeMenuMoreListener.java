package com.android.dazhihui.ui.delegate.screen.trade;

import com.android.dazhihui.ui.widget.BaseDialog;

/**
 * Dialog action that opens the more menu.
 */
final class TradeMenuGpNew$9 implements BaseDialog.DialogListener {
    final TradeMenuGpNew this$0;

    TradeMenuGpNew$9(TradeMenuGpNew this$0) {
        this.this$0 = this$0;
    }

    public final void onListener() {
        this.this$0.openMore();
    }
}
