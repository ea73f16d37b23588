package com.android.dazhihui.ui.delegate.screen.trade;

import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.widget.BaseDialog;

/**
 * Dialog action that opens the bank transfer menu.
 */
final class TradeMenuGpNew$8 implements BaseDialog.DialogListener {
    final TradeMenuGpNew this$0;

    TradeMenuGpNew$8(TradeMenuGpNew this$0) {
        this.this$0 = this$0;
    }

    public final void onListener() {
        this.this$0.startActivity(TransferMenuNew.class, null);
    }
}
